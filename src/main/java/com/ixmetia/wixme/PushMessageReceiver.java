package com.ixmetia.wixme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmetia.wixme.models.Notification;

/**
 * Receives the push messages GCM delivers (extras "message", and "tag" and "name" of the app
 * it is for): keeps each as a notification and shows it in the notification box.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (message == null)
			return;
		String tag = intent.getStringExtra("tag");
		String name = intent.getStringExtra("name");
		if (tag == null || tag.length() == 0)
			tag = "general";
		if (name == null)
			name = context.getString(R.string.app_name);

		H5Application app = (H5Application) context.getApplicationContext();
		app.getNotificationManager().saveNotification(new Notification(name, tag, message));

		Intent box = new Intent(context, NotificationBox.class);
		box.putExtra("message", message);
		box.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(box);
	}
}
