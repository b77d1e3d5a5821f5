/*
 * Signs the user out behind a progress dialog. onPreExecute shows the dialog, the background step
 * deletes the stored user and closes any active Facebook session, and onPostExecute dismisses the
 * dialog and then notifies the callback. The progress dialog and application must be non-null,
 * since they are used without checks.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;

import com.ixmetia.wixme.H5Application;
import com.ixmetia.wixme.TransparentProgressDialog;
import com.ixmetia.wixme.interfaces.SignOutCompletedCallback;
import com.facebook.Session;

public class SignOutTask extends AsyncTask<String, Integer, Boolean> {
    TransparentProgressDialog progressDialog;
    H5Application app;
    SignOutCompletedCallback callback;
    
    public SignOutTask(TransparentProgressDialog progressDialog, H5Application app, SignOutCompletedCallback callback){
        this.progressDialog = progressDialog;
        this.app = app;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
        	this.app.getUserInfoManager().deleteCurrentUser();
        	// The active session's tokens are cleared and it is unset, so the next Facebook login
        	// starts a fresh session.
        	Session session = Session.getActiveSession();
        	if (session != null) {
	        	session.closeAndClearTokenInformation();
	        	Session.setActiveSession(null);
        	}
        	
            
        	// This keeps the dialog up for about five seconds. An interrupt cuts the wait short
        	// but still lets the task finish normally.
        	Thread.sleep(5000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The result is always null, so callers rely only on the callback and not on the Boolean.
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();

        if (this.callback != null)
            this.callback.onSignOutCompleted();
    }
}
