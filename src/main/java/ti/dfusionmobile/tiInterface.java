/*
 * Process-wide singleton that binds the native tiAndroidAR2 library and exposes it through SDK_
 * methods. Creating the singleton loads the library once, probes every native method, then
 * performs the real global initialization. Each public wrapper forwards its arguments with 0 as
 * the leading int. Open, close, isOpened and a few input and download wrappers are synchronized on
 * the singleton, so they serialize with one another but not with the unsynchronized wrappers.
 * finalize closes an open instance before global terminate.
 */
package ti.dfusionmobile;

import android.util.Log;

public class tiInterface
{
    /*********************/
    /* Singleton pattern */
    private static tiInterface _instance = null;
    /**
     * Synchronized so two threads cannot both see null and build two instances. The first call
     * runs the constructor, which loads the library and initializes it, so that call can be slow.
     */
    public static synchronized tiInterface getInstance()
    { 
       if (_instance == null)
          _instance = new tiInterface();             
       return _instance; 
    }
    /**
     * Never creates the instance. It becomes true only after getInstance has returned once,
     * because _instance is assigned after the constructor finishes. It does not say whether the
     * library loaded.
     */
    public static boolean isReady() 
    { 
	   return (_instance != null); 
	}
    private tiInterface()
    { 
    	// The static flag stays false after a failed load, so a later construction would try
    	// loading again.
    	if(!_libraryLoaded)
    	{
    		loadLibrary();
    	}
    
    	// bOk is both the leading argument of every probe call below and the success flag for the
    	// log message.
    	int bOk = 1;
    	Log.i(LOGTAG, "Checking interface integrity");
    	try
    	{	   
    		// Probe pass that calls each native method once with placeholder arguments, passing 1
    		// where the wrappers pass 0. Global terminate is called here before the real global
    		// initialization further down.
    		JNIglobalInitialize(bOk);           	       
		    JNIglobalTerminate(bOk);         
		    JNIinstanceGetVersion(bOk);
		    JNIinstanceOpen(bOk);
		    JNIinstanceClose(bOk);
		    JNIinstanceIsOpened(bOk);
		    JNIinstanceLoad(bOk, "null", "null");      
	        JNIinstanceSetCustomUserAppDataDirectory(bOk, "");
		    JNIinstanceRenderingResize(bOk, 0, 0);
		    JNIinstanceRenderingRender(bOk);
		    JNIinstanceNotifyScreenOrientation(bOk, 0);
		    JNIinstanceVideocapturePushNewFrame(bOk, null);
		    JNIinstanceRegisterSoundManager(bOk, null, "");
		    JNIinstanceRegisterLicenseNotification(bOk, null, "", "");
		    JNIinstanceRegisterInputManager(bOk, null, "null");
		    JNIinstanceInputKeyboardAddEvent(bOk , 1, 1, 1);		    
		    JNIinstanceInputTouchAddEvent(bOk , 0, 0, 0, 0); 
		    JNIinstanceInputLocationAddEvent(bOk , 0, 0, 0, 0, 0, 0, 0, 0);
		    JNIinstanceInputAccelAddEvent(bOk , 1, 0, 0);
		    JNIinstanceInputCompassAddEvent(bOk , 1, 0, 0);
		    JNIinstanceEnqueueCommand(bOk, "null", null);
		    JNIinstanceRegisterAppFunction(bOk, "null", null, "null");
		    
		    JNIinstanceRegisterDownloadManager(bOk, null, "null");
		    JNIinstanceSendDataToDownloadManager(bOk, 0, null, 0);
		    JNIinstanceNotifyStartedDownload(bOk, 0, 0);
		    JNIinstanceNotifyProgressDownload(bOk, 0, 0);
		    JNIinstanceNotifyFailedDownload(bOk, 0, 0);
		    JNIinstanceNotifyFinishedDownload(bOk, 0, 0);
		    JNIinstanceNotifyCanceledDownload(bOk, 0, 0);
    	}
    	catch(Exception e)
    	{
    		// Only Exception is caught here. A thrown Error, such as UnsatisfiedLinkError when the
    		// library is missing, leaves the constructor and no instance is stored.
    		bOk = 0;
    		Log.e(LOGTAG, "ERROR: AndroidAR2 SDK JNI tiInterface is broken.");
    	}
    	if(bOk != 0)
    	{
    		Log.i(LOGTAG, "Checking interface integrity: success");
    	}      
     
    	Log.i(LOGTAG, "Global Initialization");      
    	try
    	{
    		// The real global initialization passes 0. Its boolean result is ignored: bOk becomes
    		// 1 whenever the call returns without throwing, even if the probe pass above failed.
    		JNIglobalInitialize(0);
    		bOk = 1;
    	}
    	catch(Exception e)
        {
    		bOk = 0;
        	Log.e(LOGTAG, "WARNING: Exception");
        }  
        if(bOk != 0)
        {
        	Log.i(LOGTAG, "Global Initialization: success");
        }
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
    	// Without the library every native call would throw, so finalization does nothing in that
    	// case.
    	if(!_libraryLoaded) return;
		int bOk;  
				
		try
		{	       
	        Log.i(LOGTAG, "AndroidAR2 tiInterface finalization");
	        // The open instance is closed before global terminate, matching the reverse of the
	        // setup order.
	        if(JNIinstanceIsOpened(0))
	        {
			    JNIinstanceClose(0);
	        }       
	        Log.i(LOGTAG, "Call global terminate");      
        	JNIglobalTerminate(0);
        	bOk = 1;
		}
		catch (Exception e) 
		{
			bOk = 0;
			Log.e(LOGTAG, "WARNING: Exception");
		}
		if(bOk != 0)
		{
			Log.i(LOGTAG, "AndroidAR2 tiInterface finalization: success");
		}
		// Reached on both paths, because the exception from the native calls is caught above.
		super.finalize();
    }  
  
