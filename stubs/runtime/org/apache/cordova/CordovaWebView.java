/*
 * Stand-in for the Crosswalk fork of Cordova's CordovaWebView, which is an XWalkView.
 */
package org.apache.cordova;

import android.content.Context;

import org.xwalk.core.XWalkView;

public class CordovaWebView extends XWalkView {

	public CordovaWebView(Context context) {
		super(context);
	}
}
