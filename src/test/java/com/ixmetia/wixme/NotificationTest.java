package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.Constants;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/** Push notifications. */
public class NotificationTest extends HostTest {

	private Intent push(String message, String tag, String name) {
		// A message pushed to this app's package; the tag and name extras are optional.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ixmetia.wixme")
				.putExtra("message", message);
		// Without a tag the message is kept under "general" (checked below).
		if (tag != null)
			intent.putExtra("tag", tag).putExtra("name", name);
		app.sendBroadcast(intent);
		idle();
		// Receiving a message also starts NotificationBox; its intent is returned so the box can
		// be opened.
		return nextStarted();
	}

	@Test
	public void pushedMessageIsKeptAndShownForThreeSeconds() {
		Intent box = push("Happy hour at 5", "cafe1", "Cafe");
		List<Notification> kept = app.getNotificationManager().getNotifications("cafe1");
		assertEquals(1, kept.size());
		assertEquals("Cafe", kept.get(0).getAppName());
		assertEquals("Happy hour at 5", kept.get(0).getMessage());

		NotificationBox shown = start(NotificationBox.class, box);
		assertEquals("Happy hour at 5", ((TextView) shown.findViewById(R.id.tvPushNotifMessage)).getText().toString());
		// Three seconds of looper time are enough for the box to close itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void listShowsAnAppsNotificationsOrAllForGeneral() {
		push("Happy hour at 5", "cafe1", "Cafe");
		push("Fresh bread", "bakery1", "Bakery");
		push("New templates", null, null);
		// Messages are listed in the order received, so the third one pushed is at index 2.
		assertEquals("general", app.getNotificationManager().getNotifications().get(2).getTag());

		// kept at 12:30 UTC, on a phone in New York
		app.openOrCreateDatabase(Constants.DATABASE_NAME, 0, null)
				.execSQL("update notification set date_created = '2026-12-11 12:30:00' where tag = 'cafe1'");
		// The default zone is process-wide, so it is restored in finally.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			NotificationListActivity cafe = start(NotificationListActivity.class,
					new Intent(app, NotificationListActivity.class).putExtra("appTag", "cafe1"));
			ListView list = (ListView) cafe.findViewById(R.id.lvNotifications);
			assertEquals(1, list.getCount());
			View item = list.getAdapter().getView(0, null, list);
			// An item reads "Name(tag):message".
			assertEquals("Cafe(cafe1):Happy hour at 5", ((TextView) item.findViewById(R.id.txtNotificationMessage)).getText().toString());
			// 12:30 UTC in December is 07:30 in New York (UTC-5, no summer time then).
			assertEquals("12/11/2026 07:30 AM", ((TextView) item.findViewById(R.id.txtNotificationDate)).getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}

		NotificationListActivity all = start(NotificationListActivity.class,
				new Intent(app, NotificationListActivity.class).putExtra("appTag", "general"));
		// "general" lists the messages of every app, here all 3.
		assertEquals(3, ((ListView) all.findViewById(R.id.lvNotifications)).getCount());
	}
}
