/*
 * Wraps the device camera for a caller that polls preview frames. The constructor opens the
 * camera, records its default picture and preview settings, applies the requested ones and reads
 * back what the driver actually kept. Frames arrive in onPreviewFrame and are kept in _data, which
 * getFrame hands out. On API level 7 and above, preview buffers are preallocated and recycled
 * through reflective calls to addCallbackBuffer and setPreviewCallbackWithBuffer; below that the
 * plain preview callback is used. Calls go constructor, optionally setPreviewDisplay, then
 * startCameraPreview and stopCameraPreview, and release last, after which _camera is null.
 */
package ti.dfusionmobile.camera;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;

public class tiCamera implements Camera.PreviewCallback {

	private static final String LOGTAG = tiCamera.class.getName();
	
	// Data about the default properties, querried when the Android Camera object was instantiated	
	private int _camera_internal_picture_width__default;
	private int _camera_internal_picture_height__default;
	private int _camera_preview_width__default;
	private int _camera_preview_height__default;
	private int _camera_internal_picture_format__default;
	private int _camera_preview_format__default;
	private int _camera_preview_framerate__default;

	
	// Data about the properties actually used (might be different then the default ones, based on what the application requested during instantiation
	private int _camera_internal_picture_width;
	private int _camera_internal_picture_height;
	private int _camera_preview_width;
	private int _camera_preview_height;
	private int _camera_internal_picture_format;
	private int _camera_preview_format;
	private int _camera_preview_framerate;
	
	// arguments associated with the automatic focus
	private boolean _bIsAutoFocusInProgress;
	/**
	 * Set from the onAutoFocus result; _bIsAutoFocusInProgress blocks a second autoFocus request
	 * until that callback runs.
	 */
	private boolean _bIsAutoFocused;
	
	/**
	 * Set by setPreviewDisplay and cleared there when the camera refuses the holder;
	 * startCameraPreview starts the preview directly only when it is non-null.
	 */
	private SurfaceHolder _surfaceHolder;
	
	private Camera	_camera;
	/**
	 * Resolved by initForACB; _arglist doubles as the sign that the lookup ran, and
	 * addCallbackBuffer reuses both for every buffer.
	 */
	private Method _addCallbackBufferMethod;
	private Object[] _arglist;
	
	/**
	 * Latest preview frame, stored by reference; on API level 7 and above the same array is given
	 * back to the camera for refilling, so its contents can change after getFrame returns it.
	 */
	private byte[] _data;

	/**
	 * Set by startCameraPreview so the first frame after each start is not stored.
	 */
	private boolean _first_frame;
	
	/**
	 * Taken from tiHwSwInfo.getSupportsLayeredMode in the constructor; when true,
	 * startCameraPreview without a surface and stopCameraPreview skip the preview-callback setup
	 * and teardown.
	 */
	private boolean _videoLayer;
	
	
	public int getCameraInternalPictureWidth() {
		return _camera_internal_picture_width;
	}
	
	public int getCameraInternalPictureWidth_Default() {
		return _camera_internal_picture_width__default;
	}
	
	public int getCameraInternalPictureHeight() {
		return _camera_internal_picture_height;
	}
	
	public int getCameraInternalPictureHeight_Default() {
		return _camera_internal_picture_height__default;
	}
	
	public int getCameraPreviewWidth() {
		return _camera_preview_width;
	}
	
	public int getCameraPreviewWidth__Default() {
		return _camera_preview_width__default;
	}
	
	public int getCameraPreviewHeight() {
		return _camera_preview_height;
	}
	
	public int getCameraPreviewHeight__Default() {
		return _camera_preview_height__default;
	}
	
	public int getCameraInternalPictureFormat() {
		return _camera_internal_picture_format;
	}
	
	public int getCameraInternalPictureFormat_Default() {
		return _camera_internal_picture_format__default;
	}
	
	public int getCameraPreviewFormat() {
		return _camera_preview_format;
	}
	
