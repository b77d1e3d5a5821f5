/*
 * Hands out the default shared preferences and the app-wide database managers. Each manager is
 * created on its first request and then reused for the life of the process.
 */
package com.ixmetia.wixme;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixmetia.wixme.db.AppCacheManager;
import com.ixmetia.wixme.db.AppCacheManagerImpl;
import com.ixmetia.wixme.db.AppSettingsManager;
import com.ixmetia.wixme.db.AppSettingsManagerImpl;
import com.ixmetia.wixme.db.CustomAppManager;
import com.ixmetia.wixme.db.CustomAppManagerImpl;
import com.ixmetia.wixme.db.NotificationManager;
import com.ixmetia.wixme.db.NotificationManagerImpl;
import com.ixmetia.wixme.db.UserInfoManager;
import com.ixmetia.wixme.db.UserInfoManagerImpl;

/**
 * The application: its preferences and the managers over its one database.
 */
public class H5Application extends Application {

	/**
	 * Each manager field stays null until its getter is first called, and from then on it holds
	 * that one instance.
	 */
	private CustomAppManager customAppManager;
	private AppCacheManager appCacheManager;
	private AppSettingsManager appSettingsManager;
	private NotificationManager notificationManager;
	private UserInfoManager userInfoManager;

	/** The default preferences, the same that {@link com.ixmetia.wixme.util.Settings} reads. */
	public SharedPreferences getPrefs() {
		// Not cached here; the preferences are looked up again on each call.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Synchronized on the application object, so two threads asking at the same moment get the
	 * same instance rather than building two.
	 */
	public synchronized CustomAppManager getCustomAppManager() {
		if (customAppManager == null)
			customAppManager = new CustomAppManagerImpl(this);
		return customAppManager;
	}

	/**
	 * Same lazy, synchronized pattern as the other getters.
	 */
	public synchronized AppCacheManager getAppCacheManager() {
		if (appCacheManager == null)
			appCacheManager = new AppCacheManagerImpl(this);
		return appCacheManager;
	}

	public synchronized AppSettingsManager getAppSettingsManager() {
		if (appSettingsManager == null)
			appSettingsManager = new AppSettingsManagerImpl(this);
		return appSettingsManager;
	}

	public synchronized NotificationManager getNotificationManager() {
		if (notificationManager == null)
			notificationManager = new NotificationManagerImpl(this);
		return notificationManager;
	}

	public synchronized UserInfoManager getUserInfoManager() {
		if (userInfoManager == null)
			userInfoManager = new UserInfoManagerImpl(this);
		return userInfoManager;
	}
}
