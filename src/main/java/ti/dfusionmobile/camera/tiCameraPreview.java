/*
 * Ties a tiCamera's preview to the lifetime of its drawing surface. Creation hands the holder to
 * the camera, each size or format change restarts the preview from a fresh callback setup, and
 * destruction stops a started preview and detaches the display. release shuts the camera down and
 * drops the reference, after which every surface callback skips it.
 */
package ti.dfusionmobile.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class tiCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOGTAG = tiCameraPreview.class.getName();	
	private tiCamera _camera;
	private SurfaceHolder _holder;
	
	public tiCameraPreview(Context ctx, tiCamera camera) {
		super(ctx);
		
		_camera = camera;
		
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		_holder = getHolder();
		_holder.addCallback(this);
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(LOGTAG,"Surface created");
		
		if (_camera == null) {
			Log.e(LOGTAG,"Called for camera preview, but there is no camera instance. There will be no camera dispaly.");
		}
		else {
			_camera.setPreviewDisplay(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(LOGTAG,"Surface destroyed.");
		if ((_camera != null) && (_camera.isStarted() == true)) {
			_camera.stopCameraPreview();
			_camera.setPreviewDisplay(null);			
		}
	}

	/**
	 * Restarts in stop, unsetup, setup, start order so the callback is registered afresh for the
	 * new surface before the preview resumes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i(LOGTAG, "Surface changed, (re)staring preview.");
		
		if (_camera != null) {
			_camera.stopCameraPreview();
		    _camera.unsetupCameraPreview();
		    _camera.setupCameraPreview();
		    _camera.startCameraPreview();
		}
	}
	
	public void release() { 
		if (_camera != null) {
		    _camera.stopCameraPreview();
			_camera.unsetupCameraPreview();
			// finalize releases the camera here.
			_camera.finalize();
			_camera = null;
		}
	}
}
