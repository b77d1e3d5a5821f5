/*
 * Holds the user read from the backend's login answer, which the app also keeps as its current
 * user. Gson fills userID and email from the JSON keys "UserID" and "Email".
 */
package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends ModelBase {

	@SerializedName("UserID")
	private int userID;
	@SerializedName("Email")
	private String email;
	/**
	 * Has no annotation, so Gson reads the key "password" by field name; after a login through the
	 * login screen it stays null.
	 */
	private String password;
	private String accountType;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
