/*
 * Runs AppBuilder with kept apps and checks it from the outside: the launch page and the
 * JavaScript variables it loads, the resource client picked for each site type, the side menu's
 * items, and the page commands passed through the resource client. Each run starts the
 * instructions overlay unless it is turned off, so tests take that started screen first. Page
 * commands are checked by calling shouldOverrideUrlLoading directly and reading the urls the view
 * loaded.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.Settings;

import java.time.Duration;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Running an app in AppBuilder. */
public class AppBuilderTest extends HostTest {

	/**
	 * Settings.isH5B is static; resetting it keeps the H5B menu from leaking into later tests.
	 */
	@After
	public void plainBrand() {
		Settings.isH5B = false;
	}

	static CustomApp keep(H5Application app, String name, String tag, String type) {
		CustomApp customApp = new CustomApp(0, name, tag);
		customApp.setAppType(type);
		app.getCustomAppManager().saveCustomApp(customApp);
		return customApp;
	}

	AppBuilder run(String tag, String name, String action) {
		// appTag picks the app, appTagName is its shown name, and the optional appTagToDoAction
		// becomes the page's _appTag_Todo.
		Intent intent = new Intent(app, AppBuilder.class).putExtra("appTag", tag).putExtra("appTagName", name);
		if (action != null)
			intent.putExtra("appTagToDoAction", action);
		return start(AppBuilder.class, intent);
	}

