/*
 * A row model for one cached file of an app. It holds the device type, the app tag, the file id
 * and name, and the MIME type and encoding for serving it. newUrl is filled from the JSON key
 * "ForUrl". The constructor sets origUrl to the same url, and later only newUrl is changed through
 * its setter.
 */
package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

/**
 * A cached response of an app: the file holding it and the url it answers.
 */
public class AppCache extends ModelBase {

	@SerializedName("Device")
	private String deviceType;
	@SerializedName("AppTag")
	private String appTag;
	@SerializedName("FileID")
	private int fileID;
	@SerializedName("FileName")
	private String fileName;
	@SerializedName("MimeType")
	private String mimeType;
	@SerializedName("Encoding")
	private String encoding;
	@SerializedName("ForUrl")
	private String newUrl;
	private String origUrl;

	/**
	 * A no-argument constructor lets Gson and callers build an empty instance and fill it
	 * afterwards.
	 */
	public AppCache() {
		super();
	}

	public AppCache(String deviceType, String appTag, int fileID, String fileName, String mimeType,
			String encoding, String newUrl) {
		this.deviceType = deviceType;
		this.appTag = appTag;
		this.fileID = fileID;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.newUrl = newUrl;
		// Both urls start equal; a later setNewUrl or setOrigUrl changes only one of them.
		this.origUrl = newUrl;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getAppTag() {
		return appTag;
	}

	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}

	/**
	 * fileID has no setter; it is set only through the full constructor or by Gson.
	 */
	public int getFileID() {
		return fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public void setOrigUrl(String origUrl) {
		this.origUrl = origUrl;
	}

	@Override
	public String toString() {
		// Example: file "a.css" with type "text/css" for url "u" prints "a.css (text/css) -> u".
		return fileName + " (" + mimeType + ") -> " + newUrl;
	}
}
