/*
 * Tests drive CustomAppListActivity through HostTest's start and idle helpers, seeding apps
 * through the application's custom app manager. Outcomes are read back from the list view, the
 * next started intent and the managers. One test covers filtering the list and opening an app, one
 * the notification bell badge, and one edit-mode deletion with its cache entries, cache files and
 * icon.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.BadgeView;
import com.ixmetia.wixme.util.Constants;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app list, and deleting an app. */
public class AppListTest extends HostTest {

	/**
	 * Saves an app with id 0 and the given origin, template flag and type, and returns the same
	 * object. The type is passed here as a string, while the list screens receive appType as an
	 * int extra.
	 */
	private CustomApp keep(String name, String tag, String origin, boolean template, String type) {
		CustomApp customApp = new CustomApp(0, name, tag);
		customApp.setAppOrigin(origin);
		customApp.setTemplate(template);
		customApp.setAppType(type);
		app.getCustomAppManager().saveCustomApp(customApp);
		return customApp;
	}

	/**
	 * Sets the class on the caller's intent itself, so the intent passed in is changed and then
	 * started. HostTest.start idles the main looper before returning.
	 */
	private CustomAppListActivity list(Intent intent) {
		return start(CustomAppListActivity.class, intent.setClass(app, CustomAppListActivity.class));
	}

	private static ListView apps(CustomAppListActivity list) {
		return (ListView) list.findViewById(R.id.applist);
	}

	@Test
	public void listShowsActiveOrTemplateAppsByTypeAndOriginAndOpensThem() {
		keep("Cafe", "cafe1", "device", false, "1");
		keep("Bakery", "bakery1", "account", false, "3");
		keep("Restaurant", "tpl-restaurant", "device", true, "1");
		keep("Local Shop", "tpl-shop", "device", true, "3");
		// Active apps are the two non-template ones, Cafe and Bakery, so the count is 2. Adding
		// appOrigin "account" leaves only Bakery, so the count is 1.
		assertEquals(2, apps(list(new Intent().putExtra("isShowActiveApps", true))).getCount());
		assertEquals(1, apps(list(new Intent().putExtra("isShowActiveApps", true).putExtra("appOrigin", "account"))).getCount());
		// Two templates are saved, but only tpl-shop has type "3", so filtering by appType 3
		// leaves one row.
		ListView templates = apps(list(new Intent().putExtra("isShowTemplateApps", true).putExtra("appType", 3)));
		assertEquals(1, templates.getCount());
		assertEquals("tpl-shop", ((CustomApp) templates.getItemAtPosition(0)).getTag());

		// The UI version setting is saved before this list starts, and under it menu item 0 leads
		// to V3NewAppActivity.
		app.getAppSettingsManager().saveAppSetting(new AppSetting("SampleAppsUIVersion", "V3"));
		CustomAppListActivity active = list(new Intent().putExtra("isShowActiveApps", true));
		// Position 1 is expected to hold cafe1, the same row the delete test checks by tag.
		apps(active).performItemClick(null, 1, 1);
		Intent open = nextStarted();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		assertEquals("cafe1", open.getStringExtra("appTag"));
		// Opening the app also marks its stored record as loaded.
		assertTrue(app.getCustomAppManager().findCustomAppByTag("cafe1").isLoaded());

		shadowOf(active).clickMenuItem(0);
		assertEquals(V3NewAppActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void bellBadgeCountsAllNotificationsAndOpensThem() {
		app.getNotificationManager().saveNotification(new Notification("Cafe", "cafe1", "Open late"));
		app.getNotificationManager().saveNotification(new Notification("Wixme", "general", "New templates"));
		CustomAppListActivity list = list(new Intent().putExtra("isShowActiveApps", true));
		// A RoboMenu is passed to onCreatePanelMenu directly, so the menu and its action views can
		// be inspected without a real action bar.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(list);
		list.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		View bell = findBadge(menu.findItem(2).getActionView());
		// The badge reads "2": it counts both notifications, although only one carries the cafe1
		// tag and the other carries "general".
		assertEquals("2", ((BadgeView) bell).getText().toString());
		assertEquals(View.VISIBLE, bell.getVisibility());
		((android.view.ViewGroup) bell.getParent()).getChildAt(0).performClick();
		Intent notifications = nextStarted();
		assertEquals(NotificationListActivity.class.getName(), notifications.getComponent().getClassName());
		// The notification list is opened with the tag "general", not the tag of any listed app.
		assertEquals("general", notifications.getStringExtra("appTag"));
	}

	/**
	 * Depth-first search in pre-order. It returns the first BadgeView met, or null if the tree
	 * holds none.
	 */
	private static View findBadge(View view) {
		if (view instanceof BadgeView)
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findBadge(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void editModeDeletesAnAppWithItsCacheFilesAndIcons() throws Exception {
		keep("Cafe", "cafe1", "device", false, "1");
		keep("Bakery", "bakery1", "device", false, "1");
		// The cafe1 app gets a cache record, a cached file under cacheDir/cafe1 and an icon file,
		// so the test can check that deletion removes all three.
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "cafe1", 0, "a.cache", "text/html", "utf-8", "http://cafe.example/"));
		File cacheDir = new File(app.getCacheDir(), "cafe1");
		FileUtils.write(new File(cacheDir, "a.cache"), "<html>", "UTF-8");
		File icon = new File(Constants.IMAGES_DIRECTORY, "app_icon_cafe1.png");
		FileUtils.write(icon, "png", "UTF-8");

		CustomAppListActivity list = list(new Intent().putExtra("isShowActiveApps", true));
		// Menu item 1 turns on edit mode, which shows the delete icon on each row.
		shadowOf(list).clickMenuItem(1);
		ListView apps = apps(list);
		// Passing a null convertView builds a fresh row, so its views reflect the adapter's
		// current mode.
		View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("cafe1", ((CustomApp) apps.getItemAtPosition(1)).getTag());
		View delete = row.findViewById(R.id.imgDeleteIcon);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// the edit mode lasts until Back ends it, leaving the list open
		View decor = list.getWindow().getDecorView();
		// Both a down and an up event are dispatched, so the activity receives a full Back key
		// press.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isFinishing());
		assertEquals(View.GONE, apps.getAdapter().getView(1, null, apps).findViewById(R.id.imgDeleteIcon).getVisibility());
		// Edit mode is entered again, because Back turned it off.
		shadowOf(list).clickMenuItem(1);
		row = apps.getAdapter().getView(1, null, apps);
		delete = row.findViewById(R.id.imgDeleteIcon);
		delete.performClick();
		// The confirmation dialog's message is the app's name.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cafe", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling delivers the results of the deletion's background work before the checks below.
		idle();

		// The app record stays in the store with its deleted flag set, while its cache records,
		// cache directory and icon file are removed.
		assertTrue(app.getCustomAppManager().findCustomAppByTag("cafe1").isDeleted());
		assertTrue(app.getAppCacheManager().getAll("cafe1").isEmpty());
		assertFalse(cacheDir.exists());
		assertFalse(icon.exists());
		// The list drops from 2 rows to 1.
		assertEquals(1, apps.getCount());
		Intent told = nextStarted();
		assertEquals("cafe1", told.getStringExtra("appTag"));
		// The screen also starts an intent with the action "delete" for the deleted tag.
		assertEquals("delete", told.getStringExtra("appTagToDoAction"));
	}
}
