/*
 * One search hit filled by Gson from the keys ID, Name, Description and Avatar. It has no setters,
 * and its string form is just the name.
 */
package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Facebook page found by a search.
 */
public class SearchResultItem {

	@SerializedName("ID")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Description")
	private String description;
	@SerializedName("Avatar")
	private String avatar;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public String toString() {
		// Returns only the name, so a list that shows items through toString, as ArrayAdapter
		// does, shows the page's name.
		return name;
	}
}
