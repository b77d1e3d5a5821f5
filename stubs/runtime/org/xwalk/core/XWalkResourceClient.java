/*
 * Stand-in for Crosswalk's XWalkResourceClient: the defaults of the real one, a request not
 * intercepted (null) is loaded normally, a navigation not overridden (false) goes ahead.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		return null;
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}
}
