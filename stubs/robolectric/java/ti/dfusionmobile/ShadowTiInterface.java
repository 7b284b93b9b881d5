/*
 * Under Robolectric, each @Implementation method runs in place of the tiInterface native method
 * with the same signature, and tests read the public fields to see what the app passed in. Most
 * methods act only when n is 0 and otherwise just return. Two of the registrations store an object
 * and a method name that are later called by reflection: callAppFunction calls the app functions,
 * and JNIinstanceLoad calls the licence target. Input events and download notices are appended as
 * space-separated strings in the order of the calls, and the bytes of each data call are added to
 * the end of downloadedData.
 */
package ti.dfusionmobile;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native AR engine (libtiAndroidAR2), which is not part of this project. It
 * takes the place of tiInterface's native methods under Robolectric: it keeps whether the
 * instance is open, records what the app hands it, refuses every licence, and calls the app's
 * registered functions as the scenario would. Calls with n = 1 are the integrity check: they are
 * answered and change nothing. Nothing is rendered or tracked.
 */
@Implements(tiInterface.class)
public class ShadowTiInterface {

	public boolean opened;
	public Object soundManager;
	public Object inputManager;
	public Object downloadManager;
	public Object licenceTarget;
	public String licenceMethod;
	public final Map<String, Object[]> appFunctions = new HashMap<String, Object[]>();
	public final List<String> commands = new ArrayList<String>();
	public final List<String[]> commandArgs = new ArrayList<String[]>();
	public final List<String> loads = new ArrayList<String>();
	public final List<Integer> orientations = new ArrayList<Integer>();
	public final List<Integer> frameSizes = new ArrayList<Integer>();
	public int renders;
	public final List<String> inputs = new ArrayList<String>();
	public final List<String> downloadNotices = new ArrayList<String>();
	public final ByteArrayOutputStream downloadedData = new ByteArrayOutputStream();
	public String userAppDataDirectory;
	/** Runs inside each load, for a test that calls the app while the engine is loading. */
	public Runnable duringLoad;

	/** Calls the app function registered under label with args, as the scenario does. */
	public Object callAppFunction(String label, String... args) throws Exception {
		Object[] function = appFunctions.get(label);
		Method method = function[0].getClass().getMethod((String) function[1], String[].class);
		return method.invoke(function[0], (Object) args);
	}

	@Implementation
	protected boolean JNIglobalInitialize(int n) {
		return true;
	}

	@Implementation
	protected void JNIglobalTerminate(int n) {
	}

	@Implementation
	protected String JNIinstanceGetVersion(int n) {
		return "engine stand-in 1.0";
	}

	@Implementation
	protected boolean JNIinstanceOpen(int n) {
		if (n == 0) {
			opened = true;
		}
		return true;
	}

	@Implementation
	protected void JNIinstanceClose(int n) {
		if (n == 0) {
			opened = false;
		}
	}

	@Implementation
	protected boolean JNIinstanceIsOpened(int n) {
		return opened;
	}

	/**
	 * No licence covers any package: the registered licence-notice method is told so, as the
	 * engine does, and nothing is loaded.
	 */
	@Implementation
	protected boolean JNIinstanceLoad(int n, String strPath, String strFile) throws Exception {
		if (n != 0) {
			return false;
		}
		loads.add(strPath + " " + strFile);
		if (duringLoad != null) {
			duringLoad.run();
		}
		if (licenceTarget != null) {
			licenceTarget.getClass().getMethod(licenceMethod, String.class)
					.invoke(licenceTarget, "no licence covers the package " + strPath);
		}
		return false;
	}

	@Implementation
	protected void JNIinstanceSetCustomUserAppDataDirectory(int n, String strDirectory) {
		if (n == 0) {
			userAppDataDirectory = strDirectory;
		}
	}

	@Implementation
	protected void JNIinstanceRenderingResize(int n, int nWidth, int nHeight) {
	}

	@Implementation
	protected void JNIinstanceRenderingRender(int n) {
		if (n == 0) {
			renders++;
		}
	}

	@Implementation
	protected void JNIinstanceNotifyScreenOrientation(int n, int nRotation) {
		if (n == 0) {
			orientations.add(nRotation);
		}
	}

	@Implementation
	protected void JNIinstanceVideocapturePushNewFrame(int n, byte[] abCameraBuffer) {
		if (n == 0) {
			frameSizes.add(abCameraBuffer.length);
		}
	}

