/*
 * Opens the url passed in the intent extra "page" in a web view with JavaScript on, and uses the
 * extra "title" as the screen title.
 */
package com.ixmetia.wixme;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the page of extra "page" under the title of extra "title".
 */
public class HtmlViewerActivity extends SherlockActivity {

	WebView wvHtmlViewer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_viewer);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(getIntent().getStringExtra("title"));

		wvHtmlViewer = (WebView) findViewById(R.id.wvHtmlViewer);
		// Enabled so that pages which rely on scripts behave in the viewer as they do in a
		// browser.
		wvHtmlViewer.getSettings().setJavaScriptEnabled(true);
		wvHtmlViewer.loadUrl(getIntent().getStringExtra("page"));
	}
}
