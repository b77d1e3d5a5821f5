/*
 * Tests start MainActivity and check which screen it starts next. That choice depends on the
 * backend's mobileUI value, the apps stored on the device and whether the device is online. In the
 * V1 case with no apps, the test also checks the sample apps and icons saved from the backend;
 * offline, it checks the scanner, whose result restores a deleted app.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.util.Constants;
import com.ixmetia.wixme.util.Settings;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The launch and its routing, and the sample apps the V1 launch loads. */
public class LaunchTest extends HostTest {

	/**
	 * Returns the intent MainActivity started, consumed from the queue of started activities.
	 */
	private Intent launch() {
		start(MainActivity.class);
		return nextStarted();
	}

	@Test
	public void v2WithNoAppsKeepsTheTemplateInfoAndGoesHome() {
		backend.mobileUI = "V2";
		assertEquals(V2HomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("V2", Settings.getUIVersion(app));
		assertTrue(Settings.isShowFacebook(app));
	}

	@Test
	public void v1WithNoAppsSavesTheSampleAppsAndListsThem() throws Exception {
		backend.mobileUI = "V1";
		backend.showFacebook = "0";
		// A template already stored under tpl-shop with another name; the list later shows "Local
		// Shop", the backend's name.
		CustomApp renamed = new CustomApp(0, "Quarry Climbing Gym", "tpl-shop");
		renamed.setTemplate(true);
		app.getCustomAppManager().saveCustomApp(renamed);
		// an icon the device already has is kept when the new one can't be downloaded
		FileUtils.write(new File(Constants.IMAGES_DIRECTORY, "app_icon_tpl-restaurant.png"), "png", "UTF-8");
		// The first backend template gets an image on an unreachable host, while the device
		// already holds that template's icon file.
		backend.templates.get(0).addProperty("ImageUrl", "http://remote.cachehost.example/gone.png");
		Intent next = launch();
		assertEquals(CustomAppListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isShowTemplateApps", false));
		assertFalse(Settings.isShowFacebook(app));
		// All four templates are saved, two of them with type "1"; an empty type returns every
		// template.
		assertEquals(4, app.getCustomAppManager().getTemplateApps("").size());
		assertEquals(2, app.getCustomAppManager().getTemplateApps("1").size());
		assertTrue(new File(Constants.IMAGES_DIRECTORY, "app_icon_tpl-restaurant.png").exists());
		// The photo template's downloaded icon is saved under the "new_icon_" prefix.
		assertTrue(new File(Constants.IMAGES_DIRECTORY, "new_icon_tpl-photo.png").exists());

		CustomAppListActivity list = start(CustomAppListActivity.class, next);
		assertTrue(visibleTexts(list).containsAll(java.util.Arrays.asList("Restaurant", "Photographer", "Local Shop")));
	}

	@Test
	public void v3WithNoAppsAsksForAnAppCodeAndWithAppsListsThem() {
		backend.mobileUI = "V3";
		assertEquals(V3NewAppActivity.class.getName(), launch().getComponent().getClassName());
		app.getCustomAppManager().saveCustomApp(new CustomApp(0, "Cafe", "cafe1"));
		// Under V3 a single stored app leads to the list, while with the default UI in the next
		// test a single app is opened directly.
		assertEquals(CustomAppListActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void oneAppIsOpenedAndSeveralAreListed() {
		app.getCustomAppManager().saveCustomApp(new CustomApp(0, "Cafe", "cafe1"));
		Intent next = launch();
		assertEquals(AppBuilder.class.getName(), next.getComponent().getClassName());
		assertEquals("cafe1", next.getStringExtra("appTag"));
		app.getCustomAppManager().saveCustomApp(new CustomApp(0, "Bakery", "bakery1"));
		assertEquals(CustomAppListActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void offlineV1WithNoAppsOpensTheScannerWhichUndeletesAKeptApp() {
		// A deleted app is stored, so the scan can bring it back.
		CustomApp deleted = new CustomApp(0, "Bakery", "bakery1");
		deleted.setDeleted(true);
		app.getCustomAppManager().saveCustomApp(deleted);
		goOffline();
		MainActivity main = start(MainActivity.class);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.wixme.android.SCAN", scan.getAction());
		// The scan result has the form "name||tag". Scanning bakery1 opens it, and it moves from
		// the deleted apps to the active apps.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Bakery||bakery1"));
		assertEquals("bakery1", nextStarted().getStringExtra("appTag"));
		assertEquals(1, app.getCustomAppManager().getActiveApps(false).size());
		assertTrue(app.getCustomAppManager().getDeletedApps().isEmpty());
	}
}
