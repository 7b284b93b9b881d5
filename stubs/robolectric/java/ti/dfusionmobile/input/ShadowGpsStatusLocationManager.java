package ti.dfusionmobile.input;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the GPS status half of the device's location service. Android takes GpsStatus
 * listeners from apps that target API 30 or lower, as this one does, and refuses them above;
 * Robolectric refuses them on every app from API 31 on. This shadow keeps them as Android does and
 * sends them nothing.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

	private static void checkTarget() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
		}
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		return gpsStatusListeners.add(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		gpsStatusListeners.remove(listener);
	}
}
