/*
 * Drives a native scene SDK, reached through the tiInterface singleton, over the lifecycle of a
 * GLSurfaceView's GL thread. When the surface is created it checks for a GPU: without one it shows
 * a blocking dialog and marks itself finishing, otherwise it opens the SDK instance and builds the
 * sound, download and input managers. onSurfaceChanged resizes the SDK's rendering, marks the
 * renderer initialized and re-arms a scenario load. Each later frame performs a pending load,
 * drains queued app-function registrations, reports orientation changes, applies sound pause/play
 * switches, and, when not paused, pushes a camera frame and renders. Most control methods run
 * their state changes through queueEvent on the GL thread, but pushAppFunctionToRegister and
 * release act on the caller's thread.
 */
package ti.dfusionmobile.render;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ti.dfusionmobile.camera.tiCamera;
import ti.dfusionmobile.download.tiDownloadManager;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.input.tiInputManager;
import ti.dfusionmobile.sound.tiSoundManager;
import ti.dfusionmobile.tiComponent;
import ti.dfusionmobile.tiInterface;

class tiRenderer implements GLSurfaceView.Renderer {

    private static final String LOGTAG = tiRenderer.class.getName();

    private tiInputManager _inputManager;
    private Context _ctx;
    private Activity _activity;
    private tiComponent _component;
    private tiCamera _cam;
    private tiSurfaceView _dfSurfaceView;
    private tiDownloadManager _downloadManager;
    /**
     * Starts true and is cleared only by playScenario; it decides whether frames push camera data
     * and render, and which sound callback a switch triggers.
     */
    private boolean _isPaused;
    /**
     * Set when the GPU check fails and by destroy/release; while true, onDrawFrame does nothing
     * past the first-frame branch.
     */
    private boolean _isFinishing;
    private boolean _isInitialized;
    public tiSoundManager _sm;
    /**
     * Filled from any thread and drained on the GL thread each initialized frame; being a Stack,
     * entries register in reverse push order.
     */
    private Stack<FunctionToRegister> _functionsToRegister;
    /**
     * Pending scenario name; the empty string means nothing new is pending.
     */
    private String _scenarioToLoad = "";
    /**
     * Name passed to the last SDK_instanceLoad call; the empty string means none is recorded.
     */
    private String _scenarioLoaded = "";
    /**
     * Starts true, so the first initialized frame calls loadNow even when no name has been set and
     * the pending name is still empty.
     */
    private boolean _loadNow;
    private boolean _firstFrame;
    /**
     * Holds a Surface.ROTATION_* value (0 to 3) once a frame has run; reset to -1 on surface
     * creation so the first frame always notifies the SDK.
     */
    private int _currentOrientation;

    public tiRenderer(Context ctx, tiCamera cam, tiSurfaceView dfSurfaceView, Activity activity, tiComponent component) {
        super();
        _isInitialized = false;
        _cam = cam;
        _ctx = ctx;
        _activity = activity;
        _component = component;
        _dfSurfaceView = dfSurfaceView;
        _functionsToRegister = new Stack<FunctionToRegister>();
        _isPaused = true;

        _isFinishing = false;
        _switchSoundsState = false;
        _loadNow = true;
        _firstFrame = false;
    }


