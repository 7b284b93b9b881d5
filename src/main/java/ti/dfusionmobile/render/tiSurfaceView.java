/*
 * Hosts the renderer in a continuously drawing GLSurfaceView and turns touch and key input into
 * SDK calls. Scenario control, load and function registration calls are passed straight to
 * tiRenderer, while surface destruction and pause also notify it before the base class handles
 * them. Touches reach the SDK only while the renderer's input manager has the touch screen
 * acquired; on API level tiHwSwInfo.APIVERSION_5 and above, multi-touch data is read by
 * reflection, one SDK event per pointer, and older levels send one event with pointer id 0. A
 * touch-down can also trigger camera autofocus, and system keys are left to the platform.
 */
package ti.dfusionmobile.render;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;

import ti.dfusionmobile.camera.tiCamera;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.input.tiInputManager;
import ti.dfusionmobile.tiComponent;
import ti.dfusionmobile.tiInterface;

public class tiSurfaceView extends GLSurfaceView {

    private tiCamera _cam;
    /**
     * Off by default and reset on surface destruction; while on, each ACTION_DOWN asks the camera
     * to autofocus.
     */
    private boolean _activateAutoFocusOnDownEvent;
    private Context _ctx;
    private tiRenderer _renderer;

    public tiSurfaceView(Context ctx,
                         tiCamera dfCamera,
                         Activity activity,
                         tiComponent component) {
        super(ctx);
        _cam = dfCamera;
        _activateAutoFocusOnDownEvent = false;
        _ctx = ctx;
        // The renderer gets this view so it can queue its state changes onto the GL thread;
        // continuous mode calls onDrawFrame every frame, which the renderer needs to drain loads,
        // registrations and camera frames.
        _renderer = new tiRenderer(_ctx, _cam, this, activity, component);
        setRenderer(_renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // These 2 lines below allow to catch keyboard events
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("tiSurfaceView", "ON SURFACE DESTROYED");
        // Queues the renderer's teardown (closing the SDK instance and releasing its managers)
        // before the base class handles the surface loss.
        _renderer.onSurfaceDestroyed();
        super.surfaceDestroyed(holder);

        _cam = null;
        // Reset so onTouchEvent never calls doAutoFocus on the nulled camera. The renderer is
        // kept: the GL thread uses it again when the surface is recreated.
        _activateAutoFocusOnDownEvent = false;
        _ctx = null;
    }

    /**
     * Calls a method by reflection on the given object, with either no
     * parameter or a single int parameter.
     */
    private Object callMethod(Object anObject,
                                   Object[] parameters,
                                   String methodName) throws Exception {
        // With non-null parameters the lookup is always for a single int parameter, e.g. getX with
        // {2} resolves getX(int) and calls it for pointer index 2; with null it resolves the
        // no-argument method. Reflection failures propagate to onTouchEvent's catch.
        Method method;
        if (parameters != null) {
            Class[] parametersClass = new Class[parameters.length];
            for (int itParam = 0; itParam < parameters.length; itParam++) {
                parametersClass[itParam] = parameters[itParam].getClass();
            }
            method = anObject.getClass().getMethod(methodName, int.class);
        } else {
            method = anObject.getClass().getMethod(methodName, null);
        }
        return method.invoke(anObject, parameters);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // The input manager is null before the surface is created and after release, and then no
        // touch reaches the SDK.
        tiInputManager inputManager = null;
        if (_renderer != null) {
            inputManager = _renderer.getInputManager();
        }
        if (inputManager != null) {
            if (inputManager.isTouchScreenAcquired()) {

                int ACTION_POINTER_ID_LOCAL_MASK;
                int ACTION_POINTER_ID_LOCAL_SHIFT;
                int ACTION_LOCAL_MASK;
                int ACTION_POINTER_UP_LOCAL;
                int ACTION_POINTER_DOWN_LOCAL;
                int pointerId;

                int typeTouchEvent;
                float x, y;

                // From this level on, the multi-touch methods and constants are looked up by name
                // at runtime, so the class does not link against them directly.
                if (tiHwSwInfo.getAPIVersion() >= tiHwSwInfo.APIVERSION_5) {
                    try {
                        Object[] pointerIndexArg = {1};
                        int pointerCount = (Integer) callMethod(event,
                                null,
                                "getPointerCount");
                        if (pointerCount >= 1) {
                            ACTION_POINTER_ID_LOCAL_MASK = (Integer) event.getClass().getField("ACTION_POINTER_ID_MASK").get(event);
                            ACTION_POINTER_ID_LOCAL_SHIFT = (Integer) event.getClass().getField("ACTION_POINTER_ID_SHIFT").get(event);
                            ACTION_LOCAL_MASK = (Integer) event.getClass().getField("ACTION_MASK").get(event);
                            // Splits the packed action. Example with ACTION_POINTER_ID_MASK
                            // 0xff00, shift 8 and ACTION_MASK 0xff: action 0x0105 gives pointer
                            // index 1 and action code 5 (ACTION_POINTER_DOWN).
                            int activePointerId =
                                    (action & ACTION_POINTER_ID_LOCAL_MASK) >> ACTION_POINTER_ID_LOCAL_SHIFT;
                            action = action & ACTION_LOCAL_MASK;
                            ACTION_POINTER_UP_LOCAL = (Integer) event.getClass().getField("ACTION_POINTER_UP").get(event);
                            ACTION_POINTER_DOWN_LOCAL = (Integer) event.getClass().getField("ACTION_POINTER_DOWN").get(event);

                            for (int i = 0; i < pointerCount; i++) {
                                pointerIndexArg[0] = i;
                                pointerId = (Integer) callMethod(event,
                                        pointerIndexArg,
                                        "getPointerId");
                                x = (Float) callMethod(event,
                                        pointerIndexArg,
                                        "getX");
                                y = (Float) callMethod(event,
                                        pointerIndexArg,
                                        "getY");
                                // SDK type codes are 0 down, 1 up, 2 move. With several pointers
                                // only the pointer at the packed index gets up or down, the rest
                                // report 2; with one pointer, codes 5 and 6 become 0 and 1, and
                                // other codes (0 down, 1 up, 2 move) pass through.
                                if (pointerCount > 1) {
                                    if (action == ACTION_POINTER_UP_LOCAL &&
                                            i == activePointerId) {
                                        typeTouchEvent = 1;
                                    } else if (action == ACTION_POINTER_DOWN_LOCAL &&
                                            i == activePointerId) {
                                        typeTouchEvent = 0;
                                    } else {
                                        typeTouchEvent = 2;
                                    }
                                } else {
                                    if (action > 4 && action < 7)
                                        typeTouchEvent = action - 5;
                                    else
                                        typeTouchEvent = action;
                                }
                                // Sends the pointer id, not the loop index, so the SDK can follow
                                // each finger across events.
                                tiInterface.getInstance().SDK_instanceInputTouchAddEvent(typeTouchEvent,
                                        pointerId,
                                        x,
                                        y);
                            }
                        }
                    } catch (Exception e) {
                        System.err.println("OnTouchEvent: exception caught: " + e);
                    }
                } else {
                    // Older API levels: the raw action code and coordinates of the single touch
                    // are sent with pointer id 0.
                    tiInterface.getInstance().SDK_instanceInputTouchAddEvent(action, 0, event.getX(), event.getY());
                }
            }
        }

        if (_activateAutoFocusOnDownEvent) {
            // Uses the unmasked action, so only a first finger going down triggers autofocus; a
            // second finger's packed ACTION_POINTER_DOWN does not match.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _cam.doAutoFocus();
                    break;
                default:
                    break;
            }
        }
        // Touches are always consumed, whether or not the SDK received them.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKey(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKey(keyCode, event);
    }