    /***************************************/
    /* interface java to native                   */
    public String SDK_instanceGetVersion()
    {
    	// Every SDK_ wrapper passes 0 as the leading argument, unlike the probe pass in the
    	// constructor.
    	return JNIinstanceGetVersion(0);
    }
    /**
     * Open, close and isOpened share the singleton's monitor, so a state check cannot interleave
     * with an open or close from another thread.
     */
    public synchronized boolean SDK_instanceOpen()
    {
    	return JNIinstanceOpen(0);
    }
    public synchronized void SDK_instanceClose()
    {
    	JNIinstanceClose(0);
    }
    public synchronized boolean SDK_instanceIsOpened()
    {
    	return JNIinstanceIsOpened(0);
    }
    /**
     * The path and the file name go to native code as separate strings, the way the probe passes
     * "null" for each.
     */
    public boolean SDK_instanceLoad(String strPath, String strFile)
    {
    	return JNIinstanceLoad(0, strPath, strFile);
    }
    public void SDK_instanceSetCustomUserAppDataDirectory(String strDirectory)
    {
    	JNIinstanceSetCustomUserAppDataDirectory(0, strDirectory);
    }
    public void SDK_instanceRenderingResize(int nWidth, int nHeight)
    {
    	JNIinstanceRenderingResize(0, nWidth, nHeight);
    }
    public void SDK_instanceRenderingRender()
    {
    	JNIinstanceRenderingRender(0);
    }
    public void SDK_instanceNotifyScreenOrientation(int nRotation)
    {
    	JNIinstanceNotifyScreenOrientation(0, nRotation);    	
    }
    public void SDK_instanceVideocapturePushNewFrame(byte[] abCameraBuffer)
    {
    	JNIinstanceVideocapturePushNewFrame(0, abCameraBuffer);    	
    }
   

    public void SDK_instanceRegisterSoundManager(Object object, String strStartMethodName)
    {
    	JNIinstanceRegisterSoundManager(0, object, strStartMethodName);
	}
   public boolean SDK_instanceRegisterLicenseNotification(Object object, String strStartMethodName,String strStopMethodName)
    {
    	return JNIinstanceRegisterLicenseNotification(0, object, strStartMethodName, strStopMethodName);
	}
    public void SDK_instanceRegisterInputManager(Object object, String strMethodName)
    {
    	JNIinstanceRegisterInputManager(0, object, strMethodName);
	}
    
