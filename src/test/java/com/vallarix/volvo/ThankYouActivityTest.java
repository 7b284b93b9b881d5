/*
 * Robolectric test of the thank-you screen. It greets the user by the stored name, opens the game
 * on play, ignores a cancelled game, and sends a game score on to congratulations. When
 * congratulations returns, the screen closes with that score and a close request for its own
 * caller.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

	@Test
	public void thanksByNameThenPlaysAndClosesWithTheScore() {
		// The greeting reads the username from AppSettings, so it is stored before the screen
		// starts.
		new AppSettings().setUsername(RuntimeEnvironment.getApplication(), "Ann");
		ThankYouActivity activity = Robolectric.setupActivity(ThankYouActivity.class);
		assertEquals("Thank you, Ann", ((TextView) activity.findViewById(R.id.text_thank_email)).getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.TextView03)).getText().toString());
		View button = activity.findViewById(R.id.button_thank_start_game);
		assertEquals(R.drawable.play_again_button, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult game = shadow.getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), game.intent.getComponent().getClassName());
		// 101 is RequestCode.GAME.
		assertEquals(101, game.requestCode);
		shadow.receiveResult(game.intent, Activity.RESULT_CANCELED, null);
		// A cancelled game result starts nothing and leaves the screen open.
		assertEquals(null, shadow.getNextStartedActivityForResult());
		assertTrue(!activity.isFinishing());

		shadow.receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("attr.score", "01:05:04"));
		ShadowActivity.IntentForResult congratulations = shadow.getNextStartedActivityForResult();
		assertEquals(CongratulationsActivity.class.getName(), congratulations.intent.getComponent().getClassName());
		// 106 is RequestCode.CONGRATULATIONS, and the game's score is passed along.
		assertEquals(106, congratulations.requestCode);
		assertEquals("01:05:04", congratulations.intent.getStringExtra("attr.score"));

		shadow.receiveResult(congratulations.intent, Activity.RESULT_OK, new Intent().putExtra("attr.score", "01:05:04"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("01:05:04", shadow.getResultIntent().getStringExtra("attr.score"));
		// should.close.self is set so the caller closes as well.
		assertTrue(shadow.getResultIntent().getBooleanExtra("should.close.self", false));
	}
}
