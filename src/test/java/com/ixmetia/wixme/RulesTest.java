package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.H5CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the database's tables and a cached url's cleaning. */
@RunWith(WixmeTestRunner.class)
public class RulesTest {

	@Test
	public void tablesKeepAppsNotificationsAndTheUser() {
		H5Application app = (H5Application) RuntimeEnvironment.getApplication();
		CustomApp cafe = new CustomApp(0, "Cafe", "Cafe1");
		cafe.setAppOrigin("device");
		app.getCustomAppManager().saveCustomApp(cafe);
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Open late"));
		app.getUserInfoManager().saveUserInfo(AccountTest.user(101));

		assertEquals("Cafe", app.getCustomAppManager().findCustomAppByTag("CAFE1").getName());
		assertEquals("cafe1", app.getNotificationManager().getNotifications("Cafe1").get(0).getTag());
		assertNotNull(app.getNotificationManager().getNotifications().get(0).getDateCreated());
		assertEquals(101, app.getUserInfoManager().getCurrentUser().getUserID());
		app.getUserInfoManager().deleteCurrentUser();
		assertNull(app.getUserInfoManager().getCurrentUser());
	}

	@Test
	public void cachedUrlLosesItsCacheBustingParameters() {
		assertEquals("http://a.example/p?lang=en&a=%20b",
				H5CacheHelper.getNewUrl("http://a.example/p?cacheKiller=9&lang=en&instance=x&a=%20b"));
	}
}
