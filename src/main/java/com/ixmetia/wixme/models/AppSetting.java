package com.ixmetia.wixme.models;

/**
 * A named setting with a string value, stored as a database model with its row id from ModelBase;
 * the empty constructor leaves both fields for the setters.
 */
public class AppSetting extends ModelBase {

	private String name;
	private String value;

	public AppSetting() {
		super();
	}

	public AppSetting(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
