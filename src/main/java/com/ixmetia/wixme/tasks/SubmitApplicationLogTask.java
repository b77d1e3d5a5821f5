/*
 * Sends an application log entry to the service on a background thread, taking its three values
 * from the execute arguments.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixmetia.wixme.ServiceInvoker;

public class SubmitApplicationLogTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = false;
		try {
	        // Fewer than three arguments throw an exception here, which is caught, so the task
	        // returns false.
	        result = ServiceInvoker.createApplicationLog(params[0], params[1], params[2]);
		} catch(Exception ex){
	        Log.d("Wixme", "Error:" + ex.getMessage() );
		}
			
		return result;
	}
}
