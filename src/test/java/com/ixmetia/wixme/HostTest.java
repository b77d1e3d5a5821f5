/*
 * The base class for the app tests: each test gets a fresh backend server and the Robolectric
 * application. Tests start screens with start, which sets the activity up and then idles the main
 * looper, and they read what the app started through nextStarted. Because async tasks run their
 * work on the calling thread, results queued on the main looper arrive at the next idle, so tests
 * idle after each click or result they hand back.
 */
package com.ixmetia.wixme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import wixme.backend.BackendServer;

/**
 * The host: the app under Robolectric, with the backend replacement running on this machine.
 * Background tasks run as soon as they are started; the main looper is idled to deliver their results.
 */
@RunWith(WixmeTestRunner.class)
public abstract class HostTest {

	/**
	 * Both fields are set again before every test by startHost.
	 */
	protected H5Application app;
	protected BackendServer backend;

	@Before
	public void startHost() throws Exception {
		backend = BackendServer.start();
		app = (H5Application) RuntimeEnvironment.getApplication();
		// Runnable::run executes each async task's background work on the calling thread at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the device: its phone permission granted at install, and its IMEI
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
	}

	protected void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity service report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(app, activityClass));
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup takes the activity through create, start and resume, and the idle then delivers
		// any work those steps posted.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected Intent nextStarted() {
		// Each call takes the next recorded start off the queue, so two calls return two different
		// starts.
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown; String.valueOf turns a null message into
		// "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible hides its whole subtree. Empty TextViews are skipped, and
		// children are visited in order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
