/*
 * Callback that receives the user info from an authentication attempt.
 */
package com.ixmetia.wixme.interfaces;

import com.ixmetia.wixme.models.UserInfo;

public interface UserAuthCallback {
	void OnUserAuthenticated(UserInfo result);
}
