package ti.dfusionmobile.render;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's OpenGL driver and the drawing half of Android's GL thread, which
 * Robolectric does not have: its GL thread runs queued events but never draws. The GL10 it hands
 * out names a hardware renderer (not PixelFlinger) and does nothing else; drive() calls a view's
 * renderer on that GL thread the way Android's GL thread would.
 */
public final class StandInGL {

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					return "Stand-in GPU";
				}
				return method.getReturnType() == int.class ? 0 : null;
			});

	private StandInGL() {
	}

	/**
	 * On the view's GL thread: creates and sizes the surface when create is set, then draws the
	 * given number of frames; returns once they are done.
	 */
	public static void drive(GLSurfaceView view, boolean create, int frames) throws InterruptedException {
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() -> {
			if (create) {
				renderer.onSurfaceCreated(GL, null);
				renderer.onSurfaceChanged(GL, 320, 240);
			}
			for (int i = 0; i < frames; i++) {
				renderer.onDrawFrame(GL);
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("the GL thread did not run the frames");
		}
	}
}
