/*
 * Holds the request data for creating an app, either from a web page URL or from a Facebook page,
 * together with the device and user ID. The two constructors fill different fields, so the unused
 * source fields stay null.
 */
package com.ixmetia.wixme.models;

public class CreateAppInfo {
	String webpageUrl;
	String facebookPageID;
	String facebookPageName;
	String device;
	int userID;
	int appType;

	/**
	 * Builds a URL-based request, where the caller supplies the app type code, for example
	 * AppType.WIX.getAppTypeCode(), which is 1.
	 */
	public CreateAppInfo(String webpageUrl, String device, int userID,
			int appType) {
		this.webpageUrl = webpageUrl;
		this.device = device;
		this.userID = userID;
		this.appType = appType;
	}

	/**
	 * Builds a Facebook-page request, so the webpage URL stays null and the app type is fixed to
	 * the Facebook code 2.
	 */
	public CreateAppInfo(String facebookPageID, String facebookPageName,
			String device, int userID) {
		this.facebookPageID = facebookPageID;
		this.facebookPageName = facebookPageName;
		this.device = device;
		this.userID = userID;
		this.appType = AppType.FACEBOOK.getAppTypeCode();
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	public String getFacebookPageID() {
		return facebookPageID;
	}

	public void setFacebookPageID(String facebookPageID) {
		this.facebookPageID = facebookPageID;
	}

	public String getFacebookPageName() {
		return facebookPageName;
	}

	public void setFacebookPageName(String facebookPageName) {
		this.facebookPageName = facebookPageName;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

}