	public int getCameraPreviewFormat_Default() {
		return _camera_preview_format__default;
	}
	
	public int getCameraPreviewFramerate() {
		return _camera_preview_framerate;
	}
	
	public int getCameraPreviewFramerate__Default() {
		return _camera_preview_framerate__default;
	}
	
	
	/**
	 * Format codes matched by log_get_picture_format_string; any other value is logged as
	 * "Unknown".
	 */
	public static final int pixel_format__JPEG 			= 256;
	public static final int pixel_format__RGBA_8888 	= 1;
	public static final int pixel_format__RGB_888 		= 3;
	public static final int pixel_format__YCbCr_420_SP 	= 17;
	public static final int pixel_format__YCbCr_422_SP 	= 16;
	
	/**
	 * True from startCameraPreview until stopCameraPreview; tiCameraPreview checks it before
	 * stopping on surface loss.
	 */
	private boolean _started = false;
	
	/**
	 * Zeroes every default and actual setting and clears the focus and started flags, so getters
	 * return 0 until the constructor has read the driver values.
	 */
	private void reset_members() {
		_camera = null;
		
		_camera_internal_picture_width = 0;
		_camera_internal_picture_width__default = 0;
		_camera_internal_picture_height = 0;
		_camera_internal_picture_height__default = 0;
		_camera_preview_width = 0;
		_camera_preview_width__default = 0;
		_camera_preview_height = 0;
		_camera_preview_height__default = 0;
		_camera_internal_picture_format = 0;
		_camera_internal_picture_format__default = 0;
		_camera_preview_format = 0;
		_camera_preview_format__default = 0;
		_camera_preview_framerate = 0;
		_camera_preview_framerate__default = 0;
		
		_bIsAutoFocused = false;	// arguments associated with auto focus
		_bIsAutoFocusInProgress = false;
		
		_started = false;
	}
		
	// Constructor
	public tiCamera(int picture_width, int picture_height, int preview_width, int preview_height, int fps, int picture_format, int preview_format) {
		// reset the members manipulated in this object
		reset_members();
		
		// init the actual camera hardware
		_camera = Camera.open();
		
		// get the default set parameters
		Camera.Parameters params = _camera.getParameters();
		// Defaults are captured before any set call so log_default_camera_parameters can show what
		// the driver chose on its own.
		Camera.Size size = params.getPictureSize();
		
		_camera_internal_picture_width__default = size.width;
		_camera_internal_picture_height__default = size.height;
		
		size = params.getPreviewSize();
		
		_camera_preview_width__default = size.width;
		_camera_preview_height__default = size.height;
		
		_camera_internal_picture_format__default = params.getPictureFormat();
		_camera_preview_format__default = params.getPreviewFormat();
		_camera_preview_framerate__default = params.getPreviewFrameRate();

		// set up the properties as requested by the application.		
		// NOTE: the properties set by the application might be different then the ones that will be actually set! 
		params.setPictureSize(picture_width, picture_height);
		params.setPreviewSize(preview_width, preview_height);
		params.setPictureFormat(picture_format);
		params.setPreviewFormat(preview_format);
		params.setPreviewFrameRate(fps);
		
		// The driver may adjust requested values, and setParameters throws a RuntimeException when
		// it rejects them; the camera is then released so that a later open can have it.
		try {
			_camera.setParameters(params);
		} catch (RuntimeException e) {
			release();
			throw e;
		}
		
		// reload the parameters, and save them internally - so we can know the actual setup
		params = _camera.getParameters();
		
		// The actual fields come from this fresh copy rather than from the request, so they hold
		// whatever the driver kept.
		size = params.getPictureSize();
		
		_camera_internal_picture_width = size.width;
		_camera_internal_picture_height = size.height;
		
		size = params.getPreviewSize();
		
		_camera_preview_width = size.width;
		_camera_preview_height = size.height;
		
		_camera_internal_picture_format = params.getPictureFormat();
		_camera_preview_format = params.getPreviewFormat();
		_camera_preview_framerate = params.getPreviewFrameRate();
		
		_videoLayer = tiHwSwInfo.getSupportsLayeredMode();
		
	}
	
