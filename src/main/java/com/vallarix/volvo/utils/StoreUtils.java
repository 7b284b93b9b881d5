package com.vallarix.volvo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoreUtils {

	/**
	 * save user credentials
	 * @param theContext
	 * @param theUsername
	 * @param theEmail
	 */
	public static void saveUserCredentials(Context theContext, String theUsername, String theEmail) {
		// Uses the app's default preferences file, keyed by the Constants attribute names.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constants.ResultAttribute.USERNAME, theUsername);
		editor.putString(Constants.ResultAttribute.EMAIL, theEmail);
		// commit() writes synchronously, so the calling thread waits until the values reach disk.
		editor.commit();
	}
	
	/**
	 * get the username from store. If none was saved, return null
	 * @return
	 */
	public static String getUsername(Context theContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
		return prefs.getString(Constants.ResultAttribute.USERNAME, null);
	}
	
	/**
	 * get email from store. If none was saved, return null
	 * @return
	 */
	public static String getEmail(Context theContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
		return prefs.getString(Constants.ResultAttribute.EMAIL, null);		
	}
	
	/**
	 * clear all from the store
	 */
	public static void clearStore(Context theContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in the default preferences, not only the two credential keys.
		editor.clear();
		editor.commit();
	}
	
}
