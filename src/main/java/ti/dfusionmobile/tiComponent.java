package ti.dfusionmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import ti.dfusionmobile.camera.tiCamera;
import ti.dfusionmobile.camera.tiCameraPreview;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.render.tiSurfaceView;

/**
 * Ties one activity's camera, preview view and rendering view to the native SDK singleton.
 * _surfaceView is null before initialize and after terminate, and the scenario, lifecycle and
 * callback methods use it without a null check.
 */
public class tiComponent
{
	// View IDs
	private static final int CAMERAVIEW_ID = 1;
	private static final int SURFACEVIEW_ID = 2;
	private static final int FRAMELAYOUT_ID = 3;

	// Log
	private static final String LOGTAG = tiComponent.class.getName();

	/**
	 * Variables
	 **/
	private Activity _currentActivity = null;
	private Context _ctx = null;
	private tiCameraPreview _cameraPreview = null;
	private tiSurfaceView _surfaceView = null;
	private tiCamera _camera = null;
	private Object _licenceNotificationCallBackObject;
	private String _licenceNotificationCallBackMethod;
	private String _license_msg;

	/**
	 * Component constructor
	 * 
	 * @param activity
	 *            the Android activity using this component
	 */
	public tiComponent(Activity activity)
	{
		_currentActivity = activity;
		_ctx = _currentActivity.getApplicationContext();
		// Makes this object's showDefaultLicenseMessage the default license callback; a later
		// registerNotificationLicense call replaces it.
		registerNotificationLicense(this, "showDefaultLicenseMessage");
		
	
	}

	/**
	 * Initialize the renderer, open camera Should only be used when the component is fully initialized
	 * 
	 * @return boolean if successful
	 */
	public boolean initialize(FrameLayout layout)
	{
		// Defaults to a 320x240 camera request at 15 fps.
		return initialize(layout, 320, 240, 15);
	}

	/**
	 * Initialize the renderer, open camera Should only be used when the component is fully initialized
	 * 
	 * @return boolean if successful
	 */
	public boolean initialize(FrameLayout layout, int cameraSizeX_Requested, int cameraSizeY_Requested,
			int fps_Requested)
	{
		Log.i(LOGTAG, "Open the component");
		Camera.Size cameraSize;

		/* Check if valid param are given */
		if (layout == null)
		{
			Log.e(LOGTAG, "Cannot open the component : frameLayout is not initialized");
			// Fails before the layout or the camera is touched.
			return false;
		}

		/* Set ID if needed */
		if (layout.getId() == FrameLayout.NO_ID)
		{
			// Set only when the layout has no ID of its own; 3 stays distinct from the child view
			// IDs 1 and 2.
			layout.setId(FRAMELAYOUT_ID);
		}

		// Runs before tiHwSwInfo is queried below for the camera size and layered mode.
		tiHwSwInfo.Initialize(_ctx);

		/** Set the layout params for the main container */
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);

		/** Initialize the camera and the rendering surface */
		cameraSize = tiHwSwInfo.getAdaptedCameraSize(cameraSizeX_Requested, cameraSizeY_Requested);
		Log.i(LOGTAG, "Camera size : " + String.valueOf(cameraSize.width) + " " + String.valueOf(cameraSize.height));
	
		_camera = new tiCamera(cameraSize.width,
				cameraSize.height,
				cameraSizeX_Requested,
				cameraSizeY_Requested,
				fps_Requested,
				ImageFormat.JPEG,
				ImageFormat.NV21);

		_camera.log_default_camera_parameters();
		
		_camera.log_actual_camera_parameters();

		/** Setup preview surface if needed */
		boolean isLayerModeSupported = tiHwSwInfo.getSupportsLayeredMode();
		
		// When layered mode is supported, the preview view is added before the surface view, so
		// the surface view is the later child.
		if (isLayerModeSupported)
		{
			Log.i(LOGTAG, "A camera preview surface is required");
			_cameraPreview = new tiCameraPreview(_ctx, _camera);
			_cameraPreview.setId(CAMERAVIEW_ID);
			layout.addView(_cameraPreview);
		}
		
		/** Setup rendering surface */
		_surfaceView = new tiSurfaceView(_ctx,
				_camera,
				_currentActivity, this);
		_surfaceView.setId(SURFACEVIEW_ID);
		
		layout.addView(_surfaceView);

		/** Reorder for API >= 5 */
		if (isLayerModeSupported && (tiHwSwInfo.getAPIVersion() >= tiHwSwInfo.APIVERSION_5))
		{
			// Reflection avoids a direct reference to a method that only exists from API 5.
			// setZOrderMediaOverlay(true) puts the rendering surface above the camera preview
			// surface. If it throws, false is returned, while both views stay in the layout and
			// the camera stays created.
			try
			{
				Class<?> c = Class.forName("android.opengl.GLSurfaceView");
				Method m = c.getMethod("setZOrderMediaOverlay", new Class[]
					{ boolean.class });
				m.invoke(_surfaceView, new Object[]
					{ Boolean.valueOf(true) });
			}
			catch (Exception e)
			{
				Log.e(LOGTAG, e.toString());
				return false;
			}
		}

