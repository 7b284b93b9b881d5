/*
 * Gathers device and app facts into static fields: manufacturer, model, API level, layered-mode
 * support, and package name and version. It exposes them through getters and a log listing.
 * Initialize must run first; until it does, the getters return the defaults. getAdaptedCameraSize
 * opens the camera to match a requested picture size against the supported sizes, and check_gpu
 * tests the GL renderer string.
 */
package ti.dfusionmobile.hwswinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Helper class to detect Hardware / Software information of the device during runtime
 */
public class tiHwSwInfo {
	
	public static final int MANUFACTURER_UNKNOWN = 0;
	public static final int MANUFACTURER_SONYERICSSON = 1;
	public static final int MANUFACTURER_MOTOROLA = 2;
	public static final int MANUFACTURER_ACER = 3;
	public static final int MANUFACTURER_SAMSUNG = 4;
	public static final int MANUFACTURER_LGE = 5;

	/**
	 * At 9, this is above every listed level, so an unknown level counts as newer in >=
	 * comparisons.
	 */
	public static final int APIVERSION_UNKNOWN = 9;
	public static final int APIVERSION_1 = 1;
	public static final int APIVERSION_2 = 2;
	public static final int APIVERSION_3 = 3;
	public static final int APIVERSION_4 = 4;
	public static final int APIVERSION_5 = 5;
	public static final int APIVERSION_6 = 6;
	public static final int APIVERSION_7 = 7;
	public static final int APIVERSION_8 = 8;

	
	public static final String MANUFACTURER_UNKNOWN_string = "Unknown";
	public static final String MANUFACTURER_SONYERICSSON_string = "Sony Ericsson";
	public static final String MANUFACTURER_MOTOROLA_string = "Motorola";
	public static final String MANUFACTURER_ACER_string = "Acer";
	public static final String MANUFACTURER_SAMSUNG_string = "Samsung";
	public static final String MANUFACTURER_LGE_string = "LGE";
	
	/**
	 * Set by Initialize; once it is true, later Initialize calls skip every check.
	 */
	private static boolean _bIsInitialized = false;
	
	private static String _sPackageName;
	private static String _sPackageVersionName;
	
	private static boolean _log_enabled = true;
	private static final String LOGTAG = tiHwSwInfo.class.getName();
	
	private static int _iManufacturer = MANUFACTURER_UNKNOWN;
	/**
	 * Public and written by CheckModel; it is null until Initialize runs.
	 */
	public static String _sModel;

	private static int _iAPIVersion = APIVERSION_UNKNOWN;
	private static boolean _bSupportsLayeredMode = false;
	
	public static boolean getIsInitialized() {
		return _bIsInitialized;
	}

	public static int getManufacturer() {
		return _iManufacturer;
	}
	
	/**
	 * Maps the stored code back to its display string; a code matching no case keeps the "Unknown"
	 * default.
	 */
	public static String getManufacturerString() {
		
		String sManufacturer = MANUFACTURER_UNKNOWN_string;
		
		switch (_iManufacturer) {
		case MANUFACTURER_UNKNOWN:
			sManufacturer = MANUFACTURER_UNKNOWN_string;
			break;
		case MANUFACTURER_SONYERICSSON:
			sManufacturer = MANUFACTURER_SONYERICSSON_string;
			break;
		case MANUFACTURER_MOTOROLA:
			sManufacturer = MANUFACTURER_MOTOROLA_string;
			break;
		case MANUFACTURER_ACER:
			sManufacturer = MANUFACTURER_ACER_string;
			break;
		case MANUFACTURER_SAMSUNG:
			sManufacturer = MANUFACTURER_SAMSUNG_string;
			break;
		case MANUFACTURER_LGE:
			sManufacturer = MANUFACTURER_LGE_string;
			break;
		};
		
		return sManufacturer;
	}

	public static String getModelString() {

		return _sModel;
	}
	
	public static int getAPIVersion() {
		return _iAPIVersion;
	}
	
