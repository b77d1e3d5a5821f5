/*
 * Callback invoked after the sign-out work has finished.
 */
package com.ixmetia.wixme.interfaces;

public interface SignOutCompletedCallback {
	void onSignOutCompleted();
}
