/*
 * Runs a tiComponent scenario inside an activity, using a ViewFlipper whose child 0 is the
 * component's frame and child 1 is the inflated help layout. onCreate shows a loading dialog and
 * creates the component and the flipper. Each onStart rebuilds the frame, registers the scenario
 * callbacks, and then loads and plays the scenario packed inside the application file. The
 * callbacks dismiss the loading dialog, switch to the help screen, toggle muting of the music
 * stream, and report the final time to Flurry and ActivityHelper.stopGame. Pause and resume are
 * forwarded to the component, and onStop terminates it, which is why onStart must initialize it
 * again.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.vallarix.volvo.utils.LoadingDialog;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import ti.dfusionmobile.tiComponent;

/**
 * Hosts the tiComponent in an Android Activity
 */
public class MainActivity extends Activity {

    /**
     * Path of the packed scenario, relative to the application's source directory
     */
    private final static String SCENARIO = "/assets/Scenario/project.dpd";
	private final static String LOGTAG = "tiMainActivity";
	/**
	 * Id passed to showDialog by the back key and matched again in onCreateDialog.
	 */
	private final static int DIALOG_EXIT = 1;
    /**
     * The instance of the tiComponent class
     */
    private tiComponent _tiComponent;
    
    /**
     * This frame layout is used as root container for GLSurfaceView
     */
    private FrameLayout _frameLayout;
    
    /**
     * Loading progress dialog
     */
	private LoadingDialog dialogLoading;
	
