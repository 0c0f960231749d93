/*
 * Checks the splash activity's start-up message kinds and its GRID gate under Robolectric. Setup
 * waits up to 30 seconds for the splash's own start to finish: a stored GRID, a non-empty retry
 * counter and a next started activity. It then drains the main looper and clears toasts, so each
 * test sees only its own effects. Each test builds one-message lists, passes them to
 * showCustomAlert with version "1.0", and reads the newest dialog or toast after idling the main
 * looper.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.grid.GRIDPreferences;
import com.tallevel.sociales.activities.SplashActivity;
import com.tallevel.sociales.objects.MensajeInicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The splash's rules that the start rests on: start-up message kinds and the GRID gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

	private SplashActivity splash;

	@Before
	public void startDownloaded() throws Exception {
		AppHost.start();
		AppHost.app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// setup() drives the activity through create, start and resume, which starts its download
		// thread.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash's own download thread stores the GRID and finishes by opening MainActivity
		assertTrue(AppHost.runUntil(() -> GRID.getStoredGRID(splash).length() > 0
				&& !GRIDPreferences.getGRID(splash, GRIDPreferences.REINTENTOS).isEmpty()
				&& shadowOf(splash).peekNextStartedActivity() != null, 30000));
		// Runs anything the download thread posted to the main thread before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears toasts shown during the start, so the zero count in the gate test covers only
		// that test's calls.
		ShadowToast.reset();
	}

	private static List<MensajeInicio> message(String version, String kind, String text) {
		MensajeInicio m = new MensajeInicio();
		m.setVersion(version);
		m.setTipo(kind);
		m.setMensaje(text);
		return Collections.singletonList(m);
	}

	/**
	 * Idles first so a dialog that showCustomAlert posts to the main thread exists before the
	 * latest one is read.
	 */
	private static Dialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void startupMessagesFollowTheirKind() {
		// The message's version "0.9" differs from the current "1.0", so the call returns false.
		assertFalse("a message for another version is not shown", splash.showCustomAlert(message("0.9", "1", "Vieja"), "1.0"));

		assertTrue(splash.showCustomAlert(message("1.0", "1", "Hay una versión nueva"), "1.0"));
		AlertDialog storeAndGoOn = (AlertDialog) shownDialog();
		assertEquals("Hay una versión nueva", shadowOf(storeAndGoOn).getMessage().toString());
		storeAndGoOn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(splash.getApplication()).getNextStartedActivity();
		// The queue may still hold the MainActivity intent from the start; intents are skipped
		// until the ACTION_VIEW one.
		while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
			store = shadowOf(splash.getApplication()).getNextStartedActivity();
		}
		assertEquals("http://127.0.0.1:8089/web/descarga.html", store.getDataString());

		assertTrue(splash.showCustomAlert(message("1.0", "2", "Actualiza para continuar"), "1.0"));
		AlertDialog storeAndClose = (AlertDialog) shownDialog();
		// A kind-2 message opens its own new dialog instead of reusing the kind-1 one.
		assertNotSame(storeAndGoOn, storeAndClose);
		assertEquals("Actualiza para continuar", shadowOf(storeAndClose).getMessage().toString());

		assertTrue(splash.showCustomAlert(message("1.0", "3", "Aviso de una sola vez"), "1.0"));
		Dialog once = shownDialog();
		assertEquals("Aviso de una sola vez", shadowOf((AlertDialog) once).getMessage().toString());
		assertTrue(splash.showCustomAlert(message("1.0", "3", "Aviso de una sola vez"), "1.0"));
		// Same instance means the second call opened no new dialog.
		assertSame("a kind-3 message shows only once", once, shownDialog());

		assertTrue(splash.showCustomAlert(message("1.0", "7", "Desconocido"), "1.0"));
		assertSame("an unknown kind shows nothing and goes on", once, shownDialog());
	}

	@Test
	public void withoutGridTheAppDoesNotGoOn() {
		assertTrue("the start stored the GRID service's answer", splash.showCustomAlert(message("1.0", "7", "x"), "1.0"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// the GRID service failed more times than it may: its counter falls below zero
		GRIDPreferences.setGRID(splash, GRIDPreferences.REINTENTOS, "-1");
		// The return value is ignored; only the toast shows the gate refused to go on.
		splash.showCustomAlert(message("1.0", "7", "x"), "1.0");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se necesita conexión"));
	}
}
