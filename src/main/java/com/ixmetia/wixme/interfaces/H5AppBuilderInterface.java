package com.ixmetia.wixme.interfaces;

import com.ixmetia.wixme.H5Application;

/**
 * Callbacks through which the H5 app builder talks to the hosting UI layer.
 */
public interface H5AppBuilderInterface {
    /**
     * Collects the ID of the currently installed Application
     */
	String getAppTag(); 
	/**
	 * Collects the temp dir path to put the cache on
	 */
	String getAppCacheDirPath(); 
	/**
	 * Returns the current Wix URL. This is the url from which the 
	 * current Wix application will be run.
	 */
	String getCurrentWixUrl();
	/**
	 * Gets the H5Application instance
	 */
	H5Application getH5Application();
	/**
	 * Start monitoring the page load.
	 */
	void startMonitorTagPagesLoad();
	/**
	 * Stop monitoring the page load.
	 */
	void stopMonitorTagPagesLoad();
	/**
	 * Initializes the registration for pushes messages in the device.
	 */
	void initializePushMessage(String projectId);
	/**
	 * Launches the QR-Code scanner.
	 */
	void launchQRScanner(String url);
	/**
	 * Shows the back button
	 */
	void showBackButton();
}
