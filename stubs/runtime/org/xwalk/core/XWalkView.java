/*
 * Stand-in for Crosswalk's XWalkView (not served in the form Wixme uses): no renderer is rebuilt here.
 * The view records every URL it is asked to load, holds the resource client the app installs
 * and the JavaScript interfaces the app adds, so that a page's requests and calls can reach them.
 */
package org.xwalk.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {

	private XWalkResourceClient resourceClient;
	private final List<String> loadedUrls = new ArrayList<String>();
	private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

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
		javascriptInterfaces.put(name, object);
	}

	public Object getJavascriptInterface(String name) {
		return javascriptInterfaces.get(name);
	}

	public void loadUrl(String url) {
		loadedUrls.add(url);
	}

	/** Every URL (pages and javascript:) this view was asked to load, in order. */
	public List<String> getLoadedUrls() {
		return loadedUrls;
	}
}
