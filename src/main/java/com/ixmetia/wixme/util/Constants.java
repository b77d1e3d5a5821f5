/*
 * Fixed values shared by the app: the log tag used by the Common helpers, remote service and help
 * addresses, bundled asset pages, string keys for settings and app actions, and on-device storage
 * paths.
 */
package com.ixmetia.wixme.util;

import android.os.Environment;

public class Constants {

	// configurable
	public static final String LOG_TAG = "Wixme";
	public static final String APP_NAME = "Wixme";
	/**
	 * Also feeds PACKAGE_DIRECTORY below, so it must match the installed package for those paths
	 * to exist.
	 */
	public static final String APP_PACKAGE_NAME = "com.ixmetia.wixme";
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final String APPJSON_URL = "http://builderhub.example/GetAppJSON.aspx";
	public static final String NC_CACHE_URL = "http://builderhub.example/cache/Default.aspx";
	public static final String NC_ACTION_URL = "http://builderhub.example/ws/AjaxRequest.aspx";
	public static final String TERMS_URL = "http://terms.builderhub.example";
	public static final String POLICY_URL = "http://terms.builderhub.example";
	public static final String APPTEMPLATES_URL = "http://builderhub.example/AppTemplates_Android.xml";

	/**
	 * These address pages packaged in the app's assets under help/, through Android's
	 * android_asset file scheme.
	 */
	public static final String ASSETS_STARTUP_URL = "file:///android_asset/help/startupdroid.html";
	public static final String ASSETS_HELP_URL = "file:///android_asset/help/helpdroid.html";
	public static final String STARTUP_URL = "http://builderhub.example/help/device/startupdroid.html";
	public static final String HELP_URL = "http://builderhub.example/help/device/helpdroid.html";
	public static final String WIXME_API_URL = "http://build.cachebrowser.example/Api.aspx";

	
	public static final String QR_SCAN_INTENT = "com.google.zxing.wixme.android.SCAN";
	public static final String APACHE_LIC_URL = "http://phonegap.com/about/license/";
	public static final String ABOUT = "Wixme - is an HTML5 caching browser."
			+ "\n\n" + "Powered by:\n http://cachebrowser.example";

	public static final String CURRENT_APPTAG_URL = "currentwebpageurl";
	public static final String SAMPLE_APPS_UI_VERSION_SETTING = "SampleAppsUIVersion";
	public static final String SHOW_OVERLAY_SETTING = "isShowInsOverlay";
    public static final String SHOW_FACEBOOK_SETTING = "isShowFacebook";

	// Constants
	public static final String APP_UPDATE = "update";
	public static final String APP_DELETE = "delete";
	public static final String APP_RESTART = "restart";
	public static final String APP_ORIGIN_ACCOUNT = "account";
	public static final String APP_ORIGIN_DEVICE = "device";

	public static final String DATABASE_NAME = "wixme.db";
	/**
	 * Resolved when the class is first loaded, from the platform data directory plus "/data/" and
	 * the package name; the database and image paths below are built from it.
	 */
	public static final String PACKAGE_DIRECTORY = Environment.getDataDirectory() + "/data/" +APP_PACKAGE_NAME;

	public static final String DATABASE_PATH = PACKAGE_DIRECTORY + "/databases/" + DATABASE_NAME;
	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	public static final String IMAGES_DIRECTORY =  PACKAGE_DIRECTORY + "/images/";
}
