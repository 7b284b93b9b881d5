/*
 * Robolectric tests of the root menu as the starting point of the flow. Start opens help in start
 * mode, a score coming back opens the congratulations screen, and a close request from that screen
 * finishes the root. Help opens plain help, and back closes the menu.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

	@Test
	public void startOpensHelpInStartModeAndAScoreOpensCongratulations() {
		RootActivity activity = Robolectric.setupActivity(RootActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.startGame).performClick();
		ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
		assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());
		// 103 is RequestCode.HELP_BEFORE_PLAY, and the boolean extra selects start mode.
		assertEquals(103, help.requestCode);
		assertTrue(help.intent.getBooleanExtra("help.with.start.game", false));

		// A score returned by help is sent on to congratulations with request code 106
		// (RequestCode.CONGRATULATIONS).
		shadow.receiveResult(help.intent, Activity.RESULT_OK, new Intent().putExtra("attr.score", "01:05:04"));
		ShadowActivity.IntentForResult congratulations = shadow.getNextStartedActivityForResult();
		assertEquals(CongratulationsActivity.class.getName(), congratulations.intent.getComponent().getClassName());
		assertEquals(106, congratulations.requestCode);
		assertEquals("01:05:04", congratulations.intent.getStringExtra("attr.score"));

		// should.close.self from congratulations makes the root finish too.
		shadow.receiveResult(congratulations.intent, Activity.RESULT_OK, new Intent().putExtra("should.close.self", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpOpensPlainHelpAndBackCloses() {
		RootActivity activity = Robolectric.setupActivity(RootActivity.class);
		activity.findViewById(R.id.helpButton).performClick();
		ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HelpActivity.class.getName(), help.intent.getComponent().getClassName());
		// 104 is RequestCode.HELP; this help is started without the start-game flag.
		assertEquals(104, help.requestCode);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
