/*
 * Forwards location fixes, accelerometer readings and orientation readings to the tiInterface
 * singleton, but only while tiInterface.isReady is true; readings that arrive earlier are dropped.
 * Each acquire method switches one source on or off and returns true only when its state changed,
 * with one flag per source to prevent double registration. register stores the view that
 * acquireGps posts to, so it must come before acquiring GPS. The touch screen is only a flag that
 * other code can query.
 */
package ti.dfusionmobile.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import ti.dfusionmobile.tiInterface;

public class tiInputManager {

	private static final String LOGTAG = tiInputManager.class.getName();
	
	private View _view;

    private Context _ctx;

    private LocationManager _locationManager;
    private SensorManager _sensorManager;

    private tiAccelerometerListener _accelerometerListener;
    private tiCompassListener _compassListener;
	private tiLocationListener _locationListener;
	private tiGpsStatusListener _gpsStatusListener;

    /**
     * Set inside the posted Runnable, not by acquireGps itself, so it stays false until the view's
     * queue runs that Runnable.
     */
    private boolean _gpsIsActivated = false;
	private boolean _accelerometerIsActivated = false;
	private boolean _compassIsActivated = false;
	private boolean _touchScreenIsActivated = false;

	/**
	 * The listeners are created once, so the same instances can be registered and later
	 * unregistered.
	 */
	public tiInputManager(Context ctx) {
		
		_ctx = ctx;

		_gpsStatusListener = new tiGpsStatusListener();
		_locationListener = new tiLocationListener();

		_accelerometerListener = new tiAccelerometerListener();
		_compassListener = new tiCompassListener();
		
		_sensorManager = (SensorManager) _ctx.getSystemService(Context.SENSOR_SERVICE);
		_locationManager = (LocationManager) _ctx.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void register(View view) {
		
		tiInterface.getInstance().SDK_instanceRegisterInputManager(this, this.getClass().getName());
		_view = view;
	}
		
	public boolean gpsAvailableOnDevice() {
		
		// getProviders(true) lists enabled providers of any kind, so a network provider alone
		// makes this true.
		return !_locationManager.getProviders(true).isEmpty();
	}
	
	public boolean compassAvailableOnDevice() {
		
		return !_sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).isEmpty();
	}
	
	public boolean accelerometerAvailableOnDevice() {

		return !_sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
	}
	
	/**
	 * Each call with false does nothing for a source that is already off, so repeating this
	 * changes nothing.
	 */
	public void unacquireAllDevices() {
		
		acquireGps(false);
		acquireAccelerometer(false);
		acquireCompass(false);
		acquireTouchScreen(false);
	}
	
	public boolean acquireTouchScreen(boolean do_acquire) {
		
		// Returns false when the requested state is already set.
		if(do_acquire == _touchScreenIsActivated)
        	return false;

		_touchScreenIsActivated = do_acquire;
        
        return true;
	}
	
	public boolean isTouchScreenAcquired() {
		
		return _touchScreenIsActivated;
	}

    public boolean acquireGps(boolean do_acquire) {

        if(do_acquire && !_gpsIsActivated)
        {
        	//DEBUG List all providers:
        	List<String> providers = _locationManager.getAllProviders();
        	for (String provider : providers) {
        		Log.i(LOGTAG, "Location provider: "+ provider);
        	}
			
		    //This creates the criteria for choosing the 
		    //location provider.
		    Criteria criteria = new Criteria();
		    
		    //false: disabled providers are considered too.
		    final String bestProvider = _locationManager.getBestProvider(criteria, false);
			Log.i(LOGTAG, "BEST Provider:"+bestProvider);
		    //passes the last known location on to the SDK, if there is one.
            Location lastLoc = _locationManager.getLastKnownLocation(bestProvider);
			// A last known fix, if any, goes to the SDK at once, before any update reaches the
			// listener.
			if(lastLoc != null)
            {
				Log.e(LOGTAG, "GPS got : latitude:"+lastLoc.getLatitude()+" longitude:"+lastLoc.getLongitude());

				if(tiInterface.isReady() == true)
                {
					tiInterface.getInstance().SDK_instanceInputLocationAddEvent(lastLoc.getTime(),
                                         (float) lastLoc.getLatitude(),
                                         (float) lastLoc.getLongitude(),
                                         (float) lastLoc.getAltitude(),
                                         lastLoc.getBearing(),
                                         lastLoc.getSpeed(),
                                         lastLoc.getAccuracy(),
                                         lastLoc.getAccuracy());
                }
            }
            
            // Registration runs on the view's UI thread, and this method returns true before that
            // happens; a failure there is only logged and leaves the flag false.
            _view.post(new Runnable()
			{
				@Override
				public void run() {

					_locationManager.addGpsStatusListener(_gpsStatusListener);
					
                	try
                	{
                		// Requests updates no more often than every 500 ms, and only after a move
                		// of at least 1 metre.
                		_locationManager.requestLocationUpdates(
                			bestProvider, 500, 1, 
                			_locationListener);
                		_gpsIsActivated = true;
                	}
                	catch(Exception ex)
                	{
                		Log.e(LOGTAG, "requestLocationUpdates: exception: "+ex);
                		_gpsIsActivated = false;
                	}
				}
            });
            return true;
        }
        else if(!do_acquire && _gpsIsActivated)
        {
        	// Unregistration happens directly on the calling thread, unlike the posted
        	// registration.
        	_locationManager.removeGpsStatusListener(_gpsStatusListener);
            _locationManager.removeUpdates(_locationListener);
            _gpsIsActivated = false;
            return true;
        }
        
        return false;
    }
    
