/*
 * Shows the help page in a web view: the online page when a network is available, otherwise the
 * copy bundled in assets.
 */
package com.ixmetia.wixme;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Constants;

/**
 * The help page: the server's, or the bundled one when offline.
 */
public class HelpActivity extends SherlockActivity {

	WebView wvHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getSupportActionBar().setHomeButtonEnabled(true);

		wvHelp = (WebView) findViewById(R.id.wvHelp);
		// The network is checked once, at creation; losing or regaining it later does not switch
		// the page.
		wvHelp.loadUrl(Common.isNetworkAvailable(this) ? Constants.HELP_URL : Constants.ASSETS_HELP_URL);
	}
}
