package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(WixmeTestRunner.class)
public class LaunchTest {

	H5Application app;

	@Before
	public void setUp() {
		app = (H5Application) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private Intent launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void offlineV1WithNoAppsOpensTheScanner() {
		Intent next = launch();
		assertEquals("com.google.zxing.wixme.android.SCAN", next.getAction());
	}

	@Test
	public void v3WithNoAppsAsksForAnAppCode() {
		app.getAppSettingsManager().saveAppSetting(new AppSetting("SampleAppsUIVersion", "V3"));
		assertEquals(V3NewAppActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void oneAppIsOpened() {
		CustomApp customApp = new CustomApp(0, "Cafe", "cafe1");
		app.getCustomAppManager().saveCustomApp(customApp);
		Intent next = launch();
		assertEquals(AppBuilder.class.getName(), next.getComponent().getClassName());
		assertEquals("cafe1", next.getStringExtra("appTag"));
	}
}
