/*
 * Enumerates the supported site platforms, each paired with its numeric type code.
 */
package com.ixmetia.wixme.models;

public enum AppType {
	WIX(1),
	FACEBOOK(2),
	WEBCOM(3),
	WEEBLY(4),
	GODADDY(5),
	SQUARESPACE(6),
	BRANDEDME(7),
	JIMDO(8);
	
	private int code;
	
	private AppType(int code){
		this.code = code;
	}
	
	public int getAppTypeCode(){
		return this.code;
	}
}
