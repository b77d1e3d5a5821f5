package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help, the page viewer, startup, the side menu and about, the overlay, the promo video and the web app shell. */
public class ScreensTest extends HostTest {

	private static String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** A finger goes down on the side menu's list and lifts further along; whether the list's listener takes it. */
	static boolean menuTakesTouch(View list, float downX, float upX) {
		View.OnTouchListener listener = shadowOf(list).getOnTouchListener();
		long now = SystemClock.uptimeMillis();
		listener.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
		listener.onTouch(list, MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, upX, 10, 0));
		return listener.onTouch(list, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, upX, 10, 0));
	}

	@Test
	public void helpIsTheServersPageOrTheBundledOneOffline() {
		assertEquals(Constants.HELP_URL, loaded((WebView) start(HelpActivity.class).findViewById(R.id.wvHelp)));
		goOffline();
		assertEquals(Constants.ASSETS_HELP_URL, loaded((WebView) start(HelpActivity.class).findViewById(R.id.wvHelp)));
	}

	@Test
	public void startupShowsTheServersPageOrTheBundledOneAndKeepsAlwaysShow() {
		StartupActivity startup = start(StartupActivity.class);
		assertEquals("http://appmaker.example/help/device/startupdroid.html", loaded((WebView) startup.findViewById(R.id.wvStartup)));
		CheckBox always = (CheckBox) startup.findViewById(R.id.chkAlwaysShowScreen);
		assertTrue(always.isChecked());
		always.performClick();
		assertFalse(app.getPrefs().getBoolean("showStartup", true));
		goOffline();
		startup = start(StartupActivity.class);
		assertEquals(Constants.ASSETS_STARTUP_URL, loaded((WebView) startup.findViewById(R.id.wvStartup)));
		assertFalse(((CheckBox) startup.findViewById(R.id.chkAlwaysShowScreen)).isChecked());
	}

	@Test
	public void sideMenuOpensSettingsHelpAboutAndHome() {
		NewAppActivity screen = start(NewAppActivity.class);
		ListView menu = (ListView) screen.findViewById(R.id.lvSliderMenuItems);
		// a tap that drifts a pixel is left to the list; a swipe to the left closes the menu
		assertFalse(menuTakesTouch(menu, 100, 99));
		assertTrue(menuTakesTouch(menu, 100, 20));
		menu.performItemClick(null, 0, 0);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.performItemClick(null, 1, 1);
		assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.performItemClick(null, 2, 2);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About Wixme", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Wixme - is an HTML5 caching browser."));
		app.getAppSettingsManager().saveAppSetting(new AppSetting("SampleAppsUIVersion", "V3"));
		menu.performItemClick(null, 3, 3);
		assertEquals(CustomAppListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void overlaysDoNotShowTurnsItOff() {
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowInsOverlay", "1"));
		V2OverlayActivity overlay = start(V2OverlayActivity.class);
		((CheckBox) overlay.findViewById(R.id.chkDoNotShowOverlay)).performClick();
		assertEquals("0", app.getAppSettingsManager().getAppSetting("isShowInsOverlay").getValue());
		overlay.findViewById(R.id.btnOverlayClose).performClick();
		assertTrue(overlay.isFinishing());
	}

	@Test
	public void promoVideoPageOfItsTypeIsLoaded() {
		ActivityController<V2YoutubeActivity> video = Robolectric.buildActivity(V2YoutubeActivity.class,
				new Intent(app, V2YoutubeActivity.class).putExtra("vt", "wix app")).setup();
		WebView view = (WebView) video.get().findViewById(R.id.wvOptionVideo);
		assertEquals("https://dev.builder.example/video.aspx?vt=wix%20app", loaded(view));
		// the screen turned off and on again keeps its video; leaving it releases the view
		video.pause().resume();
		assertFalse(shadowOf(view).wasDestroyCalled());
		video.pause().stop().destroy();
		assertTrue(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void webAppShellLoadsItsPage() {
		WixmeV2 shell = start(WixmeV2.class);
		assertEquals("[http://app.example]", AppBuilderTest.appView(shell).getLoadedUrls().toString());
	}
}
