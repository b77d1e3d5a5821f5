package com.ixmetia.wixme;

import android.app.Activity;
import android.util.Log;

import com.ixmetia.wixme.tasks.SubmitApplicationLogTask;
import com.ixmetia.wixme.util.Common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

/**
 * Sends an uncaught exception's stack trace to the application log on the backend,
 * then hands it on to the handler that was there before.
 */
public class H5ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public H5ExceptionHandler(Activity activity) {
		this.activity = activity;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// every screen installs one: keep the first handler, so a crash is sent once
		if (current instanceof H5ExceptionHandler)
			current = ((H5ExceptionHandler) current).defaultHandler;
		this.defaultHandler = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stackTrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stackTrace));
		try {
			new SubmitApplicationLogTask().execute(Common.getDeviceID(activity),
					activity.getClass().getName(), stackTrace.toString()).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.d("Wixme", "Error sending crash report:" + e.getMessage());
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
