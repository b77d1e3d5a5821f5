/*
 * Stand-in for Cordova's CordovaActivity (Crosswalk fork): an Activity whose content is one
 * CordovaWebView. The launch page is the bundled www/index.html, as config.xml names it;
 * no splash screen is shown, so the splash time of loadUrl(url, time) is not used.
 */
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity {

	protected CordovaWebView appView;
	protected String launchUrl = "file:///android_asset/www/index.html";
	/**
	 * Unused here; real Cordova reports an error when a page takes this long to load.
	 */
	protected int loadUrlTimeoutValue = 20000;

	public void init() {
		if (appView == null) {
			appView = new CordovaWebView(this);
			setContentView(appView);
		}
	}

	public void loadUrl(String url) {
		init();
		appView.loadUrl(url);
	}

	public void loadUrl(String url, int time) {
		loadUrl(url);
	}
}
