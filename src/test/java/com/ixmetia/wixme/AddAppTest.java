package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.util.Constants;
import com.ixmetia.wixme.util.Settings;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding an app by code, and opening an app from a link. */
public class AddAppTest extends HostTest {

	/**
	 * Settings fields are static, so without this reset one test's brand and page url would carry
	 * into the next test.
	 */
	@After
	public void plainBrand() {
		Settings.isH5B = false;
		Settings.CURRENT_WEBPAGE_URL = "";
	}

	private void addByCode(V3NewAppActivity screen, String code) {
		((EditText) screen.findViewById(R.id.txtV3AppTag)).setText(code);
		click(screen.findViewById(R.id.btnV3SaveApp));
	}

	@Test
	public void codeFoundByTheBackendIsKeptWithItsIconAndOpenedOnce() {
		V3NewAppActivity screen = start(V3NewAppActivity.class);
		addByCode(screen, "tpl-shop");
		Intent open = nextStarted();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		assertEquals("tpl-shop", open.getStringExtra("appTag"));
		assertEquals("device", app.getCustomAppManager().findCustomAppByTag("tpl-shop").getAppOrigin());
		// The app's icon is saved as app_icon_<tag>.png under the images directory.
		assertTrue(new File(Constants.IMAGES_DIRECTORY, "app_icon_tpl-shop.png").exists());

		// Adding a code that is already kept opens the app again without keeping a second copy.
		addByCode(screen, "tpl-shop");
		assertEquals("tpl-shop", nextStarted().getStringExtra("appTag"));
		assertEquals(1, app.getCustomAppManager().getActiveApps(true).size());
	}

	@Test
	public void unknownOrEmptyCodeIsRefused() {
		V3NewAppActivity screen = start(V3NewAppActivity.class);
		addByCode(screen, "");
		// An empty code is refused with a toast before any lookup; an unknown code reaches the
		// backend and is refused with an alert.
		assertEquals("Tag is required", ShadowToast.getTextOfLatestToast());
		addByCode(screen, "nosuchapp");
		assertEquals("Invalid code", latestAlert());
		// Neither refusal starts any screen.
		assertNull(nextStarted());
	}

	@Test
	public void h5cLinkKeepsAndOpensItsApp() {
		// The link carries the tag and a url-encoded name; "Local%20Shop" arrives as "Local Shop".
		ExecuteActionActivity link = start(ExecuteActionActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("h5c://open?tag=tpl-shop&name=Local%20Shop")));
		Intent open = nextStarted();
		assertEquals("tpl-shop", open.getStringExtra("appTag"));
		assertEquals("Local Shop", open.getStringExtra("appTagName"));
		assertTrue(link.isFinishing());
		assertEquals("device", app.getCustomAppManager().findCustomAppByTag("tpl-shop").getAppOrigin());
		// The app counts as loaded only once AppBuilder has run for it.
		start(AppBuilder.class, open);
		assertTrue(app.getCustomAppManager().findCustomAppByTag("tpl-shop").isLoaded());
	}

	@Test
	public void h5cLinkInTheH5bBrandReadsTheAppFromTheBackendAndClearsItsCache() throws Exception {
		Settings.isH5B = true;
		// Leaves a stale cache entry for the app, so the test can see the link clear it.
		AppCache old = new AppCache("android phone", "tpl-restaurant", 0, "old.cache", "text/html", "utf-8", "http://old.example/");
		app.getAppCacheManager().saveAppCache(old);
		start(ExecuteActionActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("h5c://open?tag=tpl-restaurant&name=Restaurant")));
		assertEquals("tpl-restaurant", nextStarted().getStringExtra("appTag"));
		// In the H5B brand the link reads the app from the backend, which sets its page url and
		// keeps type "1", and drops the app's cache.
		assertEquals("http://restaurant.wixsite.example/", Settings.CURRENT_WEBPAGE_URL);
		CustomApp kept = app.getCustomAppManager().findCustomAppByTag("tpl-restaurant");
		assertEquals("1", kept.getAppType());
		assertTrue(app.getAppCacheManager().getAll("tpl-restaurant").isEmpty());
	}

	@Test
	public void appLinkWithATagKeepsTheAppUnderItsServerNameAndOpensIt() {
		start(CustomAppListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wixme://app/tpl-community")));
		Intent open = nextStarted();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		assertEquals("Community Page", app.getCustomAppManager().findCustomAppByTag("tpl-community").getName());
	}

	@Test
	public void appLinkToARedirectShowsThePage() {
		// The url parameter is percent-encoded and reaches the viewer decoded.
		start(CustomAppListActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("wixme://app/redirect?url=http%3A%2F%2Fnews.example%2Fa")));
		Intent page = nextStarted();
		assertEquals(HtmlViewerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.example/a", page.getStringExtra("page"));
		HtmlViewerActivity viewer = start(HtmlViewerActivity.class, page);
		// The page viewer shows "H5" as its title and loads the page given in its extras.
		assertEquals("H5", viewer.getTitle().toString());
		assertEquals("http://news.example/a", shadowOf((WebView) viewer.findViewById(R.id.wvHtmlViewer)).getLastLoadedUrl());
	}
}
