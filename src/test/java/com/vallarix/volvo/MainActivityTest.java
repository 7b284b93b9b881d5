/*
 * Robolectric tests of the game screen. It is a flipper with the engine's surface first and a help
 * page second. The tests check that a stop and restart keep the right page and the same surface
 * view, and that back asks before quitting. They also check that the engine's named callbacks
 * drive dialogs, pages, music mute and the returned score, and that an analytics session matches
 * the screen's start and stop.
 */
package com.vallarix.volvo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.ShadowTiInterface;
import ti.dfusionmobile.GameScreenHost;
import ti.dfusionmobile.render.tiSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * GameScreenHost holds engine state shared across tests, so it is reset after each one.
	 */
	@After
	public void resetEngine() {
		GameScreenHost.reset();
	}

	@Test
	public void gameScreenRunsItsLifecycleAndBackAsksBeforeQuitting() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewFlipper flipper = ReflectionHelpers.getField(activity, "_viewFlipper");
		FrameLayout frame = (FrameLayout) flipper.getChildAt(0);
		// The engine's surface view is the last child of the game frame.
		assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof tiSurfaceView);
		assertTrue(flipper.getChildAt(1).findViewById(R.id.button_return) != null);
		// A loading dialog is already showing once setup finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		int views = frame.getChildCount();
		flipper.setDisplayedChild(1);
		// The help page is still the one displayed after a stop and restart.
		controller.pause().stop().restart().resume();
		assertEquals(1, flipper.getDisplayedChild());
		flipper.getChildAt(1).findViewById(R.id.button_return).performClick();
		controller.pause().stop().restart().resume();
		assertEquals(2, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		frame = (FrameLayout) flipper.getChildAt(0);
		// The child count is unchanged and the surface is still the one the component holds, so a
		// restart does not add a second surface view.
		assertEquals(views, frame.getChildCount());
		Object component = ReflectionHelpers.getField(activity, "_tiComponent");
		assertSame(ReflectionHelpers.getField(component, "_surfaceView"), frame.getChildAt(views - 1));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Really want to quit?", shadowOf(quit).getMessage());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained so that work posted by the dialog button runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		controller.pause().stop().destroy();
	}

	@Test
	public void scenarioCallbacksDriveTheGameScreen() throws Exception {
		// The host supplies an activity, its flipper and a shadow engine that records every
		// command sent to it, together with its arguments.
		GameScreenHost host = new GameScreenHost();
		MainActivity activity = host.activity;
		ViewFlipper flipper = host.flipper;
		ShadowTiInterface engine = host.engine;
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		// gameReady hides the loading dialog and sends hasPlayed and then startGame; startGame
		// carries the callback's arguments.
		engine.callAppFunction("gameReady", "a");
		assertFalse(ReflectionHelpers.<android.app.Dialog>getField(activity, "dialogLoading").isShowing());
		assertEquals(Arrays.asList("hasPlayed", "startGame"), engine.commands);
		assertArrayEquals(new String[] { "a" }, engine.commandArgs.get(1));

		engine.callAppFunction("help");
		// The help callback takes effect only once the main looper has run, and it mutes the music
		// stream.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		flipper.getChildAt(1).findViewById(R.id.button_return).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		// Returning sends backToGame to the engine and unmutes music.
		assertEquals("backToGame", engine.commands.get(2));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// Each mute callback toggles the music stream.
		engine.callAppFunction("mute");
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		engine.callAppFunction("mute");
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// saveTime finishes the screen with RESULT_OK and the score formatted as a time string.
		engine.callAppFunction("saveTime", "1", "5", "37");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("01:05:04", shadowOf(activity).getResultIntent().getStringExtra("attr.score"));
	}

	@Test
	public void analyticsSessionFollowsTheGameScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().gameReady(new String[0]);
		controller.pause().stop();
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			log.add(item.msg);
		}
		assertEquals(Arrays.asList("session started for YOUR_FLURRY_API_KEY in com.vallarix.volvo", "event startGame",
				"session ended in com.vallarix.volvo"), log);
	}
}
