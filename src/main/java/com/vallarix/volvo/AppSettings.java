/*
 * Reads and writes the player's has-played flag, username and email in one private
 * shared-preferences file. The class has no fields, so every method opens that file from the
 * context it is given and any instance works like any other.
 */
package com.vallarix.volvo;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
	public static final String PREFS_NAME = "volvo.preferences";
	public static final String SETTING_HAS_PLAYED = "setting.has.played";
	public static final String SETTING_USERNAME = "setting.username";
	public static final String SETTING_EMAIL = "setting.email";


	/**
	 * Returns false until setHasPlayed has run once; no method here ever sets the flag back to
	 * false.
	 */
	public boolean getHasPlayed(Context theContext) {
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		return settings.getBoolean(SETTING_HAS_PLAYED, Boolean.FALSE);
	}

	public void setHasPlayed(Context theContext) {
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTING_HAS_PLAYED, Boolean.TRUE);
		// commit() writes synchronously on the calling thread, so a getter called right after sees
		// the new value.
		editor.commit();
	}

	/**
	 * With nothing stored this returns the empty string, and doSubmitScore in
	 * CongratulationsActivity tests for exactly that to decide between opening the submit screen
	 * and posting.
	 */
	public String getUsername(Context theContext) {	
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		return settings.getString(SETTING_USERNAME, "");				
	}

	public String getEmail(Context theContext) {	
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		return settings.getString(SETTING_EMAIL, "");				
	}

	/**
	 * The stored value is replaced as given; there is no check on its length or content.
	 */
	public void setUsername(Context theContext, String theUsername) {
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTING_USERNAME, theUsername);
		editor.commit();
	}

	public void setEmail(Context theContext, String theEmail) {
		SharedPreferences settings = theContext.getSharedPreferences(PREFS_NAME, theContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTING_EMAIL, theEmail);
		editor.commit();
	}
}
