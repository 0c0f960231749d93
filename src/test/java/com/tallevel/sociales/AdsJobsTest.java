package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.appnexus.opensdk.BannerAdView;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.NexusCatalogParser;
import com.tallevel.grdroid.ads.Placement;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.SplashActivity;
import com.tallevel.sociales.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The ads: the splash ad and the flip (web ads) and the front page's arco and emergente (native ads). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobsTest {

	/**
	 * The splash builds its ad and the flip from the ad config; the pages ask to be resized, the splash ad takes the
	 * page's size, a tap on it leaves the app, its close button hides it for its configured time; the flip ad opens
	 * to its page's size, and the front page opens.
	 */
	@Test
	public void userProfileDecidesWhichAdsShow() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// the access service stores the subscriber profile; 1 shows no ads, 2 only the start-up ones
		com.tallevel.grdroid.cierre.Cierre.savePerfilSuscriptor(c, "1");
		assertFalse(Utils.showAdsByUserProfile(c, 1));
		com.tallevel.grdroid.cierre.Cierre.savePerfilSuscriptor(c, "2");
		assertTrue(Utils.showAdsByUserProfile(c, 1));
		assertFalse(Utils.showAdsByUserProfile(c, 3));
		com.tallevel.grdroid.cierre.Cierre.savePerfilSuscriptor(c, "");
		assertTrue(Utils.showAdsByUserProfile(c, 3));
	}

	@Test
	public void splashAdAndFlip() throws Exception {
		splashFlags(false);
		try {
			splashAdAndFlipPath();
		} finally {
			splashFlags(false);
		}
	}

	/**
	 * The splash keeps its progress in static flags (ready, adVisible, flipOk, ...), which outlive a test in this
	 * JVM: they are put back as a new process has them, before this test and after it (a flipOk left true makes the
	 * next splash flip with no flip config).
	 */
	private static void splashFlags(boolean value) throws Exception {
		// The names must match SplashActivity's static boolean fields. A rename makes
		// getDeclaredField throw, so the test fails instead of leaving a flag set. null is passed
		// because the fields are static.
		for (String name : new String[]{"ready", "gpsRequested", "adVisible", "permissionRequested", "flipOk", "paused"}) {
			java.lang.reflect.Field f = SplashActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, value);
		}
	}

	/**
	 * This is set by the drain loop below, because getNextStartedActivity consumes the
	 * MainActivity intent if the splash has already started it.
	 */
	private Intent main;

	private void splashAdAndFlipPath() throws Exception {
		AppHost.start();
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		SplashActivity splash = c.get();
		AppHost.answerStoragePermission(splash);
		ViewGroup adContainer = splash.findViewById(R.id.Splash_lyt_adcontainer);
		ViewGroup flipContainer = splash.findViewById(R.id.Splash_rly_flipContainer);
		assertTrue("the splash ad and the flip were never built", AppHost.runUntil(
				() -> webView(adContainer) != null && webView(flipContainer) != null, 30000));

		WebView adPage = webView(adContainer);
		String url = shadowOf(adPage).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8089/anuncios/intersticial.html?suburbana=sierramadre&ancho=320&alto=470"));

		// The pages ask for their size as the ad server's pages do: loading resize.jpg with the size.
		WebView flipPage = webView(flipContainer);
		// The page's callbacks are called by hand, as the pages would trigger them, because a
		// Robolectric WebView loads no page content.
		client(flipPage).onLoadResource(flipPage, "http://127.0.0.1:8089/anuncios/resize.jpg?grwidth=320&grheight=480");
		client(adPage).onLoadResource(adPage, "http://127.0.0.1:8089/anuncios/resize.jpg?grwidth=300&grheight=250");
		float density = splash.getResources().getDisplayMetrics().density;
		// The size is given in dp and checked in pixels, truncated. At density 1.5, 300 becomes
		// 450.
		assertTrue("the splash ad never took the page's size", AppHost.runUntil(
				() -> adContainer.getLayoutParams().width == (int) (300 * density) && adContainer.getVisibility() == View.VISIBLE, 3000));

		// A tap, then the page's navigation to its landing page (not on an ignored ad-server domain): it opens outside the app.
		long t = SystemClock.uptimeMillis();
		// The touch is dispatched before the navigation, in the order a real tap produces them.
		adPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// handled: the slot does not load the landing page as well
		assertTrue(client(adPage).shouldOverrideUrlLoading(adPage, AppHost.link("https://joyeria-del-valle.example/anillos")));
		Intent out = null;
		// The loop drains every started intent, so each one is seen once. It keeps the ACTION_VIEW
		// intent as the click and any component intent as the next screen.
		for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
			System.out.println("STARTED " + i);
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				out = i;
			} else if (i.getComponent() != null) { // not the system's permission request
				main = i;
			}
		}
		assertNotNull("the ad's click opened nothing", out);
		assertEquals("https://joyeria-del-valle.example/anillos", out.getDataString());

		// Closing hides the ad and keeps it hidden for its "tiempocerrado" (60 s).
		Advertisement ad = (Advertisement) adPage.getParent();
		// The close button has no resource id and is found by its fixed numeric id.
		View close = ad.findViewById(123987456);
		assertTrue("the close button never showed", AppHost.runUntil(() -> close.getVisibility() == View.VISIBLE, 3000));
		close.performClick();
		// INVISIBLE rather than GONE, so the container keeps its place in the layout.
		assertEquals(View.INVISIBLE, adContainer.getVisibility());
		AdConfig splashCfg = Utils.getDataManager(splash).getAdConfig("splash");
		assertFalse("a closed ad came back at once", splashCfg.shouldShowAd(splashCfg.getPlacement(splash), false));

		// The flip ad, built collapsed (height 0), opened to the page's size fitted to the screen. Whether the splash then
		// turns over to it depends on the page answering before the downloads end: under Robolectric the main looper
		// only runs the splash's posts after its download thread is through, so the splash opens the front page
		// without waiting for the flip.
		Advertisement flip = (Advertisement) flipPage.getParent();
		// Only "opened" is checked; the exact height depends on the screen fit.
		assertTrue("the flip ad stayed collapsed", flip.getLayoutParams().height > 0);
		// main may already have been caught by the drain above. Otherwise the test waits, and peek
		// leaves the intent for getNextStartedActivity to take below.
		assertTrue("the splash never opened MainActivity", main != null || AppHost.runUntil(
				() -> shadowOf(splash).peekNextStartedActivity() != null, 15000));
		if (main == null) {
			main = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/** The ad catalog as the splash reads it: an empty default or placement keys object reads as no keywords. */
	@Test
	public void catalogWithEmptyKeys() throws Exception {
		List<Placement> placements = new ArrayList<>();
		// The empty keysdef and keys objects must parse without error. get(1) is the second
		// placement in listed order, the one with a key.
		new NexusCatalogParser(new ArrayList<>(), placements, new StringBuilder()).parse(new JSONObject(
				"{\"checksum\":\"c1\",\"keysdef\":{},\"placements\":[{\"index\":1,\"id\":\"19950001\",\"w\":320,\"h\":50,\"keys\":{}},"
				+ "{\"index\":2,\"id\":\"19950002\",\"w\":300,\"h\":250,\"keys\":{\"pos\":\"middle\"}}]}"));
		assertEquals(2, placements.size());
		assertEquals("19950002", placements.get(1).getId());
		assertEquals("middle", placements.get(1).getLstCustomKeywords().get(0).getValue());
	}

	/**
	 * The front page's arco (native, AppNexus) opens over the list with the catalog's keywords; scrolling down
	 * brings the pop-up ("emergente"), whose close button hides it and keeps it away for its configured time.
	 */
	@Test
	public void frontPageArcoAndEmergente() throws Exception {
		MainActivity m = AppHost.launch();
		View root = m.getWindow().getDecorView();
		ViewGroup arco = root.findViewById(R.id.Portada_lyt_adArco);
		// The arco view is looked up on each poll because it may not exist yet.
		assertTrue("the arco never showed", AppHost.runUntil(() -> root.findViewById(R.id.Portada_CVS_adArco) != null
				&& root.findViewById(R.id.Portada_CVS_adArco).getVisibility() == View.VISIBLE, 20000));
		BannerAdView arcoBanner = banner(root.findViewById(R.id.Portada_lyt_adArco));
		assertNotNull(arcoBanner);
		List<Pair<String, String>> keywords = arcoBanner.getCustomKeywords();
		// The list goes in the message so a failure shows the keywords actually set.
		assertTrue(keywords.toString(), keywords.contains(Pair.create("app", "sociales"))
				&& keywords.contains(Pair.create("plaza", "monterrey")) && keywords.contains(Pair.create("plataforma", "android")));

		RecyclerView list = root.findViewById(R.id.Portada_rcy_main);
		ViewGroup emergente = root.findViewById(R.id.Portada_lyt_adContainer);
		list.scrollBy(0, 200);
		assertTrue("scrolling down never brought the emergente", AppHost.runUntil(
				() -> banner(emergente) != null && emergente.getVisibility() == View.VISIBLE, 10000));

		AppCompatImageButton close = find(emergente, AppCompatImageButton.class);
		assertNotNull(close);
		close.performClick();
		// A condition that never holds waits the full second, letting posted work run before the
		// check.
		AppHost.runUntil(() -> false, 1000);
		assertEquals(View.INVISIBLE, emergente.getVisibility());
		AdConfig portadas = Utils.getDataManager(m).getAdConfig("portadas");
		assertFalse("a closed emergente came back at once", portadas.shouldShowAd(portadas.getPlacement(m), false));
		// Closing the emergente leaves the arco in place.
		assertTrue(arco.getChildCount() > 0);
	}

	/**
	 * The ad slots inside screens: the native ad the front page's feed places in its list, the article's ad in its
	 * body, the print edition's web
	 * ad and the photo store's web ad placed among its photos.
	 */
	@Test
	public void listArticlePrintEditionAndPhotoStoreSlots() throws Exception {
		MainActivity m = AppHost.launch();
		View root = m.getWindow().getDecorView();
		RecyclerView list = root.findViewById(R.id.Portada_rcy_main);
		assertTrue("the front page list never showed", AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4, 20000));
		// These are one-element arrays because the lambdas can only write to effectively final
		// variables.
		boolean[] listAd = new boolean[1];
		// The scan checks at most the first 8 positions, polling 500 ms each, and stops at the
		// first native ad.
		for (int i = 0; i < 8 && !listAd[0]; i++) {
			list.scrollToPosition(i);
			AppHost.runUntil(() -> (listAd[0] = banner(list) != null), 500);
		}
		assertTrue("the list's ad item holds no native ad", listAd[0]);

		// The article (open, "libre") carries an ad in its body: a native ad at its place in the text.
		list.scrollToPosition(0);
		AppHost.runUntil(() -> false, 500);
		// textView returns null if no text matches. The walk goes up to the row that holds the
		// click listener.
		View item = textView(list, "Se casan Mariana Garza y Rodrigo Treviño");
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		Intent detail = shadowOf(m).getNextStartedActivity();
		// The detail activity is built by hand because Robolectric only records the intent and
		// does not start the activity.
		android.app.Activity d = Robolectric.buildActivity(Class.forName(detail.getComponent().getClassName()).asSubclass(android.app.Activity.class), detail).setup().get();
		assertTrue("the article's body never held its ad", AppHost.runUntil(
				() -> d.getWindow().getDecorView().findViewWithTag("adnexus") != null, 15000));

		// The print edition's web ad joins its slot when its page asks for its size.
		m.findViewById(R.id.Main_img_ei).performClick();
		Advertisement[] printAd = new Advertisement[1];
		assertTrue("the print edition's ad was never built", AppHost.runUntil(() -> {
			for (androidx.fragment.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
				if (f instanceof com.tallevel.sociales.fragments.ImpresaFragment) {
					try {
						// The field name must match ImpresaFragment's field. When several
						// fragments match, the last one found wins.
						java.lang.reflect.Field a = f.getClass().getDeclaredField("advertisement");
						a.setAccessible(true);
						printAd[0] = (Advertisement) a.get(f);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
			return printAd[0] != null && webView(printAd[0]) != null;
		}, 10000));
		WebView printPage = webView(printAd[0]);
		String url = shadowOf(printPage).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8089/anuncios/banner.html?seccion=&suburbana=sierramadre&ancho=320&alto=470"));
		client(printPage).onLoadResource(printPage, "http://127.0.0.1:8089/anuncios/resize.jpg?grwidth=300&grheight=250");
		float density = m.getResources().getDisplayMetrics().density;
		assertTrue("the print edition's slot never showed its ad", AppHost.runUntil(() -> {
			ViewGroup slot = root.findViewById(R.id.Impresa_rly_ad);
			// The same Advertisement object must sit in the slot, so it is checked by identity.
			return slot != null && slot.getChildCount() > 0 && slot.getChildAt(0) == printAd[0]
					&& slot.getLayoutParams().width == (int) (300 * density);
		}, 3000));

		// The photo store places its web ad among the photos a search finds.
		FototiendaJobsTest.openWithLatestEvents(m);
		((android.widget.EditText) root.findViewById(R.id.etBusqueda)).setText("boda");
		root.findViewById(R.id.btnBuscar).performClick();
		assertTrue("the photo store's search never showed", AppHost.runUntil(() -> {
			RecyclerView photos = root.findViewById(R.id.fotoTienda_recycler);
			return photos != null && photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0;
		}, 15000));
		RecyclerView photos = root.findViewById(R.id.fotoTienda_recycler);
		boolean[] storeAd = new boolean[1];
		// Every result position is tried, for 300 ms each, until one holds the store's ad page.
		for (int i = 0; i < photos.getAdapter().getItemCount() && !storeAd[0]; i++) {
			photos.scrollToPosition(i);
			AppHost.runUntil(() -> (storeAd[0] = webView(photos) != null
					&& shadowOf(webView(photos)).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/anuncios/banner.html?seccion=&suburbana=sierramadre")), 300);
		}
		assertTrue("the photo store's ad never came among its photos", storeAd[0]);
	}

	/**
	 * The search is depth-first, in child order, and includes v itself. It returns the first match
	 * or null.
	 */
	private static View textView(View v, String text) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = textView(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static WebView webView(ViewGroup container) {
		return find(container, WebView.class);
	}

	/**
	 * Only a BannerAdView inside an AdvertisementNexus counts.
	 */
	private static BannerAdView banner(ViewGroup container) {
		AdvertisementNexus n = find(container, AdvertisementNexus.class);
		return n == null ? null : find(n, BannerAdView.class);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The client comes from the shadow, so the test calls the callbacks the app installed.
	 */
	private static WebViewClient client(WebView page) {
		return shadowOf(page).getWebViewClient();
	}

}
