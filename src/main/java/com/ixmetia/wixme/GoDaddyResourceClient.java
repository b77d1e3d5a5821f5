package com.ixmetia.wixme;

import android.content.Context;

import org.apache.cordova.CordovaWebView;

/**
 * Resource client of GoDaddy site apps: the generic flow, with the site's trackers ignored.
 */
public class GoDaddyResourceClient extends JimdoResourceClient {

	public GoDaddyResourceClient(Context context, CordovaWebView appView) {
		super(context, appView);
	}

	@Override
	protected boolean isIgnoreUrl(String url) {
		return url.contains("google-analytics") || url.contains("img.secureserver.net/t/");
	}
}