    /**
     * Menu, home, back, power, search and volume keys return false so the platform handles them
     * and the SDK never sees them; every other key goes to the SDK with its repeat count and
     * down/up action and is consumed.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean returnValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                returnValue = false;
                break;
            default: {
                tiInterface.getInstance().SDK_instanceInputKeyboardAddEvent(keyCode,
                        event.getRepeatCount(),
                        event.getAction());
                returnValue = true;
            }
        }
        return returnValue;
    }

    public void load(String dfdName) {
        _renderer.load(dfdName);
    }

    /**
     * Shuts down the renderer's managers directly on the calling thread, not through the GL queue.
     */
    public void release() {
        if (_renderer != null)
            _renderer.release();
    }


    public void activateAutoFocusOnDownEvent(boolean activate) {
        _activateAutoFocusOnDownEvent = activate;
    }

    /**
     * May be called before the surface exists; the entry waits in the renderer until an
     * initialized frame drains it.
     */
    public void pushAppFunctionToRegister(String functionId, Object object, String functionName) {
        _renderer.pushAppFunctionToRegister(functionId, object, functionName);
    }

    public void pauseScenario() {
        Log.i("tiSurfaceView", "pause");
        _renderer.pauseScenario();
    }

    public void playScenario() {
        Log.i("tiSurfaceView", "resume");
        _renderer.playScenario();
    }

    public boolean scenarioIsPaused() {
        return _renderer.scenarioIsPaused();
    }

    @Override
    public void onPause() {
        // Queues the renderer's pause handling (closing the SDK instance and re-arming the
        // scenario load) before the base class pauses the GL thread.
        _renderer.onSurfacePause();
        super.onPause();
    }

}
