package com.ixmetia.wixme.models;

import android.graphics.drawable.Drawable;

/**
 * An immutable row for a dialog list: a name, an icon and a right-hand text, all fixed at
 * construction and with no setters.
 */
public class AppDialogItem {

	private String name;
	private Drawable icon;
	private String rightText;

	public AppDialogItem(String name, Drawable icon, String rightText) {
		this.name = name;
		this.icon = icon;
		this.rightText = rightText;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getRightText() {
		return rightText;
	}
}
