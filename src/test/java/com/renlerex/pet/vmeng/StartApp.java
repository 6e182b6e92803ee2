package com.renlerex.pet.vmeng;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the server replacement on 127.0.0.1, the app created from its manifest, the launcher
 * VMengActivity launched, its splash passed, and the screen it lands on printed. Not part of the test run
 * (its name matches no test pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server replacement: " + AppTestSupport.server());
		Activity splash = Robolectric.buildActivity(VMengActivity.class).setup().get();
		Intent next = AppTestSupport.waitForStarted(splash);
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		AppTestSupport.waitUntil(() -> true);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("texts: " + AppTestSupport.visibleTexts(screen.getWindow().getDecorView()));
	}
}
