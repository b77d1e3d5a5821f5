/*
 * Tests walk the create flows, from the options screen through the webpage, Wix, Web.com and
 * Facebook screens to cloning a sample app. Where no user is stored, a screen starts the login for
 * a result; logInFor completes that login and hands RESULT_OK back, after which the screen
 * continues. assertOpened then checks that AppBuilder was started and that the app was saved as an
 * account app owned by user 101.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;

import org.junit.Test;

/** Choosing what to build, creating an app from a web page or a Facebook page, and cloning a sample app. */
public class CreateAppTest extends HostTest {

	/** The create screen sent the user to log in: log in and hand the result back. */
	private void logInFor(Activity screen) {
		// Takes the intent started for a result, runs the login on its own V2LoginActivity, and
		// delivers RESULT_OK to the waiting screen. It then idles so the screen's continuation
		// runs before returning.
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(V2LoginActivity.class.getName(), login.getComponent().getClassName());
		AccountTest.logIn(start(V2LoginActivity.class, login), "ann@example.com", "s3cret");
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);
		idle();
	}

	/** The backend's record of the app opened. */
	private JsonObject assertOpened(String name) {
		// Consumes the next started intent and looks up the saved app by the tag it carries. The
		// backend's record must show UserID 101, the user logged in here and saved directly in
		// another test. The record is returned for further checks, such as WebpageUrl.
		Intent open = nextStarted();
		assertEquals(AppBuilder.class.getName(), open.getComponent().getClassName());
		CustomApp kept = app.getCustomAppManager().findCustomAppByTag(open.getStringExtra("appTag"));
		assertEquals(name, kept.getName());
		assertEquals("account", kept.getAppOrigin());
		assertEquals("101", backend.apps.get(kept.getTag()).get("UserID").getAsString());
		return backend.apps.get(kept.getTag());
	}

	@Test
	public void optionsOpenTheirCreateScreensAndShowSampleApps() {
		V2CreateOptionsActivity options = start(V2CreateOptionsActivity.class);
		// By default the Facebook button is hidden and the sample apps button is shown.
		assertEquals(View.GONE, options.findViewById(R.id.btnBuildWixFB).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.btnSampleApps).getVisibility());
		click(options.findViewById(R.id.btnBuildJimdo));
		Intent jimdo = nextStarted();
		assertEquals(V2CreateFromWebpageActivity.class.getName(), jimdo.getComponent().getClassName());
		// The Jimdo button opens the webpage screen with appType 8.
		assertEquals(8, jimdo.getIntExtra("appType", 0));

		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowFacebook", "1"));
		// After saving isShowFacebook "1", a new options screen is started, and on it the Facebook
		// button can be clicked.
		options = start(V2CreateOptionsActivity.class);
		click(options.findViewById(R.id.btnBuildWixFB));
		assertEquals(V2CreateFromFacebookActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void webpageAppIsValidatedCreatedAfterLoginAndOpened() {
		Intent intent = new Intent(app, V2CreateFromWebpageActivity.class).putExtra("appType", 6);
		V2CreateFromWebpageActivity screen = start(V2CreateFromWebpageActivity.class, intent);
		EditText url = (EditText) screen.findViewById(R.id.txtWebpageUrl);
		url.setText("mysite.wixsite.example");
		click(screen.findViewById(R.id.btnGenerateWebpageApp));
		// The appType 6 screen rejects a wixsite host with its SquareSpace message.
		assertEquals("This is not a published SquareSpace.com site", latestAlert());

		url.setText("Studio.SquareSpace.example");
		click(screen.findViewById(R.id.btnGenerateWebpageApp));
		logInFor(screen);
		assertEquals("http://Studio.SquareSpace.example", assertOpened("Studio.SquareSpace.example").get("WebpageUrl").getAsString());
	}

	@Test
	public void wixAndWebcomScreensCreateTheirApps() {
		// A user is saved first, so these screens create their apps without asking to log in.
		app.getUserInfoManager().saveUserInfo(AccountTest.user(101));
		V2CreateWixActivity wix = start(V2CreateWixActivity.class);
		((EditText) wix.findViewById(R.id.txtWixOneUrl)).setText("joe.wixsite.example/Home");
		click(wix.findViewById(R.id.btnGenerateWixApp));
		// The "/Home" path is kept in the URL, while the app's name is the host alone.
		assertEquals("http://joe.wixsite.example/Home", assertOpened("joe.wixsite.example").get("WebpageUrl").getAsString());

		V2CreateWebcomActivity webcom = start(V2CreateWebcomActivity.class);
		((EditText) webcom.findViewById(R.id.txtWebcomUrl)).setText("joe.wixsite.example");
		click(webcom.findViewById(R.id.btnGenerateWebcomApp));
		assertEquals("This is not a published Web.com site", latestAlert());
		((EditText) webcom.findViewById(R.id.txtWebcomUrl)).setText("https://joe.webcom.example/About-Us");
		click(webcom.findViewById(R.id.btnGenerateWebcomApp));
		// A URL typed with https keeps its scheme and path.
		assertEquals("https://joe.webcom.example/About-Us", assertOpened("joe.webcom.example").get("WebpageUrl").getAsString());
	}

	@Test
	public void sampleListsOfTheWixAndWebcomScreensShowOnlyTheirType() {
		V2CreateWixActivity wix = start(V2CreateWixActivity.class);
		click(wix.findViewById(R.id.btnWixOneSampleApps));
		Intent list = nextStarted();
		assertEquals(1, list.getIntExtra("appType", 0));
		CustomAppListActivity samples = start(CustomAppListActivity.class, list);
		// The list for type 1 shows two apps, and the one for type 3 below shows one.
		assertEquals(2, ((ListView) samples.findViewById(R.id.applist)).getAdapter().getCount());

		V2CreateWebcomActivity webcom = start(V2CreateWebcomActivity.class);
		click(webcom.findViewById(R.id.btnWebcomSampleApps));
		list = nextStarted();
		assertEquals(3, list.getIntExtra("appType", 0));
		samples = start(CustomAppListActivity.class, list);
		assertEquals(1, ((ListView) samples.findViewById(R.id.applist)).getAdapter().getCount());
	}

	@Test
	public void facebookPageIsFoundAndItsAppCreated() {
		V2CreateFromFacebookActivity screen = start(V2CreateFromFacebookActivity.class);
		AutoCompleteTextView page = (AutoCompleteTextView) screen.findViewById(R.id.actFacebookPage);
		page.setText("cafe");
		click(screen.findViewById(R.id.btnSearchFacebook));
		// Searching "cafe" yields two suggestions; the second is "Cafe Lumiere".
		assertEquals(2, page.getAdapter().getCount());
		assertEquals("Cafe Lumiere", page.getAdapter().getItem(1).toString());

		// picking a page with no user yet asks to log in; the user turns back and types another page
		page.setListSelection(1);
		page.performCompletion();
		idle();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The login is cancelled, so the pick creates no app.
		shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
		// Cyrillic text is typed to cover a search with non-ASCII input.
		page.setText("кафе");
		click(screen.findViewById(R.id.btnGenerateFacebookApp));
		// after login the typed page is searched, not the one picked before
		logInFor(screen);
		// Right after login no app exists yet; instead the suggestions now come from the typed
		// text.
		assertTrue(app.getCustomAppManager().getActiveApps(false).isEmpty());
		assertEquals("Кафе Пушкин", page.getAdapter().getItem(0).toString());
		page.setListSelection(0);
		page.performCompletion();
		idle();
		assertOpened("Кафе Пушкин");
	}

	@Test
	public void sampleAppIsClonedAfterLoginAndOpened() {
		backend.mobileUI = "V1";
		start(MainActivity.class);
		CustomAppListActivity list = start(CustomAppListActivity.class, nextStarted());
		ListView apps = (ListView) list.findViewById(R.id.applist);
		int position = 0;
		// The sample's position is found by scanning, so the test does not depend on the list's
		// order.
		while (!((CustomApp) apps.getAdapter().getItem(position)).getTag().equals("tpl-photo"))
			position++;
		apps.performItemClick(null, position, position);
		logInFor(list);
		assertOpened("Photographer");
		// Cloning leaves the sample untouched: the backend's sample record has no owner and the
		// device still marks tpl-photo as a template.
		assertNull(backend.apps.get("tpl-photo").get("UserID"));
		assertTrue(app.getCustomAppManager().findCustomAppByTag("tpl-photo").isTemplate());
	}
}
