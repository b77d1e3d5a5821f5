/*
 * One app returned by the backend, filled by Gson from the keys Name, Tag, ImageUrl, WebpageUrl
 * and Type. It has getters only, so it is read-only once parsed.
 */
package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

/**
 * An app the backend found by its code.
 */
public class CustomAppSearchResult {

	@SerializedName("Name")
	private String name;
	@SerializedName("Tag")
	private String tag;
	@SerializedName("ImageUrl")
	private String imageUrl;
	@SerializedName("WebpageUrl")
	private String webpageUrl;
	@SerializedName("Type")
	private String appType;

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public String getAppType() {
		return appType;
	}
}