	/**
	 * Flipper children are kept in order: the game frame at index 0 and the help layout at index
	 * 1, and help() and the return button switch between them by index.
	 */
	private ViewFlipper _viewFlipper; private LinearLayout _layoutHelp;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.e("MainActivity", "onCreate");
		Log.e(LOGTAG, ":::::::::::::: onCreate");
    	super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// The loading dialog stays up until the scenario calls gameReady.
		dialogLoading = new LoadingDialog(this, R.style.CustomDialogTheme);
		dialogLoading.show();
    	// Until mute() turns sound off, showing help mutes the music.
    	soundOn=true;
    	_tiComponent = new tiComponent(this);
    	_viewFlipper = new ViewFlipper(this);

    }
        
	/**
	 * isSoundMute mirrors the last value given to muteSound, and soundOn records whether the user
	 * left sound on through mute(); help and the return button use both so help silences music
	 * only when the user hasn't.
	 */
	private boolean isSoundMute;
	private boolean soundOn;
	
    /**
     * Binds the component to a fresh frame, but registers no callbacks and does not add the frame
     * to the flipper.
     */
    public void initComponent(){
    	_frameLayout = new FrameLayout(this);	                            
    	_tiComponent.initialize(_frameLayout);
    	_tiComponent.activateAutoFocusOnDownEvent(true);
		Log.e("MainActivity", "initComp");
    	
    }
    
    /**
     * Called by the scenario through the "gameReady" callback; it answers with "hasPlayed" and
     * then "startGame", passing the same arguments back.
     */
    public void gameReady(String[] args) {
		Log.e("MainActivity", "gameReady");
		if (dialogLoading != null)
			dialogLoading.dismiss();
		FlurryAgent.onEvent("startGame");
		_tiComponent.enqueueCommand("hasPlayed", args);
		_tiComponent.enqueueCommand("startGame", args);
	}
    
    public void help(String[] args) {
	    		
		Log.e("MainActivity", "sending test message now");
		Log.e("MainActivity", "sending test message now");
		Log.e("MainActivity", "sending test message now");
		// Posts the flipper change and the mute to the UI thread, whatever thread the component
		// calls from.
		MainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Log.e("MainActivity", "isSoundMute = " + isSoundMute);
				Log.e("MainActivity", "soundOn = " + soundOn);
				Log.e("MainActivity", "display Help screen now");
				Log.e("MainActivity", "display Help screen now");
				Log.e("MainActivity", "display Help screen now");
				_viewFlipper.setDisplayedChild(1);
				//mute Sound
				if(soundOn){
	  			   // With soundOn true and isSoundMute false, this flips isSoundMute to true and
	  			   // mutes music while help is shown.
	  			   isSoundMute= (isSoundMute == false);
	  			   muteSound(isSoundMute);
				}
			}
		});
    }
    
    public void mute(String[] args) {
		Log.e("MainActivity", "::::::::: mute");			
		// Toggles the mute. From unmuted, isSoundMute becomes true and soundOn false, so later
		// help calls leave the sound alone.
		isSoundMute = (isSoundMute == false);
		muteSound(isSoundMute);
		soundOn=!isSoundMute;
		
		Log.e("MainActivity", "isSoundMute = " + isSoundMute);
		Log.e("MainActivity", "soundOn = " +soundOn);	
		
			
	}

    
    
    @Override
    public void onStart() {
    	Log.i("MainActivity", "onStart");

    	// After a stop, a new frame replaces the one holding the released views at flipper index 0.
    	int shown = _viewFlipper.getDisplayedChild();
    	_viewFlipper.removeView(_frameLayout);
    	_frameLayout = new FrameLayout(this);	                            
    	_tiComponent.initialize(_frameLayout);
    	_tiComponent.activateAutoFocusOnDownEvent(true);    	
    	// The third argument names the method on this activity to call, so these public methods
    	// must keep their names.
    	_tiComponent.registerCommunicationCallback("gameReady", this, "gameReady");
    	_tiComponent.registerCommunicationCallback("help", this, "help");
    	_tiComponent.registerCommunicationCallback("mute", this, "mute");		
    	_tiComponent.registerCommunicationCallback("saveTime", this, "saveTime");		

    	// Inserting at 0 keeps help at index 1 on every restart, and setDisplayedChild then
    	// restores the screen that was visible before the stop.
    	_viewFlipper.addView(_frameLayout, 0);
    	_viewFlipper.setDisplayedChild(shown);
    	
        // Help is inflated and wired only once, because the flipper keeps it across stops.
        if (_layoutHelp == null){
	    	LayoutInflater layoutInflater =
	                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	        _layoutHelp = (LinearLayout) layoutInflater.inflate(R.layout.help, null);
			_viewFlipper.addView(_layoutHelp);        
			initHelpView();
        }

		setContentView(_viewFlipper);    	
        super.onStart();
        PackageManager packMgmr = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo;
    	try {
             // An exception for the app's own package becomes a RuntimeException, which aborts the
             // start.
             appInfo = packMgmr.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
               throw new RuntimeException("Unable to locate assets, aborting...");
        }
        // The scenario is read from inside the installed package, at
        // "<sourceDir>/assets/Scenario/project.dpd".
        String dpdfile = appInfo.sourceDir
                            + SCENARIO;

        // load the packed scenario
        _tiComponent.loadScenario(dpdfile);
        _tiComponent.playScenario(); 
        FlurryAgent.setLogEnabled(true);     
        FlurryAgent.setLogEvents(true);    
		// Opens the Flurry session that onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    private void initHelpView(){
        ImageButton returnButton = (ImageButton)_layoutHelp.findViewById(R.id.button_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("MainActivity", "sending test message now");
				// Returns to the game screen, tells the scenario "backToGame", and undoes the mute
				// applied by help. isSoundMute and soundOn are both true only when help did the
				// muting, because mute() clears soundOn whenever it mutes.
				_viewFlipper.setDisplayedChild(0);
				Log.e("MainActivity", "user returned to Game, call backToGame now");
				Log.e("MainActivity", "user returned to Game, call backToGame now");
				Log.e("MainActivity", "user returned to Game, call backToGame now");
				if (_tiComponent != null)
					_tiComponent.enqueueCommand("backToGame", new String[] {});
				//unmute Sound
				 Log.e("MainActivity", "isSoundMute = " + isSoundMute);
				 Log.e("MainActivity", "soundOn = " +soundOn);	
				if(isSoundMute && soundOn){
	  			   isSoundMute= (isSoundMute == false);
	  			   muteSound(isSoundMute);
	  			   soundOn = !isSoundMute;
				}
			}
		});
    }
    
    /**
     * Same path resolution as onStart, but loads without playing.
     */
    public void loadScenario() {
        PackageManager packMgmr = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo;
    	try {
             appInfo = packMgmr.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
               throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String dpdfile = appInfo.sourceDir
                            + SCENARIO;
        // load the packed scenario
        _tiComponent.loadScenario(dpdfile);
    }
    
    /**
     * Calls when Activity resumes.
     */
    public void onResume(){
    	Log.i(LOGTAG, "onResume");
    	super.onResume();
    	// The component resumes before the scenario plays; onPause does the reverse, pausing the
    	// scenario and then the component.
    	_tiComponent.onResume();   
        _tiComponent.playScenario();
   }

    /**
     * Calls when Activity pauses.
     */
   public void onPause(){
    	Log.i(LOGTAG, "onPause");
    	super.onPause();
    	_tiComponent.pauseScenario();    	
    	_tiComponent.onPause();
   }

   /**
    * Calls when Activity stops.
    */
   public void onStop(){
    	Log.i(LOGTAG, "onStop");
        	super.onStop();
        	// Terminating here is what forces onStart to build a new frame and initialize the
        	// component again.
        	_tiComponent.terminate();
        	FlurryAgent.onEndSession(this);
   }

   public void onDestroy(){
	   // Unmutes the music stream so it is not left muted for the rest of the system after this
	   // activity ends.
	   muteSound(false);
	   Log.i(LOGTAG, "onDestroy");
	   super.onDestroy();
	   _frameLayout = null;
	   _tiComponent = null;
   }

   
   public void saveTime(String[] args){
  		
		Log.e("MainActivity","saveTime");
		Log.e("MainActivity","saveTime");
		Log.e("MainActivity","saveTime");
		// Needs three integer strings. Fewer throws ArrayIndexOutOfBoundsException, and
		// non-numeric text throws NumberFormatException.
		int _scoreTime1 = Integer.parseInt(args[0]);
		int _scoreTime2 = Integer.parseInt(args[1]);
		int _scoreTime3 = Integer.parseInt(args[2]);
		String saveTime;
		NumberFormat formatter = new DecimalFormat("00");
		// The third value is divided by ten and formatted with "00" rounding, so {"1","5","37"}
		// gives "01:05:04".
		saveTime = formatter.format(_scoreTime1)+ ":"+ formatter.format(_scoreTime2)+":"+formatter.format(_scoreTime3/10.0);
		Log.e("MainActivity",_scoreTime1+":"+_scoreTime2+":"+_scoreTime3);
		Log.e("MainActivity",_scoreTime1+":"+_scoreTime2+":"+_scoreTime3);
		Log.e("MainActivity",_scoreTime1+":"+_scoreTime2+":"+_scoreTime3);
		FlurryAgent.onEvent("gameEnded");
		// Flurry receives the raw strings, while stopGame receives the formatted time.
		Map<String,String> params = new HashMap<String,String>();
		params.put("time1", args[0]);
		params.put("time2", args[1]);
		params.put("time3", args[2]);
		FlurryAgent.onEvent("saveTime",params );
		ActivityHelper.stopGame(this, saveTime);

   }
   
   public void  startGame(){
	   Log.e("MainActivity","startGame");
	   Log.e("MainActivity","startGame");
	   String[] args = new String[3];
	   FlurryAgent.onEvent("startGame");
	   // Sends a three-element array whose entries are all null.
	   _tiComponent.enqueueCommand("startGame", args);
   } 

	//Custom Exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back asks for confirmation instead of closing. Other keys return false without
			// calling super.
			showDialog(DIALOG_EXIT);

			return true;

		}
		return false;
	}
	private void muteSound(boolean value) {
		// Mute the music stream
		AudioManager aManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		aManager.setStreamMute(AudioManager.STREAM_MUSIC, value);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built on first use and reused by later showDialog calls; "Yes"
		// finishes the activity with a fade.
		switch(id) {
	    case DIALOG_EXIT:
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Really want to quit?")
	           .setCancelable(true)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	    MainActivity.this.finish();
	        	    
	    		    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	        	    

	        }
	    })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	                 
	           }
	    });
	    return builder.create();
	    
	    default:
	        return null;
		}
	}

}
