/*
 * Takes a trimmed message from the text box and rejects an empty one with a toast. Otherwise it
 * posts the message with the device id on a background task, and the result decides whether the
 * screen closes.
 */
package com.ixmetia.wixme;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.util.Common;

/**
 * Sends a message about an issue to the backend, with the device id.
 */
public class FeedbackActivity extends SherlockActivity {

	EditText txtFeedbackMessage;
	Button btnSendFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		getSupportActionBar().setHomeButtonEnabled(true);

		txtFeedbackMessage = (EditText) findViewById(R.id.txtFeedbackMessage);
		btnSendFeedback = (Button) findViewById(R.id.btnSendFeedback);
		btnSendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a message of only spaces counts as empty and is never sent.
				final String message = txtFeedbackMessage.getText().toString().trim();
				if (message.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "Message is required", Toast.LENGTH_SHORT).show();
					return;
				}
				// The id is read on the UI thread before the task starts and is captured as a
				// final value for doInBackground.
				final String deviceId = Common.getDeviceID(FeedbackActivity.this);
				new AsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						// Runs off the main thread, so the network call cannot block the screen;
						// its true or false result goes to onPostExecute.
						return ServiceInvoker.submitFeedback(deviceId, message);
					}

					@Override
					protected void onPostExecute(Boolean sent) {
						// onPostExecute runs on the main thread, so showing toasts and calling
						// finish here is allowed.
						if (sent) {
							Toast.makeText(FeedbackActivity.this, "Thank you, your message was sent", Toast.LENGTH_SHORT).show();
							// The screen closes only on success, so after a failure the typed
							// message stays in the box for another try.
							finish();
						} else {
							Toast.makeText(FeedbackActivity.this, "Your message could not be sent", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		});
	}
}
