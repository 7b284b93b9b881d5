package ti.dfusionmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vallarix.volvo.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ti.dfusionmobile.download.tiDownloadManager;
import ti.dfusionmobile.input.tiInputManager;
import ti.dfusionmobile.render.StandInGL;
import ti.dfusionmobile.render.tiSurfaceView;
import ti.dfusionmobile.sound.tiSoundManager;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

	MainActivity activity;
	tiComponent component;
	tiSurfaceView view;
	ShadowTiInterface engine;

	@Before
	public void startGameScreen() throws Exception {
		GameScreenHost host = new GameScreenHost();
		activity = host.activity;
		component = host.component;
		view = host.view;
		engine = host.engine;
	}

	@After
	public void resetEngine() {
		GameScreenHost.reset();
	}

	@Test
	public void framesOpenTheEngineRegisterTheAppAndLoadTheScenario() {
		// The two start-up frames alone register the sound, input and download managers, the
		// licence callback, the four app functions and the scenario load.
		assertTrue(engine.opened);
		assertTrue(engine.soundManager instanceof tiSoundManager);
		assertTrue(engine.inputManager instanceof tiInputManager);
		assertTrue(engine.downloadManager instanceof tiDownloadManager);
		assertEquals(component, engine.licenceTarget);
		assertEquals("showDefaultLicenseMessage", engine.licenceMethod);
		// The load string is the package name, a space and the APK's scenario path.
		assertEquals(Arrays.asList("com.vallarix.volvo " + activity.getApplicationInfo().sourceDir + "/assets/Scenario/project.dpd"), engine.loads);
		assertEquals(new HashSet<String>(Arrays.asList("gameReady", "help", "mute", "saveTime")), engine.appFunctions.keySet());
		assertEquals(1, engine.orientations.size());
		assertEquals(Arrays.asList(115200), engine.frameSizes);
		assertEquals(2, engine.renders);
		assertEquals("engine stand-in 1.0", component.getVersion());
		// The component forwards the directory to the engine unchanged.
		component.setCustomUserAppDataDirectory("/sdcard/race");
		assertEquals("/sdcard/race", engine.userAppDataDirectory);
	}

	@Test
	public void refusedLicenceShowsTheInvalidLicenseDialogWhoseOkCloses() {
		// Idling runs the dialog work posted to the main looper during the start-up frames.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().startsWith("Invalid License"));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("no licence covers the package com.vallarix.volvo"));

		// Clicking the neutral button and idling the looper leaves the activity finishing.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausePlaySurfacePauseAndTerminateReachTheEngine() throws Exception {
		// pauseScenario takes effect on the next frame. The paused frame adds no frame size, so
		// the count stays at the 1 recorded during start-up.
		component.pauseScenario();
		StandInGL.drive(view, false, 1);
		assertTrue(component.isScenarioPaused());
		assertEquals(1, engine.frameSizes.size());

		// After playScenario the next frame records a frame size again.
		component.playScenario();
		StandInGL.drive(view, false, 1);
		assertEquals(2, engine.frameSizes.size());

		// onPause closes the engine when the GL thread next runs, even with zero frames drawn.
		component.onPause();
		StandInGL.drive(view, false, 0);
		assertFalse(engine.opened);

		// Driving with true and two frames reopens the engine and loads the scenario a second
		// time.
		StandInGL.drive(view, true, 2);
		assertTrue(engine.opened);
		assertEquals(2, engine.loads.size());
		component.terminate();
		assertFalse(component.isInitialized());
	}

	@Test
	public void aRecreatedSurfaceReloadsTheScenarioAndStillPauses() throws Exception {
		// Destroying the surface closes the engine, as onPause does. onResume and two new frames
		// reload the scenario, and a later onPause still closes it.
		view.surfaceDestroyed(view.getHolder());
		StandInGL.drive(view, false, 0);
		assertFalse(engine.opened);
		component.onResume();
		StandInGL.drive(view, true, 2);
		assertEquals(2, engine.loads.size());
		component.onPause();
		StandInGL.drive(view, false, 0);
		assertFalse(engine.opened);
	}

	@Test
	public void aLoadAskedDuringALoadIsNotLost() throws Exception {
		engine.duringLoad = () -> component.loadScenario("/b.dpd");
		component.loadScenario("/a.dpd");
		StandInGL.drive(view, false, 1);
		StandInGL.drive(view, false, 1);
		// Index 0 is the start-up project.dpd load, so entries 1 and 2 are the two requested
		// loads, each prefixed with the package name.
		assertEquals(Arrays.asList("com.vallarix.volvo /a.dpd", "com.vallarix.volvo /b.dpd"), engine.loads.subList(1, 3));
	}
}
