/*
 * Shows the "message" extra from the starting intent in a small screen and closes it on its own
 * after 3000 milliseconds. A main-thread handler owned by the activity schedules the close.
 */
package com.ixmetia.wixme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class NotificationBox extends Activity {
	
	private Handler messageHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_box);
        
        // A missing extra gives null, so the text view shows no text.
        String msg = getIntent().getStringExtra("message");
        TextView tvPushNotifMessage = (TextView) findViewById(R.id.tvPushNotifMessage);
        tvPushNotifMessage.setText(msg);
        
		Runnable msgAction = new Runnable() {
            public void run() {
                // Runs on the handler's thread after the delay and closes the box.
                finish();
            }
        };

        // Remove any pending close callback from the queue
        messageHandler.removeCallbacks(msgAction);
        // Close the box 3 seconds from now
        messageHandler.postDelayed(msgAction, 3000);
    }
}
