package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixmetia.wixme.util.Settings;

import org.junit.Test;

/** The settings screen. */
public class SettingsTest extends HostTest {

	private static void tap(SettingsActivity settings, int listId, int position) {
		ListView list = (ListView) settings.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void rowsOpenTheirPages() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, R.id.lvHelp, 0);
		assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(settings, R.id.lvTermsAndPrivacy, 1);
		Intent privacy = nextStarted();
		assertEquals("Privacy Policy", privacy.getStringExtra("title"));
		assertEquals("http://terms.appmaker.example", privacy.getStringExtra("page"));
		tap(settings, R.id.lvOPLicences, 0);
		assertEquals("http://phonegap.com/about/license/", nextStarted().getStringExtra("page"));
		tap(settings, R.id.lvSendUsage, 0);
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(settings).clickMenuItem(0);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void switchesAreKeptAndReadBack() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, R.id.lvSendUsage, 1);
		tap(settings, R.id.lvOthers1, 0);
		assertTrue(Settings.isSendUsageData(app));
		assertTrue(Settings.isDeveloperMode(app));
		tap(start(SettingsActivity.class), R.id.lvOthers1, 0);
		assertFalse(Settings.isDeveloperMode(app));
	}
}
