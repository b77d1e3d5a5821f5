/*
 * Authenticates a user by email and password or through Facebook on a background thread, then
 * passes the resulting user info to the callback on the UI thread. The execute arguments are
 * ignored.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;

import com.ixmetia.wixme.ServiceInvoker;
import com.ixmetia.wixme.interfaces.UserAuthCallback;
import com.ixmetia.wixme.models.UserInfo;

public class UserAuthTask extends AsyncTask<String, Void, UserInfo> {
	boolean isFacebook;
	String email, password;
	UserAuthCallback callback;
	
	public UserAuthTask(String email, String password, boolean isFacebook,
			UserAuthCallback callback){
		this.email = email;
		this.password = password;
		this.isFacebook = isFacebook;
		this.callback = callback;
	}
	
	@Override
	protected UserInfo doInBackground(String... params) {
		return ServiceInvoker.getUserInfo(this.email, this.password, this.isFacebook);
	}	
	
	@Override
	protected void onPostExecute(UserInfo result) {
		super.onPostExecute(result);
		// Unlike the other tasks, this call has no null check, so the callback passed to the
		// constructor must be non-null.
		this.callback.OnUserAuthenticated(result);
	}
}
