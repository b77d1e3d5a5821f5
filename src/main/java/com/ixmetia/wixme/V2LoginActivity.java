/*
 * Checks the e-mail and password on the submit tap, shows a spinner and starts UserAuthTask with
 * this activity as its callback. The task's answer arrives in OnUserAuthenticated: null shows an
 * error, anything else is saved as the current user before the screen finishes with RESULT_OK.
 */
package com.ixmetia.wixme;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.interfaces.UserAuthCallback;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.UserAuthTask;
import com.ixmetia.wixme.util.Common;

/**
 * Logs in with e-mail and password; the caller continues on RESULT_OK.
 */
public class V2LoginActivity extends SherlockActivity implements UserAuthCallback {

	H5Application app;
	EditText txtLoginEmail;
	EditText txtLoginPassword;
	Button btnLoginSubmit;
	TransparentProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_login);
		app = (H5Application) getApplication();
		progressDialog = new TransparentProgressDialog(this, R.drawable.spinner9);

		txtLoginEmail = (EditText) findViewById(R.id.txtLoginEmail);
		txtLoginPassword = (EditText) findViewById(R.id.txtLoginPassword);
		btnLoginSubmit = (Button) findViewById(R.id.btnLoginSubmit);
		btnLoginSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The e-mail is trimmed but the password is taken exactly as typed, so spaces
				// count as part of it.
				String email = txtLoginEmail.getText().toString().trim();
				String password = txtLoginPassword.getText().toString();
				if (!Common.isValidEmailAddress(email)) {
					Common.showAlertDialog(V2LoginActivity.this, "Error", "Enter a valid e-mail address");
				} else if (password.length() == 0) {
					Common.showAlertDialog(V2LoginActivity.this, "Error", "Password is required");
				} else {
					// The guard keeps a second tap from showing the spinner twice while a login is
					// already running.
					if (!progressDialog.isShowing())
						progressDialog.show();
					new UserAuthTask(email, password, false, V2LoginActivity.this).execute();
				}
			}
		});
	}

	@Override
	public void OnUserAuthenticated(UserInfo result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// A null result means the backend refused the e-mail and password pair.
		if (result == null) {
			Common.showAlertDialog(this, "Error", "Invalid e-mail or password");
		} else {
			// The e-mail is taken from the field, trimmed the same way as on submit, and set on
			// the result before it is saved.
			result.setEmail(txtLoginEmail.getText().toString().trim());
			app.getUserInfoManager().saveUserInfo(result);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from staying attached to a window that is going away;
		// the callback's isShowing check then skips the dismiss.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPause();
	}
}
