/*
 * Callback that receives the result of an app-creation request.
 */
package com.ixmetia.wixme.interfaces;

import com.ixmetia.wixme.models.CreateAppResult;

public interface CreateAppCallback {
	void onAppCreated(CreateAppResult result);
}
