/*
 * Stand-in for Crosswalk's XWalkView (not served in the form Wixme uses): no renderer is rebuilt here.
 * The view records every URL it is asked to load and holds the resource client the app installs,
 * so that a page's requests and calls can reach it. JavaScript interfaces are accepted, not kept:
 * no page script runs here.
 */
package org.xwalk.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class XWalkView extends FrameLayout {

	private XWalkResourceClient resourceClient;
	private final List<String> loadedUrls = new ArrayList<String>();

	public XWalkView(Context context) {
		super(context);
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	public XWalkResourceClient getResourceClient() {
		return resourceClient;
	}

	public void addJavascriptInterface(Object object, String name) {
	}

	public void loadUrl(String url) {
		loadedUrls.add(url);
	}

	/** The page shown: the last URL loaded that is not a javascript: call. */
	public String getUrl() {
		for (int i = loadedUrls.size() - 1; i >= 0; i--)
			if (!loadedUrls.get(i).startsWith("javascript:"))
				return loadedUrls.get(i);
		return null;
	}

	/** Every URL (pages and javascript:) this view was asked to load, in order. */
	public List<String> getLoadedUrls() {
		// The live list, not a copy, so changing it changes what getUrl returns.
		return loadedUrls;
	}
}