	public static boolean getSupportsLayeredMode() {
		return _bSupportsLayeredMode;
	}
	
	public static String getPackageName() {
		return _sPackageName;
	}
	
	public static String getPackageVersionName() {
		return _sPackageVersionName;
	}
	
	/**
	 * Method is called by Initialize()
	 * Identifies the manufacturer of the device and saves it locally as static int
	 * Use getManufacturer() to retreive the information afterwards
	 */
	private static void CheckManufacturer() {
	
		// Matching is exact and case sensitive, so a device reporting "samsung" instead of
		// "Samsung" ends up as MANUFACTURER_UNKNOWN.
		String sDeviceManufacturer = android.os.Build.MANUFACTURER;

		if ( sDeviceManufacturer.equals(MANUFACTURER_SONYERICSSON_string))  {
			_iManufacturer = MANUFACTURER_SONYERICSSON;
		} else if ( sDeviceManufacturer.equals(MANUFACTURER_MOTOROLA_string))  {
			_iManufacturer = MANUFACTURER_MOTOROLA;
		} else if ( sDeviceManufacturer.equals(MANUFACTURER_ACER_string))  {
			_iManufacturer = MANUFACTURER_ACER;
		} else if ( sDeviceManufacturer.equals(MANUFACTURER_SAMSUNG_string))  {
			_iManufacturer = MANUFACTURER_SAMSUNG;
		} else if ( sDeviceManufacturer.equals(MANUFACTURER_LGE_string))  {
			_iManufacturer = MANUFACTURER_LGE;
        }  else {
			_iManufacturer = MANUFACTURER_UNKNOWN;
		}
		
	}

	private static void CheckAPIVersion() {
	
		// Levels 1 to 8 map to their own constants; any other level, for example 10, becomes
		// APIVERSION_UNKNOWN, which is 9.
		int iVersion = android.os.Build.VERSION.SDK_INT;
		
		if (iVersion == 1) {
			_iAPIVersion = APIVERSION_1;
		} else
		if (iVersion == 2) {
			_iAPIVersion = APIVERSION_2;
		} else
		if (iVersion == 3) {
			_iAPIVersion = APIVERSION_3;
		} else
		if (iVersion == 4) {
			_iAPIVersion = APIVERSION_4;
		} else
		if (iVersion == 5) { 
			_iAPIVersion = APIVERSION_5;
		} else
		if (iVersion == 6) { 
			_iAPIVersion = APIVERSION_6;
		} else
		if (iVersion == 7) { 
			_iAPIVersion = APIVERSION_7;
		} else
		if (iVersion == 8) {
			_iAPIVersion = APIVERSION_8;
		} else {
			_iAPIVersion = APIVERSION_UNKNOWN;
		}
	}

	private static void CheckLayeredModeSupport() {
		
		// Only ever sets the flag to true. Because unknown levels are stored as 9, every level of
		// 5 or above counts as supporting layered mode.
		if (_iAPIVersion >= APIVERSION_5) {
			_bSupportsLayeredMode = true;
		}
	}
	
	private static void CheckModel() {
	
		_sModel = android.os.Build.MODEL;
	}
	
	private static void CheckPackage(Context ctx) {
	
		_sPackageName = ctx.getPackageName();
		try {
			// If the lookup fails, the version name keeps its previous value, which is null on the
			// first run.
			_sPackageVersionName = ctx.getPackageManager().getPackageInfo(_sPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOGTAG, "Package " + _sPackageName + " not found: " + e);
		}
	}
	
	/**
	 * Initialize the tiHwSwInfo.java
	 */
	static public void Initialize(Context ctx) {
		
		// Order matters here: CheckLayeredModeSupport reads the level that CheckAPIVersion has
		// just stored.
		if (_bIsInitialized == false) {	
			
			CheckManufacturer();
			CheckModel();
			CheckAPIVersion();
			CheckLayeredModeSupport();
			CheckPackage(ctx);
		}
		
		_bIsInitialized = true;	
	}
	