    public void SDK_instanceInputKeyboardAddEvent(int nKeyCode, int nState, int nPressedTime)
    {
    	JNIinstanceInputKeyboardAddEvent(0, nKeyCode, nState, nPressedTime);    	
    }
    /**
     * Synchronized, unlike the keyboard, location and sensor wrappers, so concurrent touch events
     * enter native code one at a time.
     */
    public synchronized void SDK_instanceInputTouchAddEvent(int nIndex, int nState, float fX, float fY)
    {
    	JNIinstanceInputTouchAddEvent(0, nIndex, nState, fX, fY);    	
    }
    public void SDK_instanceInputLocationAddEvent(double dTimeStamp, float fSpeed, float fAngle, float fLatitude, float fLongitude, float  fAltitude, float fHError, float fVError)
    {
    	JNIinstanceInputLocationAddEvent(0, dTimeStamp, fSpeed, fAngle, fLatitude, fLongitude, fAltitude, fHError, fVError);    	
    }
    public void SDK_instanceInputAccellAddEvent(float fX, float fY, float fZ)
    {
    	JNIinstanceInputAccelAddEvent(0, fX, fY, fZ);
    }
    public void SDK_instanceInputCompassAddEvent(float fAzimut, float fPlanTilt, float fVerticalTilt)
    {
    	JNIinstanceInputCompassAddEvent(0, fAzimut, fPlanTilt, fVerticalTilt);
    }
    
    /**
     * The String array is accepted by the native Object[] parameter because Java arrays are
     * covariant.
     */
    public boolean SDK_instanceEnqueueCommand(String callLabelFromDFusionScenario, String [] args)
    {
    	return JNIinstanceEnqueueCommand(0, callLabelFromDFusionScenario, args);
    }
    
    public boolean SDK_instanceRegisterAppFunction(String callLabelFromDFusionScenario, Object object, String callBackMethod)
    {
    	return JNIinstanceRegisterAppFunction(0, callLabelFromDFusionScenario, object, callBackMethod);
    }
    
    public void SDK_instanceRegisterDownloadManager(Object object, String strMethodName)
    {
    	JNIinstanceRegisterDownloadManager(0, object, strMethodName);
    }
    /**
     * len is passed separately from abData, so a caller can send only the first len bytes of a
     * larger buffer.
     */
    public synchronized void SDK_instanceSendDataToDownloadManager(int nHandle, byte[] abData, int len)
    {
    	JNIinstanceSendDataToDownloadManager(0, nHandle, abData, len);
    }
    public void SDK_instanceNotifyStartedDownload(int nHandle, int contentLength)
    {
    	JNIinstanceNotifyStartedDownload(0, nHandle, contentLength);
    }
    public synchronized void SDK_instanceNotifyProgressDownload(int nHandle, int totalReceived)
    {
    	JNIinstanceNotifyProgressDownload(0, nHandle, totalReceived);
    }
    public void SDK_instanceNotifyFailedDownload(int nHandle, int totalReceived)
    {
    	JNIinstanceNotifyFailedDownload(0, nHandle, totalReceived);
    }
    public void SDK_instanceNotifyFinishedDownload(int nHandle, int totalReceived)
    {
    	JNIinstanceNotifyFinishedDownload(0, nHandle, totalReceived);
    }
    public void SDK_instanceNotifyCanceledDownload(int nHandle, int totalReceived)
    {
    	JNIinstanceNotifyCanceledDownload(0, nHandle, totalReceived);
    }
    
