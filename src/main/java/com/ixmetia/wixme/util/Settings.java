/*
 * Holds app-wide settings. Its static fields are shared across the app, such as
 * CURRENT_WEBPAGE_URL, which H5CacheHelper.isHomepage compares against. It also reads flags from
 * the default SharedPreferences and values from the application's settings manager.
 */
package com.ixmetia.wixme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixmetia.wixme.H5Application;
import com.ixmetia.wixme.models.AppSetting;

public class Settings {
		
	public static boolean isH5B = false;
	
	public static String USER_AGENT = null;
	
	public static String CURRENT_WEBPAGE_URL = "";
	
	/**
	 * Both preference flags read as false until their key has been stored.
	 */
	public static boolean isSendUsageData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("sendUsageData", false);
	}
	
	public static boolean isDeveloperMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("developerMode", false);
	}	
	
	/**
	 * True only when the isShowFacebook setting exists and equals 1 or yes, ignoring case. A
	 * missing setting gives false.
	 */
	public static boolean isShowFacebook(H5Application app) {
		
		boolean val = false;
		
		AppSetting isShowFacebookSetting = app.getAppSettingsManager().getAppSetting("isShowFacebook");
	    
	    if (isShowFacebookSetting != null) {
	    	
	    	String facebookShowStr = isShowFacebookSetting.getValue();
	    	
	    	if (facebookShowStr.equalsIgnoreCase("1") || facebookShowStr.equalsIgnoreCase("yes")) {
	    		
	    		val = true;
	    		
	    	} else {
	    		
	    		val = false;
	    		
	    	}
	    }
	    	    
        return val;
	}
	
	/**
	 * Falls back to V1 only when no SampleAppsUIVersion setting exists. A stored value is returned
	 * as it is, even if empty.
	 */
	public static String getUIVersion(H5Application app) {
		
		String version = "V1";
		
		AppSetting appSetting = app.getAppSettingsManager().getAppSetting("SampleAppsUIVersion");
	    
	    if (appSetting != null) {
	    	
	    	version = appSetting.getValue();
	    }
	    	    
        return version;
	}
	
}