		return true;
	}

	/**
	 * Pause the current preview scenario
	 * 
	 * @return boolean if successful
	 */
	public boolean pauseScenario()
	{
		// Requires initialize to have run; the result is always true.
		_surfaceView.pauseScenario();
		return true;
	}

	/**
	 * Play the current preview scenario
	 * 
	 * @return boolean if successful
	 */
	public boolean playScenario()
	{
		_surfaceView.playScenario();
		return true;
	}

	/**
	 * Check if a the scenario is paused return if paused
	 * 
	 * @return boolean if scenario is paused
	 */
	public boolean isScenarioPaused()
	{
		return _surfaceView.scenarioIsPaused();
	}

	/**
	 * Indicates if the SDK instance is opened
	 * 
	 * @return boolean if component was initialized
	 */
	public boolean isInitialized()
	{
		// Reports the native SDK instance state, not whether initialize ran on this object.
		if (tiInterface.getInstance().SDK_instanceIsOpened())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Terminate the component, release resources The component cannot be reused after this call
	 * 
	 * @return boolean if successful
	 */
	public boolean terminate()
	{
		// The native instance is closed before the views and camera are released. Each release is
		// null-guarded and the fields are cleared afterwards, so a second call only re-checks the
		// SDK state.
		if (tiInterface.getInstance().SDK_instanceIsOpened())
		{
			tiInterface.getInstance().SDK_instanceClose();
		}
		if (_surfaceView != null)
		{
			_surfaceView.release();
		}
		if (_cameraPreview != null)
		{
			_cameraPreview.release();
		}
		if (_camera != null)
		{
			_camera.release();
		}
		_camera = null;
		_surfaceView = null;
		_cameraPreview = null;
		return true;
	}

	/**
	 * Inform the component it's coming back to foreground, restore a state Must be called if your activity was previously put in the background
	 */
	public void onResume()
	{
		_surfaceView.onResume();
	}

	/**
	 * Inform the component it's going in background Must be called if your acctivity is put in the background
	 */
	public void onPause()
	{
		_surfaceView.onPause();
	}

	/**
	 * Load a scenario
	 * 
	 * @param scenarioFilePath
	 *            Full path of the scenario you want to load
	 */
	public void loadScenario(String scenarioFilePath)
	{
		// Clearing the message re-arms the license dialog: showDefaultLicenseMessage opens one
		// only while _license_msg is empty.
		_license_msg = "" ;
		_surfaceView.load(scenarioFilePath);
	}

	public void enqueueCommand(String commandName, String[] strings)
	{
		// Goes through the singleton, so the first such call creates it and loads the native
		// library.
		tiInterface.getInstance().SDK_instanceEnqueueCommand(commandName, strings);
	}
	
	public void registerCommunicationCallback(String callLabelFromDFusionScenario, Object callBackObject, String callBackMethod)
	{
		_surfaceView.pushAppFunctionToRegister(callLabelFromDFusionScenario, callBackObject, callBackMethod);
	}
	
	public void activateAutoFocusOnDownEvent(boolean bool)
	{
		_surfaceView.activateAutoFocusOnDownEvent(bool);
	}
	public String getVersion()
	{
		return tiInterface.getInstance().SDK_instanceGetVersion();
	}
	public boolean registerNotificationLicense(Object object, String methodName)
	{
		boolean isNewCallBack = false;
		// Both fields are stored even when null; the result is true only when both are non-null.
		_licenceNotificationCallBackObject = object;
		_licenceNotificationCallBackMethod = methodName;
		
		if((_licenceNotificationCallBackObject!=null) && (_licenceNotificationCallBackMethod!=null))
		{
			isNewCallBack = true;
		}
		
		return isNewCallBack;
		
	}
	public void setCustomUserAppDataDirectory(String customUserAppDataDirectory)
	{
		tiInterface.getInstance().SDK_instanceSetCustomUserAppDataDirectory(customUserAppDataDirectory);
	}
	public Object getLicenceNotificationCallBackObject()
	{
		return _licenceNotificationCallBackObject;
	}
	public String getLicenceNotificationCallBackMethod()
	{
		return _licenceNotificationCallBackMethod;
	}
	public void showDefaultLicenseMessage(String strMssg)
	{
		Log.e(LOGTAG,"notifyLicenseMessage: " + strMssg);
		
		// Only the first message since the last loadScenario opens a dialog; later ones are only
		// logged.
		if (_license_msg.length() == 0)
		{
			_license_msg = strMssg;
			// The dialog is built inside runOnUiThread, because Android dialogs must be shown from
			// the UI thread.
			_currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_currentActivity);
					// Not cancelable, so OK is the only way out, and it also finishes the
					// activity.
					builder.setTitle("Invalid License issue (please see below for details)!")
					.setMessage("License problem: " + _license_msg)
					.setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							_currentActivity.finish();
						}
					});
					AlertDialog licenseProblemDialog = builder.create();
					licenseProblemDialog.show();
					Log.i("un probleme","un probleme");
				}
			});
		}
	}
}
