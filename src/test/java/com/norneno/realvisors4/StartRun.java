package com.norneno.realvisors4;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app as a launcher starts it, with two cameras, and writes a PNG of each screen it
 * reaches to target/screens/. Not part of the default test run: mvn test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	@Test
	public void start() throws Exception {
		AppRun.add_cameras(2);
		Activity screen = AppRun.launch();
		int n = 0;
		while (screen != null && n < 5) {
			System.out.println("screen " + n + ": " + screen.getClass().getSimpleName() + " -> "
					+ AppRun.screenshot(screen, n + "_" + screen.getClass().getSimpleName()));
			screen = AppRun.follow(screen);
			n++;
		}
	}
}
