package com.ixmetia.wixme;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The start: launches MainActivity under Robolectric against the backend replacement, follows it
 * to the screen it routes to and prints each screen. Run it with the README's start command;
 * -Dwixme.ui=V1|V2|V3 sets the UI version the backend announces.
 */
public class WixmeStart extends HostTest {

	@Test
	public void start() {
		backend.mobileUI = System.getProperty("wixme.ui", backend.mobileUI);
		Activity screen = start(MainActivity.class);
		print(screen);
		Intent next = nextStarted();
		if (next == null || next.getComponent() == null) {
			System.out.println("-> " + (next == null ? "no next screen" : "asks for " + next.getAction()));
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			print(start(nextClass, next));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		for (String text : visibleTexts(screen))
			System.out.println("   " + text);
	}
}
