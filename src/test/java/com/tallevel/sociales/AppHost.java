package com.tallevel.sociales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.SplashActivity;
import com.tallevel.sociales.utils.GenericFileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Plays the phone for the tests: the newspaper's stand-in server, the providers the phone installs, and the clock. */
public final class AppHost {

	private static ContentServer server;

	private AppHost() {
	}

	/** Starts the content stand-in on the port R.string.url_config names and sets up the manifest's providers. */
	public static void start() throws Exception {
		// When the bind fails, server stays null, so every later start() in this JVM tries the
		// bind again and falls back the same way.
		if (server == null) {
			try {
				server = ContentServer.start(ContentServer.DEFAULT_PORT, new File(ContentServer.DEFAULT_DOCS));
			} catch (BindException alreadyRunning) {
				// another test sandbox of this run started it
			}
		}
		// These run on every call, outside the null check: each test gets a new application, and
		// the providers must be registered in it again.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tallevel.sociales.firebaseinitprovider");
		Robolectric.setupContentProvider(PicassoProvider.class, "com.tallevel.sociales.com.squareup.picasso");
		// This one is built by hand rather than with setupContentProvider so that its authority
		// and grantUriPermissions can be set on the ProviderInfo.
		ProviderInfo files = new ProviderInfo();
		files.authority = "com.tallevel.sociales.provider";
		files.grantUriPermissions = true;
		Robolectric.buildContentProvider(GenericFileProvider.class).create(files);
	}

	/**
	 * The splash keeps how far it got in static fields; a test starts the app as a new process does, after the
	 * previous test's download threads have ended and what they posted has run against no splash.
	 */
	public static void newProcess() throws Exception {
		// Each download thread gets at most 30 s. One still running after that is left alive, and
		// the reset below goes ahead anyway. The match is on the name suffix because
		// DownloadConfigs is nested in SplashActivity.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SplashActivity$DownloadConfigs")) t.join(30000);
		}
		// This nulls the static reference to the previous run's download, so it does not carry
		// into this test's splash.
		java.lang.reflect.Field d = SplashActivity.class.getDeclaredField("downloadConfigs");
		d.setAccessible(true);
		d.set(null, null);
		// Idling runs what the joined threads posted before the flags are reset, so those posts
		// cannot set the flags again for the new test.
		shadowOf(Looper.getMainLooper()).idle();
		// Each name must be a static boolean field of SplashActivity. Otherwise getDeclaredField
		// throws, and every launch fails.
		for (String flag : new String[]{"ready", "paused", "adVisible", "permissionRequested", "gpsRequested", "flipOk"}) {
			java.lang.reflect.Field f = SplashActivity.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	/**
	 * The app's start as the launcher runs it: the splash downloads everything and opens MainActivity, which is
	 * returned created and resumed, its first front page loading.
	 */
	public static MainActivity launch() throws Exception {
		// newProcess comes first, so the previous test's threads and posts are gone before this
		// splash starts.
		newProcess();
		start();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		System.out.println("SCREEN splash: " + texts(splash.get().getWindow().getDecorView()));
		answerStoragePermission(splash.get());
		// A one-element array lets the lambda hand the intent out. started() consumes the queue,
		// so the intent it returns must be kept here; it cannot be asked for again.
		Intent[] next = new Intent[1];
		if (!runUntil(() -> (next[0] = started(splash.get(), MainActivity.class)) != null, 30000)) {
			throw new AssertionError("splash never opened MainActivity");
		}
		// MainActivity is built from the splash's own intent, so the extras the splash put in
		// reach it.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** Runs the main looper (and lets background threads work) until the condition holds or the time is up. */
	public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is wall-clock time. Each round advances the looper's clock 100 ms and
		// sleeps 20 ms so real threads can progress. With 3000 ms that is about 25 rounds, roughly
		// 2.5 s of looper time. The condition is checked once more after the deadline.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Acts as the person and the phone at the splash's storage question: accepts the app's dialog, and the system
	 * answers as Android 13 and later do for WRITE_EXTERNAL_STORAGE: denied.
	 */
	public static void answerStoragePermission(Activity a) throws InterruptedException {
		// If no dialog shows within 3 s, nothing is answered and the method returns without
		// failing.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			runUntil(() -> shadowOf(a).getLastRequestedPermission() != null, 3000);
			ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
			// The result array holds one DENIED entry, one for each permission the splash is
			// expected to request here.
			a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[]{PackageManager.PERMISSION_DENIED});
		}
	}

	/** The texts shown in a view tree, for printing what a screen shows. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Newlines are flattened, and each text is followed by " | ". For example, "A\nB" then
			// "C" give "A B | C |" after the trim.
			sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png; returns the drawing. */
	public static Bitmap screenshot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, which a decor view that was never laid
		// out has. Such a view yields a 1x1 image.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The path is relative to the working directory, and the target directory must already
		// exist or this throws.
		try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return b;
	}

	public static ShadowApplication app() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** The next activity the given one started for the class, skipping others (permission requests). */
	public static Intent started(Activity a, Class<?> cls) {
		Intent i;
		// Each intent read here is removed from the activity's queue, so the skipped ones are gone
		// for later callers too. The method returns null once the queue is empty.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** A tap on a link, as a web view hands it to its client. */
	public static WebResourceRequest link(String url) {
		// The request reports a main-frame GET with a gesture and no redirect, so the client
		// treats it as a user's tap.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
