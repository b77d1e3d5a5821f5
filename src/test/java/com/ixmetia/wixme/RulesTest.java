package com.ixmetia.wixme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.ixmetia.wixme.db.OpenHelper;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.H5CacheHelper;
import com.ixmetia.wixme.util.ParamsHelper;
import com.ixmetia.wixme.util.XMLParser;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The rules the jobs rest on: the database's tables, xml values and url parameters. */
@RunWith(WixmeTestRunner.class)
public class RulesTest {

	@Test
	public void tablesKeepAppsNotificationsAndTheUserAcrossAnUpgrade() {
		H5Application app = (H5Application) RuntimeEnvironment.getApplication();
		CustomApp cafe = new CustomApp(0, "Cafe", "Cafe1");
		cafe.setAppOrigin("device");
		app.getCustomAppManager().saveCustomApp(cafe);
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Open late"));
		app.getUserInfoManager().saveUserInfo(AccountTest.user(101));

		SQLiteDatabase db = new OpenHelper(app).getWritableDatabase();
		new OpenHelper(app).onUpgrade(db, 1, 2);

		assertEquals("Cafe", app.getCustomAppManager().findCustomAppByTag("CAFE1").getName());
		assertEquals("cafe1", app.getNotificationManager().getNotifications("Cafe1").get(0).getTag());
		assertNotNull(app.getNotificationManager().getNotifications().get(0).getDateCreated());
		assertEquals(101, app.getUserInfoManager().getCurrentUser().getUserID());
		app.getUserInfoManager().deleteCurrentUser();
		assertNull(app.getUserInfoManager().getCurrentUser());
	}

	@Test
	public void xmlValuesAreTheChildsTextOrEmpty() {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement("<Wixme><MobileUI>V3</MobileUI><AppTemplate><Name><![CDATA[Tom & Jerry]]></Name><NewIcon/></AppTemplate></Wixme>");
		Element template = (Element) doc.getElementsByTagName("AppTemplate").item(0);
		assertEquals("V3", parser.getValue((Element) doc.getFirstChild(), "MobileUI"));
		assertEquals("Tom & Jerry", parser.getValue(template, "Name"));
		assertEquals("", parser.getValue(template, "NewIcon"));
		assertEquals("", parser.getValue(template, "Type"));
		assertNull(parser.getDomElement("<Wixme><MobileUI>"));
	}

	@Test
	public void urlParametersAreReadAndWrittenBackAsTheyStand() {
		Map<String, String[]> params = ParamsHelper.getParametersMap("http://a.example/p?x=1&tag=a&tag=b&flag&e=");
		assertArrayEquals(new String[] { "a", "b" }, params.get("tag"));
		assertArrayEquals(new String[] { "" }, params.get("flag"));
		assertEquals("http://a.example/p?x=1&tag=a&tag=b&flag=&e=", ParamsHelper.addParameters("http://a.example/p", params));
		assertEquals(0, ParamsHelper.getParametersMap("http://a.example/p").size());
		assertEquals("http://a.example/p?lang=en&a=%20b",
				H5CacheHelper.getNewUrl("http://a.example/p?cacheKiller=9&lang=en&instance=x&a=%20b"));
	}
}
