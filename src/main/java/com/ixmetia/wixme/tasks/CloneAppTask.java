/*
 * Clones an existing app, identified by its tag, for a given user and device by calling the
 * service off the UI thread. The execute arguments are ignored, and all inputs come from the
 * constructor. The result is handed to the callback on the UI thread, and a null callback is
 * skipped.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;

import com.ixmetia.wixme.ServiceInvoker;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.models.CreateAppResult;

public class CloneAppTask extends AsyncTask<String, Void, CreateAppResult> {
	String appTag;
	String device;
	int userID;
	CreateAppCallback callback;
	
	public CloneAppTask(CreateAppCallback callback, int userID, String appTag, String device){
		this.appTag = appTag;
		this.userID = userID;
		this.callback = callback;
		this.device = device;
	}
	
	@Override
	protected CreateAppResult doInBackground(String... params) {
		return ServiceInvoker.createCustomApp(userID, appTag, device);
	}	
	
	@Override
	protected void onPostExecute(CreateAppResult result) {
		super.onPostExecute(result);
		
		if(this.callback != null)
			this.callback.onAppCreated(result);
	}
}