	/**
	 * Issues one autoFocus request at a time; a call while one is pending does nothing until
	 * AutoFocusCallBackImpl clears the flag.
	 */
	public void doAutoFocus() {
		if (_bIsAutoFocusInProgress == false) {
			_bIsAutoFocusInProgress = true;			
			AutoFocusCallBackImpl cb = new AutoFocusCallBackImpl();
			_camera.autoFocus(cb);
		}
	}
	
	private class AutoFocusCallBackImpl implements Camera.AutoFocusCallback {

		/**
		 * Records whether focusing succeeded and reopens doAutoFocus for the next request.
		 */
		public void onAutoFocus(boolean success, Camera camera) {
			_bIsAutoFocused = success;
			_bIsAutoFocusInProgress = false;
		}
	}
	
	public void finalize() {
		release();
	}

	/**
	 * Stops the preview before freeing the camera and nulls the reference, so a second call does
	 * nothing; the constructor also calls it when setParameters throws.
	 */
	public void release() {
		if (_camera != null) {	
			_camera.stopPreview();
			_camera.release();
		}
		
		_camera = null;
	}
	
	/**
	 * Maps a format code to a name for logging, e.g. 17 gives "YCbCr_420_SP"; codes outside the
	 * five constants give "Unknown".
	 */
	public String log_get_picture_format_string(int v) {
		String res = "Unknown";
		
		switch (v) {
			case pixel_format__JPEG:
				res = "JPEG";
				break;
			case pixel_format__RGBA_8888:
				res = "RGBA_8888";
				break;
			case pixel_format__RGB_888:
				res = "RGB_888";
				break;
			case pixel_format__YCbCr_420_SP:
				res = "YCbCr_420_SP";
				break;
			case pixel_format__YCbCr_422_SP:
				res = "YCbCr_422_SP";
				break;
		}
		
		return res;
	}
	
	public void log_default_camera_parameters() {
		Log.i(LOGTAG, "Listing default set camera parameters:");
		
		Log.i(LOGTAG, "    (default) internal picture   w x h = " 
				+ String.valueOf(getCameraInternalPictureWidth_Default())
				+ " x "
				+ String.valueOf(getCameraInternalPictureHeight_Default()) );
		
		Log.i(LOGTAG, "    (default) internal picture format  = "
				+ log_get_picture_format_string(getCameraInternalPictureFormat_Default()) );
		
		Log.i(LOGTAG, "    (default) preview            w x h = " 
				+ String.valueOf(getCameraPreviewWidth__Default())
				+ " x "
				+ String.valueOf(getCameraPreviewHeight__Default()) );
		
		Log.i(LOGTAG, "    (default) preview  pixel format    = "
				+ log_get_picture_format_string(getCameraPreviewFormat_Default()) );
		
		Log.i(LOGTAG, "    (default) preview framerate  fps   = " + String.valueOf(getCameraPreviewFramerate__Default()) );
		
		Log.i(LOGTAG, "done.");
	}
	
	public void log_actual_camera_parameters() {
		Log.i(LOGTAG, "Listing actual camera parameters:");
		
		Log.i(LOGTAG, "    (actual) internal picture   w x h = " 
				+ String.valueOf(getCameraInternalPictureWidth())
				+ " x "
				+ String.valueOf(getCameraInternalPictureHeight()) );
		
		Log.i(LOGTAG, "    (actual) internal picture format  = "
				+ log_get_picture_format_string(getCameraInternalPictureFormat()) );
		
		Log.i(LOGTAG, "    (actual) preview            w x h = " 
				+ String.valueOf(getCameraPreviewWidth())
				+ " x "
				+ String.valueOf(getCameraPreviewHeight()) );
		
		Log.i(LOGTAG, "    (actual) preview  pixel format    = "
				+ log_get_picture_format_string(getCameraPreviewFormat()) );
		
		Log.i(LOGTAG, "    (actual) preview framerate  fps   = " + String.valueOf(getCameraPreviewFramerate()) );
		
		Log.i(LOGTAG, "done.");
	}

