package ti.dfusionmobile.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import ti.dfusionmobile.GameScreenHost;
import ti.dfusionmobile.ShadowTiInterface;

@RunWith(RobolectricTestRunner.class)
public class tiInputManagerTest {

	@After
	public void resetEngine() {
		GameScreenHost.reset();
	}

	private static SensorEvent event(Sensor sensor, float... values) {
		// The timestamp is 0 and the accuracy is high. Only the values matter to the assertions.
		return new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, values);
	}

	@Test
	public void acquiredDevicesPassTheirEventsToTheEngineUntilReleased() throws Exception {
		GameScreenHost host = new GameScreenHost();
		ShadowTiInterface engine = host.engine;
		tiInputManager input = (tiInputManager) engine.inputManager;
		Context context = host.activity.getApplicationContext();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(orientation);
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// A touch before acquireTouchScreen is not recorded, so the first recorded touch is the
		// second one.
		host.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(input.acquireTouchScreen(true));
		// A second acquire of a device already held returns false.
		assertFalse(input.acquireTouchScreen(true));
		host.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// Key A (keycode 29) is consumed and recorded. BACK returns false and adds no entry.
		assertTrue(host.view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(host.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertTrue(input.acquireAccelerometer(true));
		shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 1, 2, 3));
		assertTrue(input.acquireCompass(true));
		shadowOf(sensors).sendSensorEventToListeners(event(orientation, 90, 10, 5));
		assertTrue(input.acquireGps(true));
		// The looper is idled after acquireGps and again after the fix, so any location work
		// queued on the main looper has run before inputs are read.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(1000);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		fix.setAltitude(35);
		fix.setBearing(45);
		fix.setSpeed(4);
		fix.setAccuracy(3);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// The legacy sensor listener hands on Android's legacy values: the acceleration negated,
		// and the azimuth filtered over time.
		assertEquals(Arrays.asList("touch 0 0 10.0 20.0", "key 29 0 0", "accel -1.0 -2.0 -3.0"), engine.inputs.subList(0, 3));
		assertTrue(engine.inputs.get(3).matches("compass \\S+ 10.0 -5.0"));
		// Fields appear in the order time, latitude, longitude, altitude, bearing, speed, then
		// accuracy twice.
		assertEquals("location 1000.0 48.5 2.25 35.0 45.0 4.0 3.0 3.0", engine.inputs.get(4));

		input.unacquireAllDevices();
		shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 1, 2, 3));
		host.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		// After unacquireAllDevices, neither the sensor event nor the touch adds an entry, so five
		// remain.
		assertEquals(5, engine.inputs.size());

		assertTrue(input.acquireGps(true));
		shadowOf(Looper.getMainLooper()).idle();
		// Disabling the provider while GPS is held must not leave a listener behind once devices
		// are released.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		input.unacquireAllDevices();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}
}