	/**
	 * Sums up the hardware software info and makes a log output listing
	 */
	static public void log_listing() {
		
		// Lists values only when logging is enabled and Initialize has run.
		if ( _log_enabled == true) {
	
			if ( _bIsInitialized == true) {
			
				Log.i(LOGTAG,"Listing HW / SW information");
				Log.i(LOGTAG,"\tPackage Name                = " + tiHwSwInfo.getPackageName());
				Log.i(LOGTAG,"\tPackage Version Name        = " + tiHwSwInfo.getPackageVersionName());
				Log.i(LOGTAG,"\tDevice Manufacturer         = " + tiHwSwInfo.getManufacturerString());
				Log.i(LOGTAG,"\tDevice Model                = " + tiHwSwInfo.getModelString());
				Log.i(LOGTAG,"\tGoogle Android API version  = " + String.valueOf(tiHwSwInfo.getAPIVersion()));
				Log.i(LOGTAG,"\tSupports Layered mode       = " + String.valueOf(tiHwSwInfo.getSupportsLayeredMode()));
				Log.i(LOGTAG,"done.");
				
			} else {
				Log.i(LOGTAG,"HW / SW info not yet intialized. Thus, can't make listing.");
			}	
		}
    }
	
	/**
	 * Returns the requested size if the camera supports it as picture size,
	 * otherwise the supported picture size whose width is closest to the requested one
	 */
	static public Camera.Size getAdaptedCameraSize( int width, int height)
	{
		 // Camera.open takes the default camera, which is released before returning; if
		 // Camera.open throws, nothing below runs.
		 Camera camera = Camera.open(); 
		 Camera.Size result = camera.new Size(width, height);
		
		 // Before Initialize runs, the level still holds 9, so this branch is taken then too.
		 if(_iAPIVersion >= APIVERSION_5)
		 {
			 try 
			 {
				 // The method is looked up by reflection and not called directly. Any failure,
				 // including a missing method, is logged and the requested size is returned
				 // unchanged.
				 Method getSupportedPictureSizes = 
					 camera.getParameters().getClass().getMethod( "getSupportedPictureSizes");
				 List<Camera.Size> sizes = (List<Camera.Size>)getSupportedPictureSizes.invoke(camera.getParameters());		 
				
				 // contains relies on Camera.Size equality, which compares both width and height.
				 if ( !sizes.contains(result) ) 
				 {  
					 ListIterator<Camera.Size> listIter = sizes.listIterator();  
           
					 Camera.Size bestChoice = null;
					 bestChoice = listIter.next();
					 int minimalDelta = Math.abs(bestChoice.width - width);
			   
					 // Only widths are compared, and a tie keeps the earlier size. Example: a
					 // request for 1000x750 against 640x480, 1024x768 and 2048x1536 gives deltas
					 // of 360, 24 and 1048, so 1024x768 is chosen whatever its height.
					 while(listIter.hasNext()) 
					 {
						 Camera.Size currentSize = listIter.next();
						 int delta = Math.abs(currentSize.width - width);
						 if ( delta < minimalDelta )
						 {
							 bestChoice = currentSize; 
							 minimalDelta = delta;
						 }
					 }
					
					 result = bestChoice;
				 }
				
			}
			
			catch (Exception e) 
			{ 
				Log.e("ERROR", e.toString()); 
			} 
		}
		
		camera.release();
		return result;
	 } 	

	 static public boolean check_gpu(GL10 gl)
	 {
		  String renderer =  gl.glGetString(GL10.GL_RENDERER);
		  Log.e("INFO", "tiHwSwInfo : GL10 : extensions " + renderer);
		  // A renderer string containing PixelFlinger is treated as no GPU; any other renderer
		  // passes.
		  if (renderer.contains("PixelFlinger"))
		  {
		          Log.e("ERROR", "tiHwSwInfo: no GPU detected (GL_RENDERER is PixelFlinger), can not be render fast 3D, leaving.");
		          return false;
		  }
		  return true; 
	 } 
}
