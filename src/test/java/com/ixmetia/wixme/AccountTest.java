package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.UserInfo;

import org.junit.Test;

/** The home screen, logging in and logging out. */
public class AccountTest extends HostTest {

	/**
	 * Fills both fields and taps submit; any alert, result or finish comes from the login screen's
	 * own flow.
	 */
	static void logIn(V2LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.txtLoginEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
		click(login.findViewById(R.id.btnLoginSubmit));
	}

	@Test
	public void loginKeepsTheUserAndReturnsOk() {
		V2LoginActivity login = start(V2LoginActivity.class);
		logIn(login, "ann@example.com", "s3cret");
		// Only the e-mail and password pair accepted by the backend gets this far; it comes back
		// as user 101.
		UserInfo user = app.getUserInfoManager().getCurrentUser();
		assertEquals(101, user.getUserID());
		assertEquals("ann@example.com", user.getEmail());
		// The password typed is not kept with the saved user.
		assertNull(user.getPassword());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedOrEmptyLoginShowsAnErrorAndKeepsNoUser() {
		V2LoginActivity login = start(V2LoginActivity.class);
		// The same screen is reused for all three attempts; each one leaves its own alert. The
		// first reaches the backend and is refused, while the next two stop at the screen's
		// checks.
		logIn(login, "ann@example.com", "wrong");
		assertEquals("Invalid e-mail or password", latestAlert());
		logIn(login, "not-an-email", "s3cret");
		assertEquals("Enter a valid e-mail address", latestAlert());
		logIn(login, "ann@example.com", "");
		assertEquals("Password is required", latestAlert());
		assertNull(app.getUserInfoManager().getCurrentUser());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void homeFollowsTheSessionAndCountsTheAccountsApps() {
		// Setting isShowFacebook to "0" hides the Facebook tile on home.
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowFacebook", "0"));
		V2HomeActivity home = start(V2HomeActivity.class);
		assertEquals(View.GONE, home.findViewById(R.id.ivFrontFB).getVisibility());
		// My Apps stays hidden while nobody is logged in.
		assertEquals(View.GONE, home.findViewById(R.id.btnMyApps).getVisibility());

		click(home.findViewById(R.id.btnLogin));
		Intent loginIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(V2LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		logIn(start(V2LoginActivity.class, loginIntent), "ann@example.com", "s3cret");
		// Links the backend's tpl-shop app to user 101 before home reloads, so the count after
		// login is 1.
		backend.apps.get("tpl-shop").addProperty("UserID", "101");
		// Hands RESULT_OK back to home as the login screen would, and home then refreshes its
		// buttons.
		shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
		// Lets the background work started by the refresh deliver its callbacks before the checks.
		idle();
		assertEquals(View.GONE, home.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnLogout).getVisibility());
		assertEquals("My Apps (1)", ((Button) home.findViewById(R.id.btnMyApps)).getText().toString());

		click(home.findViewById(R.id.btnCreatePromoVideo));
		assertEquals("market://details?id=com.ixmetia.quickvideo", nextStarted().getDataString());

		click(home.findViewById(R.id.ivFrontWeebly));
		Intent create = nextStarted();
		assertEquals(V2CreateFromWebpageActivity.class.getName(), create.getComponent().getClassName());
		// The Weebly tile opens the create screen with appType 4, the same number AppBuilder maps
		// to the Weebly client.
		assertEquals(4, create.getIntExtra("appType", 0));
	}

	@Test
	public void homeOptionsDialogListsDeviceAndAccountApps() {
		// A device-origin app alongside the account's linked app gives the options dialog entries
		// for both.
		CustomApp device = new CustomApp(0, "Cafe", "cafe1");
		device.setAppOrigin("device");
		app.getCustomAppManager().saveCustomApp(device);
		app.getUserInfoManager().saveUserInfo(user(101));
		backend.apps.get("tpl-shop").addProperty("UserID", "101");
		V2HomeActivity home = start(V2HomeActivity.class);
		click(home.findViewById(R.id.btnMyApps));
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView items = (android.widget.ListView) dialog.findViewById(R.id.lvAppDialogItems);
		// Item 1 of the options dialog opens the list of the account's apps.
		items.performItemClick(null, 1, 1);
		Intent list = nextStarted();
		assertEquals(CustomAppListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("account", list.getStringExtra("appOrigin"));
	}

	@Test
	public void scannedAppIsKeptAndOpened() {
		V2HomeActivity home = start(V2HomeActivity.class);
		click(home.findViewById(R.id.btnScanAppQRcode));
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.wixme.android.SCAN", scan.getAction());
		// The scan result holds the name and the tag separated by "||", here "Harbor Yoga" and
		// "yoga7".
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Harbor Yoga||yoga7"));
		Intent open = nextStarted();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		assertEquals("yoga7", open.getStringExtra("appTag"));
		assertEquals("Harbor Yoga", app.getCustomAppManager().findCustomAppByTag("yoga7").getName());
		// scanned again: the kept app is opened, not kept twice
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Harbor Yoga||yoga7"));
		assertEquals("yoga7", nextStarted().getStringExtra("appTag"));
		// Scanning the same code twice still leaves a single active app.
		assertEquals(1, app.getCustomAppManager().getActiveApps(false).size());
	}

	@Test
	public void logoutForgetsTheUserAndShowsLoginAgain() {
		app.getUserInfoManager().saveUserInfo(user(101));
		V2HomeActivity home = start(V2HomeActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnLogout).getVisibility());
		click(home.findViewById(R.id.btnLogout));
		assertNull(app.getUserInfoManager().getCurrentUser());
		// Logging out starts home again rather than changing the current screen in place.
		Intent again = nextStarted();
		assertEquals(V2HomeActivity.class.getName(), again.getComponent().getClassName());
		V2HomeActivity newHome = start(V2HomeActivity.class, again);
		assertEquals(View.VISIBLE, newHome.findViewById(R.id.btnLogin).getVisibility());
	}

	/**
	 * Builds a saved session directly, so a test can begin logged in.
	 */
	static UserInfo user(int id) {
		UserInfo user = new UserInfo();
		user.setUserID(id);
		user.setEmail("ann@example.com");
		user.setPassword("s3cret");
		user.setAccountType("native");
		return user;
	}
}
