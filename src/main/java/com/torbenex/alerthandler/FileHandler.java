package com.torbenex.alerthandler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's lasting string store behind install credit. Each key names its own SharedPreferences
 * file and entry, so values outlive the process.
 */
public class FileHandler
{
	public static final String	KEY_APP_NAMES_TRIED_TO_INSTALL	= "app_names_tried_to_install";
	public static final String	KEY_APP_NAMES_INSTALLED_BY_APP	= "app_names_installed_by_app";

	public static String ReadDataString(Context aContext, String aKey, String aDefault)
	{
		SharedPreferences sharedPref = aContext.getSharedPreferences(aKey, Context.MODE_PRIVATE);
		return sharedPref.getString(aKey, aDefault);
	}

	public static void SaveDataString(Context aContext, String aKey, String aValue)
	{
		SharedPreferences.Editor editor = aContext.getSharedPreferences(aKey, Context.MODE_PRIVATE).edit();
		editor.putString(aKey, aValue);
		editor.commit();
	}
}
