/*
 * Tests cover feedback sent from FeedbackActivity to the backend's feedback list, and the crash
 * report reaching the backend's application logs. The crash test swaps the default uncaught
 * exception handler and restores the previous one afterwards.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reporting an issue, and the crash report. */
public class FeedbackTest extends HostTest {

	@Test
	public void issueReachesTheBackendWithTheDeviceIdAndEmptyOneIsRefused() {
		FeedbackActivity screen = start(FeedbackActivity.class);
		// An empty message is refused with a toast, and nothing reaches the backend.
		click(screen.findViewById(R.id.btnSendFeedback));
		assertEquals("Message is required", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.feedback.isEmpty());

		((EditText) screen.findViewById(R.id.txtFeedbackMessage)).setText("Caf\u00e9 & bar list does not refresh, 100% #1");
		click(screen.findViewById(R.id.btnSendFeedback));
		// ServiceInvoker sends it in the query, encoded
		assertEquals("Caf\u00e9 & bar list does not refresh, 100% #1", backend.feedback.get(0)[1]);
		assertEquals(com.ixmetia.wixme.util.Common.getDeviceID(app), backend.feedback.get(0)[0]);
		assertEquals("Thank you, your message was sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncaughtExceptionReachesTheApplicationLogAndIsHandedOn() {
		// A one-element array lets the lambda record the exception, since lambdas can only capture
		// effectively final locals.
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			start(V3NewAppActivity.class);
			start(NewAppActivity.class);
			RuntimeException crash = new IllegalStateException("list adapter lost its data");
			// Calling the handler now installed must log the crash and pass the same exception to
			// the handler set above.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			assertEquals(1, backend.applicationLogs.size());
			Map<String, String> log = backend.applicationLogs.get(0);
			// Position names NewAppActivity, the later of the two screens started.
			assertEquals(NewAppActivity.class.getName(), log.get("Position"));
			assertTrue(log.get("LogText").contains("list adapter lost its data"));
			assertEquals("Wixme", log.get("AppName"));
		} finally {
			// Restoring the previous handler keeps this test's handler out of later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
