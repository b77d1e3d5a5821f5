/*
 * Reads the stored notifications once, when the screen is created, and lists them. It shows every
 * notification when the extra "appTag" is "general", and only that app's otherwise. A separate
 * view is shown when there are none.
 */
package com.ixmetia.wixme;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.adapters.NotificationAdapter;
import com.ixmetia.wixme.models.Notification;

import java.util.List;

/**
 * The notifications of the app of extra "appTag", or all of them for "general".
 */
public class NotificationListActivity extends SherlockActivity {

	ListView lvNotifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		getSupportActionBar().setHomeButtonEnabled(true);

		H5Application app = (H5Application) getApplication();
		String appTag = getIntent().getStringExtra("appTag");
		// The constant is the receiver, so a missing extra (null) does not throw; it takes the
		// per-app branch with a null tag. "GENERAL" also matches, because the comparison ignores
		// case.
		List<Notification> notifications = "general".equalsIgnoreCase(appTag)
				? app.getNotificationManager().getNotifications()
				: app.getNotificationManager().getNotifications(appTag);

		lvNotifications = (ListView) findViewById(R.id.lvNotifications);
		// The list view shows tvNotificationsEmpty on its own whenever the adapter has no rows.
		lvNotifications.setEmptyView(findViewById(R.id.tvNotificationsEmpty));
		// The list is a snapshot: notifications saved while this screen is open appear only after
		// it is recreated.
		lvNotifications.setAdapter(new NotificationAdapter(this, getLayoutInflater(), notifications));
	}
}
