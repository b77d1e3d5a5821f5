package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The app the backend created (or cloned) for the user.
 */
public class CreateAppResult {

	@SerializedName("AppName")
	private String appName;
	@SerializedName("AppTag")
	private String appTag;

	public String getAppName() {
		return appName;
	}

	public String getAppTag() {
		return appTag;
	}

	@Override
	public String toString() {
		return appName + " (" + appTag + ")";
	}
}