	@Implementation
	protected void JNIinstanceRegisterSoundManager(int n, Object object, String strStartMethodName) {
		if (n == 0) {
			soundManager = object;
		}
	}

	/** The renderer hands the target's class name, then the method to call. */
	@Implementation
	protected boolean JNIinstanceRegisterLicenseNotification(int n, Object object, String strStartMethodName, String strStopMethodName) {
		if (n == 0) {
			licenceTarget = object;
			licenceMethod = strStopMethodName;
		}
		return true;
	}

	@Implementation
	protected void JNIinstanceRegisterInputManager(int n, Object object, String strMethodName) {
		if (n == 0) {
			inputManager = object;
		}
	}

	@Implementation
	protected void JNIinstanceInputKeyboardAddEvent(int n, int nKeyCode, int nState, int nPressedTime) {
		if (n == 0) {
			inputs.add("key " + nKeyCode + " " + nState + " " + nPressedTime);
		}
	}

	@Implementation
	protected void JNIinstanceInputTouchAddEvent(int n, int nIndex, int nState, float fX, float fY) {
		if (n == 0) {
			inputs.add("touch " + nIndex + " " + nState + " " + fX + " " + fY);
		}
	}

	@Implementation
	protected void JNIinstanceInputLocationAddEvent(int n, double dTimeStamp, float fSpeed, float fAngle, float fLatitude, float fLongitude, float fAltitude, float fHError, float fVError) {
		if (n == 0) {
			inputs.add("location " + dTimeStamp + " " + fSpeed + " " + fAngle + " " + fLatitude + " " + fLongitude + " "
					+ fAltitude + " " + fHError + " " + fVError);
		}
	}

	@Implementation
	protected void JNIinstanceInputAccelAddEvent(int n, float fX, float fY, float fZ) {
		if (n == 0) {
			inputs.add("accel " + fX + " " + fY + " " + fZ);
		}
	}

	@Implementation
	protected void JNIinstanceInputCompassAddEvent(int n, float fAzimut, float fPlanTilt, float fVerticalTilt) {
		if (n == 0) {
			inputs.add("compass " + fAzimut + " " + fPlanTilt + " " + fVerticalTilt);
		}
	}

	@Implementation
	protected boolean JNIinstanceEnqueueCommand(int n, String callLabelFromDFusionScenario, Object[] args) {
		if (n == 0) {
			commands.add(callLabelFromDFusionScenario);
			commandArgs.add((String[]) args);
		}
		return true;
	}

	@Implementation
	protected boolean JNIinstanceRegisterAppFunction(int n, String FunctionLabelFromDFusionScenario, Object FunctionCallObject, String callFuntionEntryPoint) {
		if (n == 0) {
			appFunctions.put(FunctionLabelFromDFusionScenario, new Object[] { FunctionCallObject, callFuntionEntryPoint });
		}
		return true;
	}

	@Implementation
	protected void JNIinstanceRegisterDownloadManager(int n, Object object, String strMethodName) {
		if (n == 0) {
			downloadManager = object;
		}
	}

	@Implementation
	protected void JNIinstanceSendDataToDownloadManager(int n, int nHandle, byte[] abData, int len) {
		if (n == 0) {
			downloadNotices.add("data " + nHandle + " " + len);
			downloadedData.write(abData, 0, len);
		}
	}

	@Implementation
	protected void JNIinstanceNotifyStartedDownload(int n, int nHandle, int contentLength) {
		if (n == 0) {
			downloadNotices.add("started " + nHandle + " " + contentLength);
		}
	}

	@Implementation
	protected void JNIinstanceNotifyProgressDownload(int n, int nHandle, int received) {
		if (n == 0) {
			downloadNotices.add("progress " + nHandle + " " + received);
		}
	}

	@Implementation
	protected void JNIinstanceNotifyFailedDownload(int n, int nHandle, int resultCode) {
		if (n == 0) {
			downloadNotices.add("failed " + nHandle + " " + resultCode);
		}
	}

	@Implementation
	protected void JNIinstanceNotifyFinishedDownload(int n, int nHandle, int resultCode) {
		if (n == 0) {
			downloadNotices.add("finished " + nHandle + " " + resultCode);
		}
	}

	@Implementation
	protected void JNIinstanceNotifyCanceledDownload(int n, int nHandle, int resultCode) {
		if (n == 0) {
			downloadNotices.add("cancelled " + nHandle + " " + resultCode);
		}
	}
}
