package com.tallevel.sociales;

import static org.junit.Assert.assertTrue;

import com.tallevel.sociales.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, as the phone's launcher runs it: splash, downloads, then the first section's front page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensTheFrontPage() throws Exception {
		// Goes through the splash and its downloads to MainActivity.
		MainActivity m = AppHost.launch();
		assertTrue("the front page never showed the first section's notes", AppHost.runUntil(
				() -> AppHost.texts(m.getWindow().getDecorView()).contains("Se casan Mariana Garza y Rodrigo Treviño"), 20000));
		// Printing and the screenshot are for inspection only and assert nothing.
		System.out.println("SCREEN main: " + AppHost.texts(m.getWindow().getDecorView()));
		AppHost.screenshot(m, "start");
	}
}
