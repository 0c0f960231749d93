package com.tallevel.sociales;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, as the phone's launcher runs it: splash, downloads, then the first section's front page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensTheFrontPage() throws Exception {
		AppHost.start();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		System.out.println("SCREEN splash: " + AppHost.texts(splash.get().getWindow().getDecorView()));
		AppHost.answerStoragePermission(splash.get());
		assertTrue("splash never opened MainActivity",
				AppHost.runUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 30000));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		System.out.println("NEXT: " + next);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Activity m = main.get();
		assertTrue("the front page never showed the first section's notes", AppHost.runUntil(
				() -> AppHost.texts(m.getWindow().getDecorView()).contains("Se casan Mariana Garza y Rodrigo Treviño"), 20000));
		System.out.println("SCREEN main: " + AppHost.texts(m.getWindow().getDecorView()));
		AppHost.screenshot(m, "start");
	}
}
