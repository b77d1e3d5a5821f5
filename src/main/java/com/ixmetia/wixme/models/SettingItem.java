package com.ixmetia.wixme.models;

/**
 * A row of the settings screen: a plain row, or a "switch" or "checkbox" row.
 */
public class SettingItem {

	private String name;
	private String type;
	private boolean checked;

	public SettingItem(String name, String type) {
		this(name, type, false);
	}

	public SettingItem(String name, String type, boolean checked) {
		this.name = name;
		this.type = type;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}
}
