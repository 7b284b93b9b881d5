/*
 * Robolectric tests of the help screen in its two modes. Plain help shows return art and closes on
 * a click. Start mode shows start-game art, opens the game, and passes the game's score back to
 * its own caller.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void plainHelpShowsTheReturnArtAndItsButtonCloses() {
		// No start-game extra, so the button keeps its return art and a click finishes the screen.
		HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
		View button = activity.findViewById(R.id.button_return);
		assertEquals(R.drawable.return_button_drawable, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startModeOpensTheGameAndHandsItsScoreBack() {
		Intent intent = new Intent().putExtra(HelpActivity.HELP_WITH_START_GAME, true);
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		View button = activity.findViewById(R.id.button_return);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(R.drawable.start_game_button_drawable, shadowOf(button.getBackground()).getCreatedFromResId());
		// The size is given in dp and cast to int. At density 1.5 that is 210 by 42 pixels.
		assertEquals((int) (140 * density), button.getLayoutParams().width);
		assertEquals((int) (28 * density), button.getLayoutParams().height);

		button.performClick();
		ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), game.intent.getComponent().getClassName());
		// 101 is RequestCode.GAME.
		assertEquals(101, game.requestCode);

		// The game's score is handed back as this screen's own result, and the screen finishes.
		shadowOf(activity).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("attr.score", "01:05:04"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("01:05:04", shadowOf(activity).getResultIntent().getStringExtra("attr.score"));
	}
}
