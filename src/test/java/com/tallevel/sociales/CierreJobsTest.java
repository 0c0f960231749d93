package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevel.grdroid.cierre.WebviewCierre;
import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.sociales.activities.LoMasVistoActivity;
import com.tallevel.sociales.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The paywall ("cierre") jobs as the app runs them; the stand-in access service always refuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CierreJobsTest {

	/** Copies stdout (where the stand-in server logs each request) so the test can read it. */
	static ByteArrayOutputStream teeStdout() {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (copy) {
					copy.write(b);
				}
			}
		}, true));
		return copy;
	}

	static List<Intent> credentialBroadcasts() {
		List<Intent> got = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("credentialsUpdated"));
		return got;
	}

	static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView f = findWebView(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Start validates access (posts to the access service, stores and broadcasts the refused credentials); the
	 * most-viewed screen, opened from the tools menu, revalidates on resume and shows the paywall dialog.
	 */
	@Test
	public void refusedAccessGatesMostViewed() throws Exception {
		ByteArrayOutputStream log = teeStdout();
		List<Intent> broadcasts = credentialBroadcasts();
		MainActivity m = AppHost.launch();
		assertTrue("no credentials broadcast after start", AppHost.runUntil(() -> !broadcasts.isEmpty(), 20000));
		assertTrue(log.toString().contains("POST /cierre/wsacceso.xml"));
		assertEquals("0", broadcasts.get(0).getStringExtra("statusNav"));
		SharedPreferences prefs = m.getSharedPreferences("GR_Noticias_Cuenta", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("grestado", -1));
		assertEquals(0, prefs.getInt("statusNav", -1));

		// what the tools menu's "Lo más visto" entry calls (MenuToolsAdapter, gr://articulos)
		LoMasVistoActivity.open(m, "http://127.0.0.1:8089/lomasvisto/portada.json", null);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertNotNull(open);
		int before = broadcasts.size();
		Activity lmv = Robolectric.buildActivity(LoMasVistoActivity.class, open).setup().get();
		assertTrue("no paywall on most viewed", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertTrue(broadcasts.size() > before);
		Dialog d = ShadowDialog.getLatestDialog();
		WebView wv = findWebView(d.getWindow().getDecorView());
		assertTrue(wv instanceof WebviewCierre);
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/cierre/opciones.html"));
		assertTrue(!lmv.isFinishing());
	}
}