	static CordovaWebView appView(Activity builder) {
		// The Cordova view is the first child of the activity's content view.
		return (CordovaWebView) ((ViewGroup) builder.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void tapMenu(Activity builder, int position) {
		ListView menu = (ListView) builder.findViewById(R.id.lvSliderMenuItems);
		// Passes the position as both position and id, so the menu's click listener sees the same
		// number either way.
		menu.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void launchPageGetsTheAppsVariablesAndTheAppIsMarkedLoaded() {
		// The developerMode preference comes through as _appTag_DeveloperMode 'true'.
		app.getPrefs().edit().putBoolean("developerMode", true).commit();
		keep(app, "Joe's Shop", "shop1", "3");
		AppBuilder builder = run("shop1", "Joe's Shop", "update");
		List<String> loaded = appView(builder).getLoadedUrls();
		assertEquals("file:///android_asset/www/index.html", loaded.get(0));
		assertTrue(loaded.contains("javascript:var _appTag='shop1';"));
		// The name's apostrophe is escaped so the JavaScript string literal stays closed.
		assertTrue(loaded.contains("javascript:var _appName='Joe\\'s Shop';"));
		assertTrue(loaded.contains("javascript:var _appTag_Todo='update';"));
		assertTrue(loaded.contains("javascript:var _appTag_DeveloperMode='true';"));
		assertTrue(loaded.contains("javascript:var _appTag_SendUsage='false';"));
		assertTrue(app.getCustomAppManager().findCustomAppByTag("shop1").isLoaded());
		assertEquals(V2OverlayActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void overlayTurnedOffIsNotShown() {
		// Setting isShowInsOverlay to "0" stops the overlay from starting.
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowInsOverlay", "0"));
		keep(app, "Cafe", "cafe1", "1");
		run("cafe1", "Cafe", null);
		assertNull(nextStarted());
	}

	@Test
	public void eachSiteTypeGetsItsResourceClient() {
		// The index is the app type: type 0 is kept as "" and gets the Wix client, and types 5 and
		// 9 both get the GoDaddy client.
		String[] clients = { "Wix", "Wix", "Facebook", "Webcom", "Weebly", "GoDaddy", "SquareSpace", "BrandedMe", "Jimdo", "GoDaddy" };
		for (int type = 0; type < clients.length; type++) {
			keep(app, "App " + type, "app" + type, type == 0 ? "" : String.valueOf(type));
			AppBuilder builder = run("app" + type, "App " + type, null);
			assertEquals(clients[type] + "ResourceClient", appView(builder).getResourceClient().getClass().getSimpleName());
		}
	}

	@Test
	public void sideMenuRestartsUpdatesListsNotificationsOpensSettingsAndGoesHome() {
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Open late tonight"));
		keep(app, "Cafe", "cafe1", "1");
		AppBuilder builder = run("cafe1", "Cafe", null);
		nextStarted(); // the overlay
		ListView menu = (ListView) builder.findViewById(R.id.lvSliderMenuItems);
		// Item 2's label carries the app's notification count, here one saved notification.
		assertTrue(menu.getAdapter().getItem(2).toString().endsWith(" 1 Notification(s)"));
		assertFalse(ScreensTest.menuTakesTouch(menu, 100, 99));
		assertTrue(ScreensTest.menuTakesTouch(menu, 100, 20));

		// Menu order: 0 restarts, 1 updates, 2 lists notifications, 3 opens settings, 4 goes home.
		tapMenu(builder, 0);
		Intent restart = nextStarted();
		assertEquals("restart", restart.getStringExtra("appTagToDoAction"));
		// Restart and update finish the builder and start a new one, so the test runs it again
		// before the next tap.
		assertTrue(builder.isFinishing());
		builder = run("cafe1", "Cafe", null);
		nextStarted();
		tapMenu(builder, 1);
		assertEquals("update", nextStarted().getStringExtra("appTagToDoAction"));
		builder = run("cafe1", "Cafe", null);
		nextStarted();
		tapMenu(builder, 2);
		Intent notifications = nextStarted();
		assertEquals(NotificationListActivity.class.getName(), notifications.getComponent().getClassName());
		assertEquals("cafe1", notifications.getStringExtra("appTag"));
		// Opening notifications does not finish the builder, so settings and home are tapped on
		// the same instance.
		tapMenu(builder, 3);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		tapMenu(builder, 4);
		assertEquals(V2HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void h5bMenuHasTheCacheItemsFirst() {
		Settings.isH5B = true;
		app.getAppSettingsManager().saveAppSetting(new AppSetting("SampleAppsUIVersion", "V3"));
		keep(app, "Cafe", "cafe1", "1");
		AppBuilder builder = run("cafe1", "Cafe", null);
		ListView menu = (ListView) builder.findViewById(R.id.lvSliderMenuItems);
		// With the H5B brand and the V3 sample UI the menu has 7 items, and the last one opens the
		// active app list.
		assertEquals(7, menu.getAdapter().getCount());
		tapMenu(builder, 6);
		Intent home = nextStarted();
		assertEquals(CustomAppListActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isShowActiveApps", false));
	}

	@Test
	public void pageCallsReachTheScannerThePushBoxTheBackButtonAndTheLoadMonitor() {
		keep(app, "Cafe", "cafe1", "1");
		AppBuilder builder = run("cafe1", "Cafe", null);
		nextStarted();
		CordovaWebView view = appView(builder);
		List<String> loaded = view.getLoadedUrls();

		// true means the command was taken by the builder and the view does not navigate.
		assertTrue(view.getResourceClient().shouldOverrideUrlLoading(view, "launchQRScanner:txtCode"));
		Intent scan = shadowOf(builder).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.wixme.android.SCAN", scan.getAction());
		shadowOf(builder).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "table '7'"));
		// The scanned text is copied into the field named after the ':', with its quotes escaped
		// for the JavaScript string.
		assertEquals("javascript:window.native.CopyFromQRToTextBox('txtCode','table \\'7\\'');", loaded.get(loaded.size() - 1));

		view.getResourceClient().shouldOverrideUrlLoading(view, "initializePushMessage:pushBox");
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Happy hour at 5"));
		// A notification saved after the box is set up reaches the page's push box once five
		// seconds of main-looper time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("javascript:window.native.CopyPushMessageToTextBox('pushBox','Happy hour at 5');", loaded.get(loaded.size() - 1));

		View back = builder.findViewById(R.id.btnBackButton);
		assertEquals(View.GONE, back.getVisibility());
		view.getResourceClient().shouldOverrideUrlLoading(view, "showBackButton");
		idle();
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// The back button steps the page two entries back and hides itself again.
		assertEquals("javascript:window.history.go(-2);", loaded.get(loaded.size() - 1));
		assertEquals(View.GONE, back.getVisibility());

		// A stop after a start cancels the watch, so 121 seconds pass without the builder
		// finishing.
		view.getResourceClient().shouldOverrideUrlLoading(view, "startMonitorTagPagesLoad");
		view.getResourceClient().shouldOverrideUrlLoading(view, "stopMonitorTagPagesLoad");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertFalse(builder.isFinishing());
		view.getResourceClient().shouldOverrideUrlLoading(view, "startMonitorTagPagesLoad");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// A start left running for 121 seconds finishes the builder and starts it again with
		// "update".
		assertTrue(builder.isFinishing());
		assertEquals("update", nextStarted().getStringExtra("appTagToDoAction"));
	}

	@Test
	public void destroyedAppNoLongerCopiesPushesOrReloads() {
		keep(app, "Cafe", "cafe1", "1");
		ActivityController<AppBuilder> controller = Robolectric.buildActivity(AppBuilder.class,
				new Intent(app, AppBuilder.class).putExtra("appTag", "cafe1").putExtra("appTagName", "Cafe")).setup();
		CordovaWebView view = appView(controller.get());
		view.getResourceClient().shouldOverrideUrlLoading(view, "initializePushMessage:pushBox");
		view.getResourceClient().shouldOverrideUrlLoading(view, "startMonitorTagPagesLoad");
		// After destroy, neither the push box copy nor the load watch may act any more.
		controller.pause().stop().destroy();
		nextStarted(); // the overlay
		int loads = view.getLoadedUrls().size();
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Happy hour at 5"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// The unchanged load count shows the push was not copied, and the null below shows no
		// update restart.
		assertEquals(loads, view.getLoadedUrls().size());
		assertNull(nextStarted());
	}
}
