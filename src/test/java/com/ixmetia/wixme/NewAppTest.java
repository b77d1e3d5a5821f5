package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixmetia.wixme.models.CustomApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding an app by name and tag, or by a scanned QR code. */
public class NewAppTest extends HostTest {

	private void enter(NewAppActivity screen, String name, String tag) {
		click(screen.findViewById(R.id.btnEnterTag));
		// The dialog is found as the latest alert, so it must be the one the button just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtAppName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtAppTag)).setText(tag);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void appEnteredByNameAndTagIsKeptAndOpened() {
		NewAppActivity screen = start(NewAppActivity.class);
		// The name is checked before the tag, and neither failure starts a screen.
		enter(screen, "", "cafe1");
		assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
		enter(screen, "Cafe", "");
		assertEquals("Tag is required", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		enter(screen, "Cafe", "cafe1");
		assertEquals("cafe1", nextStarted().getStringExtra("appTag"));
		assertEquals("Cafe", app.getCustomAppManager().findCustomAppByTag("cafe1").getName());
		// A kept app finishes this screen.
		assertTrue(screen.isFinishing());

		// A new screen is needed because the first one finished; the tag is refused even under
		// another name.
		enter(start(NewAppActivity.class), "Cafe again", "cafe1");
		assertEquals("App Tag already exists", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void scannedAppIsKeptOrUndeletedAndBadDataRefused() {
		CustomApp deleted = new CustomApp(0, "Bakery", "bakery1");
		deleted.setDeleted(true);
		app.getCustomAppManager().saveCustomApp(deleted);

		NewAppActivity screen = start(NewAppActivity.class);
		click(screen.findViewById(R.id.btnScanQR));
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.wixme.android.SCAN", scan.getAction());
		// Text without "||" is refused as invalid.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "just text"));
		assertEquals("Invalid Data!", ShadowToast.getTextOfLatestToast());

		// The same scan request is answered again; the kept deleted app is undeleted, not
		// duplicated.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Bakery||bakery1"));
		assertEquals("bakery1", nextStarted().getStringExtra("appTag"));
		assertFalse(app.getCustomAppManager().findCustomAppByTag("bakery1").isDeleted());
	}
}
