package com.ixmetia.wixme;

import android.content.Context;

import org.apache.cordova.CordovaWebView;

/**
 * Resource client of Facebook page apps: the generic flow, with Facebook's trackers ignored.
 */
public class FacebookResourceClient extends JimdoResourceClient {

	public FacebookResourceClient(Context context, CordovaWebView appView) {
		super(context, appView);
	}

	@Override
	protected boolean isIgnoreUrl(String url) {
		return url.contains("pixel.facebook.com") || url.contains("facebook.com/tr?");
	}
}
