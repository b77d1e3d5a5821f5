/*
 * A saved message with the name and tag of the app it belongs to and the time it was created. The
 * three-argument constructor stamps the current time, and the empty one leaves every field for the
 * setters.
 */
package com.ixmetia.wixme.models;

import java.util.Date;

/**
 * A push message received for an app (tag "general" when for no app in particular).
 */
public class Notification extends ModelBase {

	private String appName;
	private String tag;
	private String message;
	private Date dateCreated;

	public Notification() {
		super();
	}

	public Notification(String appName, String tag, String message) {
		this.appName = appName;
		this.tag = tag;
		this.message = message;
		// Set to the device's current time when the object is built, not when the row is written.
		this.dateCreated = new Date();
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
}
