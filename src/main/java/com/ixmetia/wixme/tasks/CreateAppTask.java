/*
 * Sends a prepared CreateAppInfo request to the service on a background thread and delivers the
 * result to the callback on the UI thread. The execute arguments are ignored, and a null callback
 * means the result is dropped.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;

import com.ixmetia.wixme.ServiceInvoker;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.models.CreateAppInfo;
import com.ixmetia.wixme.models.CreateAppResult;

public class CreateAppTask extends AsyncTask<String, Void, CreateAppResult> {
	CreateAppCallback callback;
	CreateAppInfo appInfo;
	
	public CreateAppTask(CreateAppCallback callback, CreateAppInfo appInfo){
		this.callback = callback;
		this.appInfo = appInfo;
	}
	
	@Override
	protected CreateAppResult doInBackground(String... params) {
		return ServiceInvoker.createCustomApp(appInfo);
	}	
	
	@Override
	protected void onPostExecute(CreateAppResult result) {
		super.onPostExecute(result);
		
		if(this.callback != null)
			this.callback.onAppCreated(result);
	}
}
