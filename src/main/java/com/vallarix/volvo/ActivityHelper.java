/*
 * Static helpers that activities call to open the help and game screens for a result, to hand a
 * score back to their caller and close, and to read or set the stored has-played flag through
 * AppSettings.
 */
package com.vallarix.volvo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vallarix.volvo.utils.Constants;

public class ActivityHelper {
	
	boolean played;
	
	public static void stopGame(Activity theActivity, String theScore) {
		// The result is set before finish() so that the caller's onActivityResult gets RESULT_OK
		// with the time under the SCORE key.
		Intent intentForReturn = new Intent();
		intentForReturn.putExtra(Constants.ResultAttribute.SCORE, theScore);
		theActivity.setResult(Activity.RESULT_OK, intentForReturn);
		theActivity.finish();
	}
	
	public static void openHelp(Activity theActivity) {
		Intent intent = new Intent(theActivity, HelpActivity.class);
		theActivity.startActivityForResult(intent, Constants.RequestCode.HELP);
	}
	
	public static void setPlayed(Activity theActivity) {
		Log.e("ActivityHelper", "::::::::: setPlayed");
		// Each call builds a new AppSettings; that class holds no fields, so the flag exists only
		// in shared preferences.
		new AppSettings().setHasPlayed(theActivity);
	}
	
	public static boolean getPlayed(Activity theActivity) {
		Log.e("ActivityHelper", "::::::::: getPlayed");
		return new AppSettings().getHasPlayed(theActivity);
	}
	
	
	public static void openGameAgain(Activity theActivity, String userID) {
		// Marks the launch as a replay and passes the user id along. The game's result comes back
		// under the GAME request code to the calling activity's onActivityResult.
		Intent intent = new Intent(theActivity, MainActivity.class);
		intent.putExtra(Constants.ResultAttribute.PLAY_AGAIN, Boolean.TRUE);
		intent.putExtra(Constants.ResultAttribute.USERNAME, userID);
		theActivity.startActivityForResult(intent, Constants.RequestCode.GAME);
	}
	
	public static void setGamePlayed(Activity theActivity) {
		setPlayed(theActivity);
	}
	

	public static void openGame(Activity theActivity) {
		Intent intent = new Intent(theActivity, MainActivity.class);
		theActivity.startActivityForResult(intent, Constants.RequestCode.GAME);
	}
}