	// looks up Camera.addCallbackBuffer(byte[]) through reflection
	private void initForACB() {
		// When the lookup throws, the error is only logged and _arglist stays unset, so the next
		// addCallbackBuffer repeats the lookup.
		try {
			Class invoked = Class.forName("android.hardware.Camera");
			_addCallbackBufferMethod = invoked.getMethod("addCallbackBuffer", new Class[]{byte[].class});
			_arglist = new Object[1];
		} catch (Exception ex) {
			Log.e(LOGTAG, "Problem setting up for addCallbackBuffer: " + ex.toString());
		}
	}
	
	private void addCallbackBuffer(byte[] b) {
		// Looks up the method on first use; an invocation failure is logged and swallowed, so
		// callers such as onPreviewFrame carry on.
		if (_arglist == null) {
			initForACB();
		}
		// Call Camera.addCallbackBuffer using reflection
		_arglist[0] = b;
		try {
			_addCallbackBufferMethod.invoke(_camera, _arglist);
		} catch (Exception ex) {
			Log.e(LOGTAG, "invoking addCallbackBuffer failed: " + ex.toString());
		}
	}
	
	/**
	 * Scans Camera's public methods for the first one named setPreviewCallbackWithBuffer rather
	 * than matching a signature, then invokes it on _camera; unsetupCameraPreview passes null to
	 * clear the callback.
	 */
	private void setPreviewCallbackWithBuffer(Object receiver) {
		// Call Camera.setPreviewCallbackWithBuffer using reflection
		try {
			Class invoked = Class.forName("android.hardware.Camera");
			Method[] methods = invoked.getMethods();
			Method setPreviewCallbackWithBuffer_method = null;
			int i;

			for (i = 0; i < methods.length; i++) {
				if (methods[i].getName().compareTo("setPreviewCallbackWithBuffer") == 0) {
					setPreviewCallbackWithBuffer_method = methods[i];
					break;
				}
			}

			if (setPreviewCallbackWithBuffer_method != null) {
				Object[] arglist = new Object[1];
				arglist[0] = receiver;
				setPreviewCallbackWithBuffer_method.invoke(_camera, arglist);
				Log.i(LOGTAG, "setPreviewCallbackWithBuffer: Called method");
			} else {
				Log.e(LOGTAG, "setPreviewCallbackWithBuffer: Did not find method");
			}
		} catch (Exception ex) {
			Log.e(LOGTAG, ex.toString());
		}
	}
	
	/**
	 * Queues numBuffers buffers with the camera, then registers this object for buffered
	 * callbacks. Size is width × height × bitsPerPixel / 8 of the actual preview format: for 320 x
	 * 240 with a format reporting 12 bits per pixel, 76800 × 12 / 8 = 115200 bytes.
	 */
	public void setUpPreviewCallbackWithBuffer(int numBuffers) {
		PixelFormat pixelFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(getCameraPreviewFormat(), pixelFormat);
		int bufferSize = getCameraPreviewWidth() * getCameraPreviewHeight() *
			pixelFormat.bitsPerPixel / 8;
		initForACB();
		for (int i = 0; i < numBuffers; i++) {
			int ww = getCameraPreviewWidth();
			int hh = getCameraPreviewHeight();
			Log.i(LOGTAG, "with " + ww + " height " + hh);
			byte[] buffer = new byte[bufferSize];

			// The Y plane takes ww × hh bytes; the chroma loop then writes two bytes per pass up
			// to ww × hh × 3 / 2, e.g. 115200 for 320 x 240.
			int yPlaneSize = ww * hh;
			int j; 
			for (j = 0; j < yPlaneSize; j++) {
				buffer[j] = 0x10;	// Y plane, fill with BLACK
			}
			
			// interleaved chroma plane
			while (j < ( ww * hh * 3 / 2 ) ) {
			
				buffer[j++] = 0x7F;
				buffer[j++] = (byte) 0x80;
			
			}
			
			// onPreviewFrame hands each buffer back after use, so the same numBuffers arrays keep
			// circulating.
			addCallbackBuffer(buffer);
		}
		setPreviewCallbackWithBuffer(this);
	}
	
