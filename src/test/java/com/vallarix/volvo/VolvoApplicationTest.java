package com.vallarix.volvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.ShadowTiInterface;
import ti.dfusionmobile.render.StandInGL;
import ti.dfusionmobile.render.tiSurfaceView;
import ti.dfusionmobile.tiComponent;
import ti.dfusionmobile.tiInterface;

@RunWith(RobolectricTestRunner.class)
public class VolvoApplicationTest {

	private final VolvoApplication app = (VolvoApplication) RuntimeEnvironment.getApplication();

	@After
	public void resetEngine() {
		ReflectionHelpers.setStaticField(tiInterface.class, "_instance", null);
	}

	@Test
	public void hasPlayedFlagStaysSet() {
		assertTrue(app.isHasPlayedGame());
		// The flag reads true from the start, and setting it to false leaves it true.
		app.setHasPlayedGame(false);
		assertTrue(app.isHasPlayedGame());
	}

	@Test
	public void sharedComponentIsSetUpOnAThreadWithoutALooperAndTerminated() throws Throwable {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout frame = new FrameLayout(activity);
		app.setTiComponent(new tiComponent(activity));
		app.setFrameLayout(frame);
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// A bare Thread has no Looper. Any Throwable is caught into failure because an exception
		// on this thread would not fail the test by itself.
		Thread thread = new Thread(() -> {
			try {
				app.init_tiComponent();
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		thread.start();
		// join makes sure init_tiComponent has returned before failure is read and the frame is
		// inspected.
		thread.join();
		assertNull(failure.get());

		// The cast only holds if init_tiComponent added its tiSurfaceView as the frame's last
		// child.
		tiSurfaceView view = (tiSurfaceView) frame.getChildAt(frame.getChildCount() - 1);
		StandInGL.drive(view, true, 2);
		ShadowTiInterface engine = Shadow.extract(tiInterface.getInstance());
		assertTrue(app.getTiComponent().isInitialized());
		// The expected load is the package name, a space, then the APK source dir plus the
		// scenario path, e.g. "com.vallarix.volvo <sourceDir>/assets/Scenario/project.dpd".
		assertEquals("com.vallarix.volvo " + app.getApplicationInfo().sourceDir + "/assets/Scenario/project.dpd", engine.loads.get(0));
		assertFalse(app.getTiComponent().isScenarioPaused());

		app.terminateTiComponent();
		assertFalse(engine.opened);
	}
}
