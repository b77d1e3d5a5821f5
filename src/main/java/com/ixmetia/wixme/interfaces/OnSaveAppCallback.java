/*
 * Callback that receives the title and tag of an app to save.
 */
package com.ixmetia.wixme.interfaces;

public interface OnSaveAppCallback {
	public void saveNewApp(String appTitle, String appTag);
}
