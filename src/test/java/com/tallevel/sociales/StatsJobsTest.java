package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cxense.cxensesdk.CxenseSdk;
import com.cxense.cxensesdk.model.PageViewEvent;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.sociales.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/** The stats: InfoStats hits from the screens that send them, and Cxense page views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsJobsTest {

	/**
	 * The front page sends its InfoStats3 hit (grdroid) with the feed's module and its Cxense page view; the print
	 * edition button sends the app's own InfoStats3 hit (sociales): both are GET requests with the fields their code
	 * builds.
	 */
	@Test
	public void frontPageAndPrintEditionHits() throws Exception {
		MainActivity m = AppHost.launch();
		// The stored GRID is the last field of both hits.
		String grid = GRID.getStoredGRID(m);
		// The trailing "&" keeps module ids such as 1010 from matching.
		String portada = awaitHit("grcidmodulo=101&");
		// startsWith also fixes the order of the first fields.
		assertTrue(portada, portada.startsWith("GET /stats/is3?grcidapp=470&grcversionapp=1.0&grcidmodulo=101&"));
		// The space in the date is sent as %20, while the colons are left as they are.
		assertTrue(portada, portada.contains("&grcidplazaconsulta=2&grcidtcon=0&grcurl=null&grcidfp=portada-618&grcfechapub=2024-06-14%2010:30:00&"));
		assertTrue(portada, portada.contains("&grciddevicecategory=3&") && portada.contains("&grcos=Android&") && portada.endsWith("&grid=" + grid + "&grcd5=estatuscx:0"));

		assertTrue("no Cxense page view for the front page", AppHost.runUntil(() -> pageViews().contains("http://127.0.0.1:8089/secciones/618"), 5000));
		for (PageViewEvent e : CxenseSdk.getInstance().getPushedEvents()) {
			if ("http://127.0.0.1:8089/secciones/618".equals(e.getLocation())) {
				// The site group is the config's CX_SITEGROUP_ID; an anonymous reader has no "ref" id to attach.
				assertEquals("1145678901234567890", e.getSiteId());
				assertEquals("470", e.getCustomParameters().get("ref-fpapp"));
				assertTrue(e.getExternalUserIds().isEmpty());
			}
		}

		m.findViewById(R.id.Main_img_ei).performClick();
		String impresa = awaitHit("grcidmodulo=42&");
		// The referrer module's value is not checked.
		assertTrue(impresa, impresa.startsWith("GET /stats/is3?grcidapp=470&grcversionapp=1.0&grcidmodulo=42&grcidmoduloreferrer="));
		// Here grcidtcon is 1, not 0 as on the front page, and the date is empty.
		assertTrue(impresa, impresa.contains("&grcidplazaconsulta=2&grcidtcon=1&grcurl=null&grcidfp=DesarrolloMovil_56&grcfechapub=&"));
		assertTrue(impresa, impresa.endsWith("&grcipcliente=null&grid=" + grid));
	}

	private static List<String> pageViews() {
		List<String> l = new ArrayList<>();
		for (PageViewEvent e : CxenseSdk.getInstance().getPushedEvents()) {
			l.add(e.getLocation());
		}
		return l;
	}

	private static String awaitHit(String part) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		String[] hit = new String[1];
		assertTrue("no stats hit with " + part, AppHost.runUntil(() -> {
			synchronized (ContentServer.REQUESTS) {
				for (String r : ContentServer.REQUESTS) {
					// The first matching request wins, so an earlier hit of the same module is
					// returned before a later one.
					if (r.startsWith("GET /stats/is3?") && r.contains(part)) {
						hit[0] = r;
						return true;
					}
				}
			}
			return false;
		}, 10000));
		return hit[0];
	}
}
