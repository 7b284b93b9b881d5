package ti.dfusionmobile;

import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.vallarix.volvo.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.render.StandInGL;
import ti.dfusionmobile.render.tiSurfaceView;

/**
 * Plays the game screen's host: starts MainActivity, lets its GL thread draw two frames with the
 * GL stand-in, and hands out the engine stand-in. Tests call reset() after each run.
 */
public class GameScreenHost {

	public final MainActivity activity;
	public final ViewFlipper flipper;
	public final tiComponent component;
	public final tiSurfaceView view;
	public final ShadowTiInterface engine;

	public GameScreenHost() throws InterruptedException {
		activity = Robolectric.setupActivity(MainActivity.class);
		component = ReflectionHelpers.getField(activity, "_tiComponent");
		flipper = ReflectionHelpers.getField(activity, "_viewFlipper");
		FrameLayout frame = (FrameLayout) flipper.getChildAt(0);
		view = (tiSurfaceView) frame.getChildAt(frame.getChildCount() - 1);
		StandInGL.drive(view, true, 2);
		engine = Shadow.extract(tiInterface.getInstance());
	}

	/** tiInterface's instance, with the stand-in's record, outlives a test. */
	public static void reset() {
		ReflectionHelpers.setStaticField(tiInterface.class, "_instance", null);
	}
}