	/**
	 * The first frame after a start is discarded and later ones replace _data without copying; on
	 * API level 7 and above every array, the discarded one included, goes back to the camera
	 * queue.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// the first frame after starting the preview is dropped
		if (_first_frame) {
			_first_frame = false;
		}
		else
			_data = data;
		
		if (tiHwSwInfo.getAPIVersion() >= tiHwSwInfo.APIVERSION_7) {
			addCallbackBuffer(data);
		}
	}
	
	/**
	 * Before any frame arrives, builds a 320 x 240 placeholder of 76800 Y bytes plus 2 × 19200 =
	 * 38400 chroma bytes, 115200 in all, filled like the preview buffers.
	 */
	public byte[] getFrame() {
		if (_data == null) {
			_data = new byte[(320*240) + (2 * ((320 * 240) / 4))	];
			int j; 
			for (j = 0; j < 320 * 240; j++)
				_data[j] = 0x10;	// Y plane, fill with BLACK
			
			while (j < ( 320* 240 + ( (320 * 240) / 4) * 2) ) {
				_data[j++] = 0x7F;
				_data[j++] = (byte) 0x80;
			}
		}
		
		return _data;
	}
	
	/**
	 * When the camera throws IOException the holder is dropped, so startCameraPreview takes the
	 * no-surface path.
	 */
	public void setPreviewDisplay(SurfaceHolder holder) {
		_surfaceHolder = holder;
		try {
			_camera.setPreviewDisplay(_surfaceHolder);
		} catch (IOException e) {
			Log.e(LOGTAG,"Could not set preview display correctly. There will be no camera dispaly.");
			_surfaceHolder = null;
		}
	}
	
	/**
	 * Two recycled buffers with the buffered callback on API level 7 and above, the plain
	 * per-frame callback below; unsetupCameraPreview mirrors this split.
	 */
	public void setupCameraPreview() {
		if (tiHwSwInfo.getAPIVersion() >= tiHwSwInfo.APIVERSION_7) {
			setUpPreviewCallbackWithBuffer(2);
		}
		else {
			_camera.setPreviewCallback(this);
		}
	}

	public void unsetupCameraPreview() {
		if (tiHwSwInfo.getAPIVersion() >= tiHwSwInfo.APIVERSION_7) {
			setPreviewCallbackWithBuffer(null);
		}
		else {
		    _camera.setPreviewCallback(null);
		}
	}

	/**
	 * With a surface the preview starts with whatever callback is set; without one the callback is
	 * registered first, unless layered mode is on, in which case no preview starts. Either way
	 * _first_frame and _started are set.
	 */
	public void startCameraPreview() { 
			if ((_surfaceHolder != null)) {
				_camera.startPreview();
			}
			else {
				if (_videoLayer == false) {
					setupCameraPreview();
					_camera.startPreview();
				}
			}
		
		_first_frame = true;
		_started = true;
	}
	/**
	 * Stops the preview if a camera is still held, then removes the callback unless layered mode
	 * is on.
	 */
	public void stopCameraPreview() {
		if (_camera != null) 
			_camera.stopPreview();
		
		if (_videoLayer == false) {
			unsetupCameraPreview();
		}
		
		_started = false;
	}
	
	public boolean isStarted() {
		return _started;
	}
}