    public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
        Log.i(LOGTAG, "ON SURFACE CREATED");
        _firstFrame = true;
        if (!tiHwSwInfo.check_gpu(gl)) {
            // onSurfaceCreated runs on the GL thread, so the dialog is built and shown on the UI
            // thread; its only button finishes the activity.
            _activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                            builder.setTitle("HW is not compatible : no GPU detected.")
                                    .setMessage("Your device does not have a dedicated Graphics Processor Unit (GPU), but it's required by this application to ensure the 3D rendering. Can not continue.")
                                    .setCancelable(false)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            _activity.finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
            );
            // Together with _isFinishing this keeps the load, register and render branch of
            // onDrawFrame from ever running on this device.
            _loadNow = false;
            _isFinishing = true;
        } else {
            _isFinishing = false;
            _currentOrientation = -1;

            // The instance is opened before any manager is built; onSurfaceDestroyed and
            // onSurfacePause close it.
            tiInterface.getInstance().SDK_instanceOpen();
            Log.i(LOGTAG, "Going to instantiate SoundManager");
            // The managers are rebuilt on every surface creation because release nulls all three
            // when the surface is destroyed.
            _sm = new tiSoundManager(_ctx);
            _sm.init();
            Log.i(LOGTAG, "Going to instantiate DownloadManager");
            _downloadManager = new tiDownloadManager();
            _downloadManager.register(_dfSurfaceView);
            Log.i(LOGTAG, "Going to instantiate InputManager");
            _inputManager = new tiInputManager(_ctx);
            _inputManager.register(_dfSurfaceView);
        }
    }

    public void onSurfaceDestroyed() {
        _dfSurfaceView.queueEvent(new Runnable() {
            public void run() {
                // Runs as a GL-thread event, so no frame interleaves with this teardown.
                _isFinishing = true;
                if (tiInterface.getInstance().SDK_instanceIsOpened()) {
                    tiInterface.getInstance().SDK_instanceClose();
                }
                // Keeps the current scenario name so it is loaded again if a surface is recreated;
                // clearing the loaded name lets onSurfaceChanged see the difference.
                _scenarioToLoad = _scenarioLoaded;
                _scenarioLoaded = "";
                _isInitialized = false;
                _isPaused = true;
                _switchSoundsState = false;

                // Stops sounds, downloads and input devices and nulls the managers;
                // getInputManager then returns null until the next onSurfaceCreated.
                release();
            }
        });
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(LOGTAG, "ON SURFACE CHANGED" + width + " " + height);
        tiInterface.getInstance().SDK_instanceRenderingResize(width, height);

        if (_isInitialized == false) {
            _isInitialized = true;
        }
        // Re-arms a load when the names differ and none is pending. Example: after loading "a"
        // (loaded "a", pending ""), a surface change finds them different, copies "a" back to
        // pending, clears loaded and sets _loadNow, so "a" is loaded again.
        if (!_scenarioLoaded.equals(_scenarioToLoad)) {
            if (_loadNow != true) {
                if (_scenarioToLoad.length() == 0) {
                    _scenarioToLoad = _scenarioLoaded;
                    _scenarioLoaded = "";
                }
                _loadNow = true;
            }
        }
    }

    public void loadNow() {
        // Reads this app's own package info; a missing package is rethrown unchecked and would
        // propagate out of onDrawFrame on the GL thread.
        PackageManager packageManager = _ctx.getPackageManager();
        ApplicationInfo appInfos = null;
        try {
            appInfos = packageManager.getApplicationInfo(_ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Can not get package info: ..." + e);
        }
        String appId = appInfos.packageName;
        Log.e("DEBUG", "appId : " + appId);
        tiInterface.getInstance().SDK_instanceLoad(appId, _scenarioToLoad);
        // Records the loaded name and clears the pending one, which is the state onSurfaceChanged
        // compares against.
        _scenarioLoaded = _scenarioToLoad;
        _scenarioToLoad = "";
    }

    public void onDrawFrame(GL10 gl) {
        // First frame after surface creation only clears to opaque black and registers the
        // component's licence callback (its object, class name and method name); nothing is
        // rendered or loaded in this frame.
        if (_firstFrame == true) {
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            _firstFrame = false;

            tiInterface.getInstance().SDK_instanceRegisterLicenseNotification(
                    _component.getLicenceNotificationCallBackObject(),
                    _component.getLicenceNotificationCallBackObject().getClass().getName(),
                    _component.getLicenceNotificationCallBackMethod());
        } else if (_isInitialized == true && _isFinishing == false) {

            // Renders once, then loads; the flag is cleared only after loadNow returns, so a
            // thrown exception leaves the load pending.
            if (_loadNow == true) {
                tiInterface.getInstance().SDK_instanceRenderingRender();
                loadNow();
                _loadNow = false;
            }

            // Each entry is popped before it registers, so an entry skipped because tiInterface is
            // not ready is lost, not retried.
            while (!_functionsToRegister.empty()) {
                (_functionsToRegister.pop()).register();
            }

            Display display = _activity.getWindowManager().getDefaultDisplay();
            // getOrientation returns the display rotation, the same value getRotation gives.
            int screenOrientation = display.getOrientation();
            if (screenOrientation != _currentOrientation) {
                _currentOrientation = screenOrientation;
                // Mapping to SDK codes: ROTATION_90 -> 1, ROTATION_0 -> 2, ROTATION_270 -> 3,
                // anything else (ROTATION_180) -> 0.
                if (_currentOrientation == Surface.ROTATION_90) {
                    tiInterface.getInstance().SDK_instanceNotifyScreenOrientation(1);
                } else if (_currentOrientation == Surface.ROTATION_0) {
                    tiInterface.getInstance().SDK_instanceNotifyScreenOrientation(2);
                } else if (_currentOrientation == Surface.ROTATION_270) {
                    tiInterface.getInstance().SDK_instanceNotifyScreenOrientation(3);
                } else {
                    tiInterface.getInstance().SDK_instanceNotifyScreenOrientation(0);
                }
            }

            // One-shot flag set by pauseScenario/playScenario only when a sound manager exists;
            // the current paused state picks the callback, so the last transition wins.
            if (_switchSoundsState) {
                if (_isPaused) {
                    _sm.onScenePause();
                } else {
                    _sm.onScenePlay();
                }
                _switchSoundsState = false;
            }


            // Paused frames draw nothing new; unpaused frames feed the latest camera frame to the
            // SDK before rendering it.
            if (_isPaused == false) {
                tiInterface.getInstance().SDK_instanceVideocapturePushNewFrame(_cam.getFrame());
                tiInterface.getInstance().SDK_instanceRenderingRender();
            }
        }
    }

    /**
     * Queued, so a load in progress on the GL thread cannot overwrite the new name; the GL thread
     * picks it up on its next initialized frame.
     */
    public void load(final String dfdName) {
        _dfSurfaceView.queueEvent(new Runnable() {
            public void run() {
                _scenarioToLoad = dfdName;
                _loadNow = true;
            }
        });
    }

    /**
     * Holds the arguments of one SDK_instanceRegisterAppFunction call until the GL thread drains
     * the stack.
     */
    private class FunctionToRegister {
        private String _functionId;
        private Object _object;
        private String _methodName;

        FunctionToRegister(String functionId, Object object, String methodName) {
            _functionId = functionId;
            _object = object;
            _methodName = methodName;
        }

        public void register() {
            if (tiInterface.isReady()) {
                tiInterface.getInstance().SDK_instanceRegisterAppFunction(_functionId, _object, _methodName);
            }
        }
    }

    /**
     * Not queued: pushes directly from the caller's thread; Stack methods are synchronized, and
     * the entry waits until an initialized frame drains it.
     */
    public void pushAppFunctionToRegister(String functionId, Object object, String methodName) {
        _functionsToRegister.push(new FunctionToRegister(functionId, object, methodName));
    }


    /**
     * Set by pause/play events, consumed and cleared by the next initialized frame.
     */
    private boolean _switchSoundsState;

    public void pauseScenario() {
        _dfSurfaceView.queueEvent(new Runnable() {
            public void run() {
                // Acts only on a playing-to-paused transition; repeated pauses change nothing. The
                // camera preview stops at once, the sound pauses on the next frame.
                if (_isPaused == false) {
                    _isPaused = true;
                    if (_sm != null) {
                        _switchSoundsState = true;
                    }
                    _cam.stopCameraPreview();
                }
            }
        });

    }

    /**
     * Called from the destroy event on the GL thread and from tiSurfaceView.release on the
     * caller's thread; each manager is shut down if present and then nulled.
     */
    public void release() {
        _isFinishing = true;
        if (_sm != null) {
            _sm.onSceneClose();
        }
        _sm = null;
        if (_downloadManager != null) {
            _downloadManager.stopAllTasks();
        }
        _downloadManager = null;
        if (_inputManager != null) {
            _inputManager.unacquireAllDevices();
        }
        _inputManager = null;
        _isInitialized = false;
    }


    public void playScenario() {
        _dfSurfaceView.queueEvent(new Runnable() {
            public void run() {
                // Acts only on a paused-to-playing transition; the preview starts before _isPaused
                // is cleared, so the next frame can already take camera frames.
                if (_isPaused) {
                    if (_sm != null) {
                        _switchSoundsState = true;
                    }
                    _cam.startCameraPreview();
                    _isPaused = false;
                }
            }
        });

    }

    /**
     * Reflects the last pause/play event the GL thread has run, not calls still waiting in the
     * queue.
     */
    public boolean scenarioIsPaused() {
        return _isPaused;
    }

    public void onSurfacePause() {
        _dfSurfaceView.queueEvent(new Runnable() {
            public void run() {
                // Clears the initialized flag so frames stop rendering until the next
                // onSurfaceChanged, and copies the loaded name back to pending with _loadNow set,
                // so the scenario reloads after the instance reopens. The managers are kept.
                _isInitialized = false;
                if (tiInterface.getInstance().SDK_instanceIsOpened()) {
                    tiInterface.getInstance().SDK_instanceClose();
                }
                _scenarioToLoad = _scenarioLoaded;
                _scenarioLoaded = "";
                _loadNow = true;
            }
        });
    }

    /**
     * Null before the first onSurfaceCreated and after release; callers must check.
     */
    public tiInputManager getInputManager() {
        return _inputManager;
    }
}