	public boolean acquireAccelerometer(boolean do_acquire) {

		if(do_acquire && !_accelerometerIsActivated) {
		    final int s = SensorManager.SENSOR_ACCELEROMETER;
		    // The SensorListener registration returns whether it succeeded, so a failure leaves
		    // the flag false and this returns false.
		    _accelerometerIsActivated = _sensorManager.registerListener(_accelerometerListener, s, SensorManager.SENSOR_DELAY_NORMAL);

		    return _accelerometerIsActivated;
		} else if(!do_acquire && _accelerometerIsActivated) {
		    _sensorManager.unregisterListener(_accelerometerListener);
		    _accelerometerIsActivated = false;

		    return true;
		}
		
		return false;
	}
    
	public boolean acquireCompass(boolean do_acquire) {

		if(do_acquire && !_compassIsActivated) {
		    final int s = SensorManager.SENSOR_ORIENTATION;
		    // As with the accelerometer, the flag takes the registration result.
		    _compassIsActivated = _sensorManager.registerListener(_compassListener, s, SensorManager.SENSOR_DELAY_NORMAL);	    
		    
		    return _compassIsActivated;
		} else if(!do_acquire && _compassIsActivated) {
		    _sensorManager.unregisterListener(_compassListener);
		    _compassIsActivated = false;

		    return true;
		}

		return false;
	}
    
	private class tiAccelerometerListener implements SensorListener
	{
		public void onAccuracyChanged(int sensor, int accuracy) {
		}

		public void onSensorChanged(int sensor, float[] values) {
		    // Only accelerometer readings pass; values[0] to values[2] are the x, y and z
		    // components.
		    if(sensor == SensorManager.SENSOR_ACCELEROMETER) {
		    	if(tiInterface.isReady() == true)
		    		tiInterface.getInstance().SDK_instanceInputAccellAddEvent(values[0], values[1], values[2]);
		    }
        }

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
		}
    }
	
	private class tiCompassListener implements SensorListener
	{
		public void onAccuracyChanged(int sensor, int accuracy) {
		}

		public void onSensorChanged(int sensor, float[] values) {
			if(sensor == SensorManager.SENSOR_ORIENTATION) {
		    	if(tiInterface.isReady() == true)
		    		tiInterface.getInstance().SDK_instanceInputCompassAddEvent(values[0], values[1], values[2]); //These are azimuth, pitch, roll values in degrees.
		    }
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
		}
	}
	
    /**
     * Keeps the coordinates and provider of the latest fix, used only in the log line.
     */
    private class tiLocationListener implements LocationListener
    {
        private double longitude;
        private double latitude;
        private String provider;

		@Override
		public void onLocationChanged(Location loc) {
			
			updateWithNewLocation(loc);
		}

		/**
		 * _gpsIsActivated keeps following this class's registration while the provider is off, so
		 * acquireGps(false) still removes the listeners.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			
			Toast.makeText( _ctx, "Gps Disabled", Toast.LENGTH_SHORT ).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			
			Toast.makeText( _ctx, "Gps Enabled", Toast.LENGTH_SHORT).show();
            // This sets the flag even when acquireGps has not registered anything;
            // acquireGps(true) then returns false until acquireGps(false) clears the flag.
            _gpsIsActivated = true;
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle extras) {
		}
		
	    private void updateWithNewLocation( Location loc )
	    {
	        longitude = loc.getLongitude();
	        latitude = loc.getLatitude();
	        provider = loc.getProvider();
	        Log.d( LOGTAG, "sensorChanged [GPS] longitude=" + longitude + " latitude=" + latitude +
	                                      " from provider:"+provider );
	        if(tiInterface.isReady() == true)
	        	tiInterface.getInstance().SDK_instanceInputLocationAddEvent(loc.getTime(), 
	                                          (float)loc.getLatitude(),
	                                          (float)loc.getLongitude(), 
	                                          (float)loc.getAltitude(), 
	                                          loc.getBearing(), 
	                                          loc.getSpeed(),
	                                          loc.getAccuracy(),
	                                          loc.getAccuracy());
	    }
    }
    
	private class tiGpsStatusListener implements GpsStatus.Listener
    {
        public void onGpsStatusChanged(int event)
        {
            if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
            {
                // getGpsStatus(null) builds a new status object on each event; only the first
                // satellite's signal-to-noise ratio is logged.
                GpsStatus status = _locationManager.getGpsStatus(null);
				Iterator<GpsSatellite> iter = status.getSatellites().iterator();
                if(iter.hasNext())
                {
                    GpsSatellite obj = iter.next();
                    Log.v(LOGTAG, "Location - onGpsStatusChange: Satellites:" + obj.getSnr());
                }
                
            }
            if(event == GpsStatus.GPS_EVENT_STARTED)
                Log.v(LOGTAG, "Location - onGpsStatusChange Event GPS Started!");
        }
    }
}