    /************************************/
    /* Native methods                   */
    private native boolean JNIglobalInitialize(int n);
    /**
     * Native bodies are bound from tiAndroidAR2. Calling any of these methods before the library
     * loads throws UnsatisfiedLinkError.
     */
    private native void JNIglobalTerminate(int n);
    private native String JNIinstanceGetVersion(int n);
    private native boolean JNIinstanceOpen(int n);
    private native void JNIinstanceClose(int n);
    private native boolean JNIinstanceIsOpened(int n);
    private native boolean JNIinstanceLoad(int n, String strPath, String strFile);
    private native void    JNIinstanceSetCustomUserAppDataDirectory(int n, String strDirectory);
    private native void JNIinstanceRenderingResize(int n, int nWidth, int nHeight);
    private native void JNIinstanceRenderingRender(int n);
    private native void JNIinstanceNotifyScreenOrientation(int n, int nRotation);   
    private native void JNIinstanceVideocapturePushNewFrame(int n, byte[] abCameraBuffer);
    private native void JNIinstanceRegisterSoundManager(int n, Object object, String strStartMethodName);
    private native boolean JNIinstanceRegisterLicenseNotification(int n, Object object, String strStartMethodName,String strStopMethodName);
    private native void JNIinstanceRegisterInputManager(int n, Object object, String strMethodName);
    private native void JNIinstanceInputKeyboardAddEvent(int n ,int nKeyCode, int nState, int nPressedTime);
    private native void JNIinstanceInputTouchAddEvent(int n , int nIndex, int nState, float fX, float fY);
    private native void JNIinstanceInputLocationAddEvent(int n ,double dTimeStamp, float fSpeed, float fAngle, float fLatitude, float fLongitude, float  fAltitude, float fHError, float fVError);
    private native void JNIinstanceInputAccelAddEvent(int n , float fX, float fY, float fZ);
    private native void JNIinstanceInputCompassAddEvent(int n , float fAzimut, float fPlanTilt, float fVerticalTilt);
    /**
     * Declared as Object[], which is why SDK_instanceEnqueueCommand can pass its String[]
     * unchanged.
     */
    private native boolean JNIinstanceEnqueueCommand(int n, String callLabelFromDFusionScenario, Object[] args);
    private native boolean JNIinstanceRegisterAppFunction(int n, String FunctionLabelFromDFusionScenario, Object FunctionCallObject, String callFuntionEntryPoint);
    private native void JNIinstanceRegisterDownloadManager(int n, Object object, String strMethodName);
    private native void JNIinstanceSendDataToDownloadManager(int n, int nHandle, byte[] abData, int len);
    private native void JNIinstanceNotifyStartedDownload(int n, int nHandle, int contentLength);
    private native void JNIinstanceNotifyProgressDownload(int n, int nHandle, int received);
    private native void JNIinstanceNotifyFailedDownload(int n, int nHandle, int resultCode);
    private native void JNIinstanceNotifyFinishedDownload(int n, int nHandle, int resultCode);
    private native void JNIinstanceNotifyCanceledDownload(int n, int nHandle, int resultCode);  
    
    /********************/
    /* Lib loader check */
    private static void loadLibrary()
    {
    	// isLibOK exists only to choose the success log line below. _libraryLoaded is the flag the
    	// rest of the class reads.
    	boolean isLibOK = false;
    	try
    	{
    		Log.i("tiInterface", "Trying to load libtiAndroidAR2.so");	
    		// On Android the name "tiAndroidAR2" maps to libtiAndroidAR2.so. A failed load is only
    		// logged here and does not stop the constructor from continuing.
    		System.loadLibrary("tiAndroidAR2");
    		isLibOK = true;			
    		_libraryLoaded = true;
    	}
    	catch (UnsatisfiedLinkError e)
    	{
    		Log.e("tiInterface", "WARNING: Could not load libtiAndroidAR2.so: " + e);
    	}
    
    	if(isLibOK)
    	{
    		Log.i("tiInterface", "Loaded : libtiAndroidAR2.so");
    	}
    }
    
    /***********************************/
    /* Variables */
    private static final String LOGTAG = tiInterface.class.getName();
    /**
     * Set only by loadLibrary after a successful load. The constructor reads it to skip reloading,
     * and finalize reads it to avoid native calls.
     */
    private static boolean _libraryLoaded = false;
}
