/*
 * Callback invoked once app icon images have finished downloading.
 */
package com.ixmetia.wixme.interfaces;

public interface LoadImageCompletedCallback {
	void onLoadImageCompleted();
}
