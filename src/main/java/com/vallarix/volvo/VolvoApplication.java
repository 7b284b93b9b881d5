package com.vallarix.volvo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import ti.dfusionmobile.tiComponent;

/**
 * One Application instance per process holds the tiComponent and its FrameLayout, so every
 * activity shares the same component.
 */
public class VolvoApplication extends Application {
	public static final String TAG = "VolvoApplication";

	//Reference to tiComponent & FrameLayout
	private tiComponent _tiComponent;
	private FrameLayout _frameLayout;
	
	//checks if should display play again on thank you screen - not in settings 
	private boolean hasPlayedGame = true;
	
	
	
	//methods
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "[onCreate]");
	}
	
	/** -------------------------------------------------------------------------------------
	 * set/get _tiComponent, _frameLayout for access in other activities  */
	public void setTiComponent(tiComponent tiComponent) {
		_tiComponent = tiComponent;
	}
	public tiComponent getTiComponent() {
		return _tiComponent;
	}
	public void setFrameLayout(FrameLayout frameLayout) {
		_frameLayout = frameLayout;
	}
	public FrameLayout getFrameLayout() {
		return _frameLayout;
	}

	/**-------------------------------------------------------------------------------------
	 * tiComponent init method */
	public void init_tiComponent(){
		Log.e(TAG, "[init_tiComponent]");
		
		//do stuff only if the tiComponent has been saved already and is not yet initialized
		if(_tiComponent != null && !_tiComponent.isInitialized()) {
			Log.e(TAG, "[init_tiComponent] _tiComponent != null");
			// Looper.prepare() throws if the current thread already has a Looper. This block must
			// run on a thread without one, and only once per thread.
			Looper.prepare();	
			
			//ti initialize				
			_tiComponent.initialize(_frameLayout);
			
			/** Finds the full path for scenario Set up the callback scenario and load the scenario */		
			PackageManager packMgmr = getApplicationContext().getPackageManager();
			ApplicationInfo appInfo = null;
			try{
				// The app's own package is always installed, so a lookup failure aborts with a
				// RuntimeException rather than continuing without a path.
				appInfo = packMgmr.getApplicationInfo(getPackageName(), 0);
			}catch(PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			// sourceDir is the installed APK's path. For example "/data/app/pkg.apk" becomes
			// "/data/app/pkg.apk/assets/Scenario/project.dpd".
			String dpdfile = appInfo.sourceDir + "/assets/Scenario/project.dpd";
			Log.e("MainActivity", "_tiComponent.isInitialized() = "+_tiComponent.isInitialized());
			
			// The scenario is loaded before it is played.
			_tiComponent.loadScenario(dpdfile);
			_tiComponent.playScenario();
		}
	}
	
	/**-------------------------------------------------------------------------------------
	 * tiComponent termination; stops & destroys the tiComponent */
	public void terminateTiComponent(){

		// Does nothing if no component was stored. The reference is kept after terminate.
		if(_tiComponent != null) {
			_tiComponent.terminate();
		}
	}
	
	public void setHasPlayedGame(boolean hasPlayedGame) {
		/**
		 * always set to true, whatever is passed
		 */
		this.hasPlayedGame = true;
	}
	public boolean isHasPlayedGame() {
		return hasPlayedGame;
	}
	
}
