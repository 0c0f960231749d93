/*
 * Drives the app under Robolectric through its paywall flows. Each test launches the app with
 * AppHost, opens a screen, finds the paywall dialog or overlay, and then calls the web view
 * client's handlers directly to check which intents, broadcasts, stored preferences and access
 * states result. Static lists record every activity controller and local-broadcast receiver a test
 * creates, and stopScreens tears them down after each test and restores System.out. Helper methods
 * walk view trees depth-first to find web views, paywall views or texts, and scroll or drag
 * screens with synthetic touch events. Every check expects access to end refused.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.CierreDialog;
import com.tallevel.grdroid.cierre.SwGDialogFragment;
import com.tallevel.grdroid.cierre.WebviewCierre;
import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.grdroid.customwebview.CustomWebView;
import com.tallevel.grdroid.customwebview.MenuWidget;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.sociales.activities.ContactoActivity;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.fragments.DetailFragment;
import com.tallevel.sociales.activities.LoMasVistoActivity;
import com.tallevel.sociales.adapters.LoMasVistoAdapter;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloAir;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paywall ("cierre") jobs as the app runs them; the stand-in access service always refuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CierreJobsTest {

	/** Activities and receivers of one test; stopped after it, since LocalBroadcastManager outlives the test. */
	private static final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Receivers registered by credentialBroadcasts and articleOverlayUnlessFree; without
	 * unregistering them, a later test's broadcasts would land in an earlier test's lists.
	 */
	private static final List<BroadcastReceiver> receivers = new ArrayList<>();
	/**
	 * Captured once, at class load, so stopScreens can undo any number of stacked teeStdout
	 * replacements in one step.
	 */
	private static final PrintStream stdout = System.out;

	/**
	 * Runs after every test, whether it passed or failed, so one test's dialogs, screens and
	 * receivers never leak into the next.
	 */
	@After
	public void stopScreens() {
		// Closes the paywall alert dialog the library keeps statically before the activities
		// behind it are destroyed.
		CierreApp.closeAlertDialog();
		// Walks the list backwards, so a screen opened from another is torn down before its
		// opener; each controller goes through pause, stop and destroy in the order the system
		// uses.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		started.clear();
		for (BroadcastReceiver r : receivers) {
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(r);
		}
		receivers.clear();
		System.setOut(stdout);
	}

	/**
	 * setup runs create, start, postCreate, resume and visible, so the returned activity is on
	 * screen; recording the controller lets stopScreens destroy it afterwards.
	 */
	static <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Copies stdout (where the stand-in server logs each request) so the test can read it. */
	static ByteArrayOutputStream teeStdout() {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Wraps whatever System.out is now, not the saved stdout, so output still reaches the
		// console and any earlier tee.
		PrintStream out = System.out;
		// Each byte goes to the previous stream and then to the copy. The lock on copy orders
		// writes from server threads against the test's toString reads. Autoflush pushes each
		// println out at once.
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

	/**
	 * Returns a live list that gains one intent per credentialsUpdated local broadcast until the
	 * test ends; tests compare its size before and after an action to tell whether access was
	 * revalidated.
	 */
	static List<Intent> credentialBroadcasts() {
		List<Intent> got = new ArrayList<>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		};
		receivers.add(r);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(r, new IntentFilter("credentialsUpdated"));
		return got;
	}

	/**
	 * Depth-first, in child order, returning the first WebView or null. A WebviewCierre is a
	 * WebView too, so on a dialog's decor view this finds the paywall page.
	 */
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

	/** Opens most viewed as the tools menu's "Lo más visto" entry does and waits for its paywall dialog. */
	static LoMasVistoActivity openMostViewed(MainActivity m) throws Exception {
		// open only starts an intent on MainActivity, so the test takes it off the shadow, checks
		// its target and builds the screen itself.
		LoMasVistoActivity.open(m, "http://127.0.0.1:8089/lomasvisto/portada.json", null);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(LoMasVistoActivity.class.getName(), open.getComponent().getClassName());
		LoMasVistoActivity lmv = show(LoMasVistoActivity.class, open);
		// The screen revalidates on resume, which needs a server round trip, hence the long wait;
		// isShowing is checked as well so an older, dismissed dialog cannot satisfy it.
		assertTrue("no paywall on most viewed", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 15000));
		return lmv;
	}

	/**
	 * Start validates access (posts to the access service, stores and broadcasts the refused credentials); the
	 * most-viewed screen revalidates on resume and shows the paywall dialog; when the access service fails, the
	 * escape service answers and the app stays closed.
	 */
	@Test
	public void refusedAccessGatesMostViewed() throws Exception {
		// The tee goes in before launch so the server's request log from startup is captured.
		ByteArrayOutputStream log = teeStdout();
		// Registered before launch, because the first broadcast is sent during the startup
		// validation.
		List<Intent> broadcasts = credentialBroadcasts();
		MainActivity m = AppHost.launch();
		assertTrue("no credentials broadcast after start", AppHost.runUntil(() -> !broadcasts.isEmpty(), 20000));
		assertTrue(log.toString().contains("POST /cierre/wsacceso.xml"));
		// statusNav travels as a string extra in the broadcast but is stored as an int; the -1
		// defaults make a missing key fail instead of passing as 0.
		assertEquals("0", broadcasts.get(0).getStringExtra("statusNav"));
		SharedPreferences prefs = m.getSharedPreferences("GR_Noticias_Cuenta", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("grestado", -1));
		assertEquals(0, prefs.getInt("statusNav", -1));

		// Taking the size first lets the next assert prove that opening the screen sent a new
		// broadcast.
		int before = broadcasts.size();
		LoMasVistoActivity lmv = openMostViewed(m);
		assertTrue(broadcasts.size() > before);
		WebView wv = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(wv instanceof WebviewCierre);
		// The loaded URL doubles as the failure message; startsWith is used because query
		// parameters follow the page name.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/cierre/opciones.html"));
		// The paywall is a dialog over the screen; it must not finish the screen.
		assertFalse(lmv.isFinishing());

		// the access service does not answer: the escape service decides, and refuses
		Cierre.setUrlWSAccesoGPS("http://127.0.0.1:8089/cierre/no_responde.xml");
		// The synchronous call runs on the test thread, so the server log and access state can be
		// checked right after it. The access URL now points at a path that does not answer, so the
		// escape service is asked instead.
		CierreApp.validarAccesoSync(m, false);
		assertTrue(log.toString().contains("POST /cierre/escape.xml"));
		assertEquals(CierreApp.APP_CLOSED, Cierre.getEstadoApp());
		assertEquals(0, CierreApp.getStatusNav(m));
	}

	/** The paywall page's links: mail, phone and browser leave the app, cancel and finish revalidate, sign-in and subscribe ask Google. */
	@Test
	public void paywallLinks() throws Exception {
		List<Intent> broadcasts = credentialBroadcasts();
		MainActivity m = AppHost.launch();
		LoMasVistoActivity lmv = openMostViewed(m);
		WebView wv = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The client gets requests built by AppHost.link, with no page loading involved; a true
		// result means the app handled the link itself instead of letting the page navigate.
		WebViewClient client = shadowOf(wv).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("mailto:suscripciones@sociales.example")));
		// Mail links come back wrapped in a chooser; the mail intent itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(lmv).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:suscripciones@sociales.example", mail.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("tel:8181508300")));
		// A phone link first asks for confirmation in a dialog; only its positive button starts
		// the dial intent.
		AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A condition that is never true turns runUntil into a plain wait of about 200 ms, letting
		// the click's posted work run.
		AppHost.runUntil(() -> false, 200);
		Intent dial = shadowOf(lmv).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:8181508300", dial.getDataString());

		// The openbrowser fragment sends the page outside the app as a VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/web/index.html#openbrowser")));
		Intent view = shadowOf(lmv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());

		// Cancel and finish each revalidate. Sizes are taken just before each link, so each
		// revalidation needs a broadcast of its own.
		int n = broadcasts.size();
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/opciones.html#cancelar")));
		assertTrue("cancel did not revalidate", AppHost.runUntil(() -> broadcasts.size() > n, 15000));
		int n2 = broadcasts.size();
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/opciones.html?estatus=7#finalizar")));
		assertTrue("finish did not revalidate", AppHost.runUntil(() -> broadcasts.size() > n2, 15000));
		// The newest broadcast still reports statusNav 0 after the finish link.
		assertEquals("0", broadcasts.get(broadcasts.size() - 1).getStringExtra("statusNav"));

		// sign-in and subscribe go to Google sign-in (no account on the phone)
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/opciones.html#signinwithgoogle")));
		// With no account on the phone, sign-in and subscribe each start an activity for result;
		// the test tells them apart only by request code.
		assertEquals(9002, shadowOf(lmv).getNextStartedActivityForResult().requestCode);
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/opciones.html#suscribirme")));
		assertEquals(9001, shadowOf(lmv).getNextStartedActivityForResult().requestCode);
		// a plain page link loads in the paywall itself
		assertFalse(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/suscriptor.html")));
	}

	/**
	 * Subscribe: without a Google account the subscription dialog asks Play Billing for the products, which is
	 * unavailable, so none is listed; restore (#RecuperaCompra) finds no billing service and revalidates; access
	 * stays refused.
	 */
	@Test
	public void purchasesFindBillingUnavailable() throws Exception {
		List<Intent> broadcasts = credentialBroadcasts();
		MainActivity m = AppHost.launch();
		LoMasVistoActivity lmv = openMostViewed(m);
		WebView wv = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// The return value does not matter here; what counts is the activity started for result.
		client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/cierre/opciones.html#suscribirme"));
		org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(lmv).getNextStartedActivityForResult();
		// Answering the sign-in with RESULT_CANCELED is what makes the library show its
		// subscription dialog fragment.
		shadowOf(lmv).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		AppHost.runUntil(() -> lmv.getSupportFragmentManager().findFragmentByTag(SwGDialogFragment.TAG) != null, 3000);
		DialogFragment subs = (DialogFragment) lmv.getSupportFragmentManager().findFragmentByTag(SwGDialogFragment.TAG);
		// Counting the fragments catches the dialog being added twice.
		assertEquals("one subscription dialog", 1, lmv.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SwGDialogFragment).count());
		assertNotNull("subscription dialog not shown", subs);
		Dialog d = subs.getDialog();
		assertTrue(d.isShowing());
		AppHost.runUntil(() -> false, 6500); // the dialog waits up to 5 s for billing
		ViewGroup products = d.findViewById(com.tallevel.grdroid.R.id.container_suscriptions_dialog);
		// Without billing, the product container stays empty and its progress bar stays visible.
		assertEquals("products listed without billing", 0, products.getChildCount());
		assertEquals(View.VISIBLE, d.findViewById(com.tallevel.grdroid.R.id.pbr_suscriptions_dialog).getVisibility());

		int n = broadcasts.size();
		// Restore starts from onPageFinished on a page with the RecuperaCompra fragment, called
		// directly instead of through a link.
		client.onPageFinished(wv, "http://127.0.0.1:8089/cierre/AM_ComprarEnGoogle.aspx#RecuperaCompra");
		assertTrue(AppHost.runUntil(() -> "Servicio de compras no disponible.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue("restore did not revalidate", AppHost.runUntil(() -> broadcasts.size() > n, 15000));
		assertEquals(0, CierreApp.getStatusNav(m));
		// Both the stored navigation status and the stored credentials still show the app closed.
		assertEquals(CierreApp.APP_CLOSED, CierreApp.getCredentials(m).getStatusApp());
	}

	/** The in-app browser opened as the tools menu's horoscopes entry: its menu goes back, forward, reloads and opens outside; mail, WhatsApp and outside links leave. */
	@Test
	public void inAppBrowser() throws Exception {
		MainActivity m = AppHost.launch();
		// The address comes from the downloaded configuration, so launch must have let the splash
		// finish its downloads.
		String url = Utils.getDataManager().getConfig("url_horoscopos");
		WebviewActivity.openWeb(url, m, "Horóscopos", true);
		Intent open = shadowOf(m).getNextStartedActivity();
		WebviewActivity w = show(WebviewActivity.class, open);
		WebView wv = w.findViewById(com.tallevel.grdroid.R.id.webViewCustom);
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith(url));
		// the address has no query: the app's parameters are added once
		String loaded = shadowOf(wv).getLastLoadedUrl();
		// split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
		// occurrences: "a?b" gives two parts, one mark.
		assertEquals(loaded, 1, loaded.split("\\?", -1).length - 1);
		assertEquals(loaded, 1, loaded.split("idDisp=", -1).length - 1);
		// A one-second wait gives a paywall time to appear; the page is free, so none may.
		AppHost.runUntil(() -> false, 1000);
		assertFalse("free page gated", ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog);

		// The shadow only counts calls to goBack, goForward and reload, so pushing two entries
		// just gives the menu's entries history to act on.
		shadowOf(wv).pushEntryToHistory(url);
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1:8089/web/privacidad.html");
		// Menu positions 0 to 3 are back, forward, reload and open outside, as the asserts after
		// each call show.
		menu(w, 0);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		menu(w, 1);
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());
		menu(w, 2);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		menu(w, 3);
		Intent outside = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());

		WebViewClient client = shadowOf(wv).getWebViewClient();
		// With a subject, mail is a SEND intent whose subject has %20 decoded to a space.
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("mailto:gossip@sociales.example?subject=Hola%20Sociales&body=texto")));
		Intent mail = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hola Sociales", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// a plain mail link, without subject, opens the chooser with no subject
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("mailto:gossip@sociales.example")));
		Intent chooser = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Share links are caught as a resource loads, not as a navigation; their text parameter
		// becomes EXTRA_TEXT.
		client.onLoadResource(wv, "https://api.whatsapp.com/send?text=Mira");
		Intent wa = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, wa.getAction());
		assertEquals("Mira", wa.getStringExtra(Intent.EXTRA_TEXT));
		// A plain page link returns false, so it loads in the in-app browser.
		assertFalse(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/web/privacidad.html")));
		// The browseoutapp fragment opens the page outside and finishes the in-app browser.
		assertTrue(client.shouldOverrideUrlLoading(wv, AppHost.link("http://127.0.0.1:8089/web/redes.html#browseoutapp")));
		assertTrue(w.isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(w).getNextStartedActivity().getAction());
	}

	/**
	 * Clicks the options button, then clicks a list position directly; the latest popup is cast to
	 * the library's MenuWidget to reach its list.
	 */
	private static void menu(WebviewActivity w, int option) throws Exception {
		w.findViewById(com.tallevel.grdroid.R.id.listaOpciones).performClick();
		PopupWindow popup = AppHost.app().getLatestPopupWindow();
		ListView list = ((MenuWidget) popup).getLista();
		list.performItemClick(null, option, option);
		// A short wait lets the item click's posted work run before the caller asserts.
		AppHost.runUntil(() -> false, 100);
	}

	/**
	 * The house web screen on a page that is not free shows the library's paywall dialog: its mail link addresses
	 * the mail, and back while it rechecks the access closes it without crashing the recheck.
	 */
	@Test
	public void webScreenPaywallDialog() throws Exception {
		MainActivity m = AppHost.launch();
		CustomWebView.openWeb(Utils.getDataManager().getConfig("url_horoscopos"), m, "Horóscopos", false);
		CustomWebView w = show(CustomWebView.class, shadowOf(m).getNextStartedActivity());
		// This screen uses the library's CierreDialog, not the WebviewCierreDialog the most-viewed
		// and contact screens show.
		assertTrue("no paywall dialog", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CierreDialog, 5000));
		Dialog d = ShadowDialog.getLatestDialog();
		WebView wv = findWebView(d.getWindow().getDecorView());
		// Uses the older String overload of shouldOverrideUrlLoading.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:suscripciones@sociales.example"));
		Intent mail = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Here the address goes into EXTRA_EMAIL as a one-entry array, not into the intent's data.
		assertArrayEquals(new String[]{"suscripciones@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// back while the access is rechecked; the recheck's thread must end without an uncaught error
		Throwable[] crash = new Throwable[1];
		// Saved so finally can restore it; otherwise every later test's uncaught errors would land
		// in this array.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// Down then up makes a full back press, which closes the dialog and starts the recheck
			// on another thread.
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(d.isShowing());
			// The recheck's end is seen as an activity started for result on the web screen.
			assertTrue("the recheck never ended", AppHost.runUntil(() -> shadowOf(w).peekNextStartedActivityForResult() != null, 15000));
			// A short extra wait gives a late error on the recheck thread time to reach the
			// handler.
			AppHost.runUntil(() -> crash[0] != null, 500);
			// String.valueOf makes the message "null" on success and the error's text on failure.
			assertNull(String.valueOf(crash[0]), crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** A spacer row (tipo 100) in the most-viewed list gets a view of its own, as the list requires. */
	@Test
	public void mostViewedListTakesASpacerRow() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Position 1 holds the ArticuloAir; creating a holder for its view type must produce an
		// item view.
		LoMasVistoAdapter adapter = new LoMasVistoAdapter(ctx, 0, List.of(new Articulo(), new ArticuloAir()));
		assertNotNull(adapter.createViewHolder(new RecyclerView(ctx), adapter.getItemViewType(1)).itemView);
	}

	/** The drawer's account row (no account) and the contact screen open the access-options page. */
	@Test
	public void accountRowAndContactOpenAccessOptions() throws Exception {
		MainActivity m = AppHost.launch();
		// A plain two-second wait before the drawer row is clicked.
		AppHost.runUntil(() -> false, 2000);
		m.findViewById(R.id.rlAccount).performClick();
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog, 5000));
		WebView wv = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/cierre/opciones.html"));
		ShadowDialog.getLatestDialog().dismiss();
		// Closing both the dialog and the library's static reference lets the contact screen open
		// a dialog of its own.
		CierreApp.closeWebviewCierreDialog();

		ContactoActivity.open(m);
		ContactoActivity c = show(ContactoActivity.class, shadowOf(m).getNextStartedActivity());
		// The second condition demands a web view other than the account dialog's, so the
		// dismissed dialog cannot satisfy the wait.
		assertTrue("no paywall on contact", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog
				&& findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != wv, 15000));
		WebView paywall = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shadowOf(paywall).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/cierre/opciones.html"));
		android.widget.Button servicios = c.findViewById(R.id.btnServicios);
		// With no account, the services button reads Conectar.
		assertEquals("Conectar", servicios.getText().toString());
	}

	/**
	 * Depth-first; hidden views and everything under hidden groups are skipped, so a hidden copy
	 * of a title is not found.
	 */
	static View findText(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof android.widget.TextView
				&& text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the front page's note with this title and opens the article screen with the intent the app built. */
	static DetailActivity openNote(MainActivity m, String title) throws Exception {
		// Waits up to 20 s for the front page to load. Then it makes up to 20 scroll passes of 200
		// px, each followed by a 300 ms wait, for notes further down.
		AppHost.runUntil(() -> findText(m.getWindow().getDecorView(), title) != null, 20000);
		for (int i = 0; i < 20 && findText(m.getWindow().getDecorView(), title) == null; i++) {
			scrollFrontPage(m.getWindow().getDecorView());
			AppHost.runUntil(() -> findText(m.getWindow().getDecorView(), title) != null, 300);
		}
		assertNotNull("note not on the front page: " + title, findText(m.getWindow().getDecorView(), title));
		View v = findText(m.getWindow().getDecorView(), title);
		// Climbs from the title's text view to the nearest ancestor with a click listener, the row
		// that opens the note.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// The click only starts an intent; the test checks its target and builds the article
		// screen from it.
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		return show(DetailActivity.class, open);
	}

	/** Scrolls the visible lists down, as a finger would. */
	static void scrollFrontPage(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Every visible RecyclerView scrolls 200 px, nested ones included, because the walk
		// continues into its children.
		if (v instanceof androidx.recyclerview.widget.RecyclerView) {
			v.scrollBy(0, 200);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				scrollFrontPage(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Searches the fragment tree for the DetailFragment showing this article id that already has a
	 * view, since the article screen can hold several such fragments.
	 */
	static DetailFragment articleFragment(androidx.fragment.app.FragmentManager fm, int id) {
		for (androidx.fragment.app.Fragment f : fm.getFragments()) {
			if (f instanceof DetailFragment && ((DetailFragment) f).getArticulo() != null
					&& ((DetailFragment) f).getArticulo().getId() == id && f.getView() != null) {
				return (DetailFragment) f;
			}
			// Only added fragments are searched further, because asking an unattached fragment for
			// its child manager throws.
			DetailFragment in = f.isAdded() ? articleFragment(f.getChildFragmentManager(), id) : null;
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/**
	 * Like findWebView, but it stops only at a WebviewCierre, so other web views in an article are
	 * passed over.
	 */
	static WebviewCierre findPaywall(View v) {
		if (v instanceof WebviewCierre) {
			return (WebviewCierre) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebviewCierre f = findPaywall(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The article's paywall overlay (the frame holding its WebviewCierre), or null. */
	static View overlay(DetailActivity a, int id) {
		DetailFragment f = articleFragment(a.getSupportFragmentManager(), id);
		View wv = f == null ? null : findPaywall(f.getView());
		// The overlay is the paywall's parent frame; tests check its visibility, not the web
		// view's.
		return wv == null ? null : (View) wv.getParent();
	}

	/** The reader drags the note up (the article checks the paywall on the first drag). */
	static void dragNote(DetailActivity a, int id) throws Exception {
		// Synthetic drag: down at y 400, then eight moves from 380 up to 100 in 40 px steps, with
		// event times 500 - y running from 120 to 400 ms, then up at 500 ms.
		View scroll = articleFragment(a.getSupportFragmentManager(), id).getView().findViewById(R.id.nestedscroll);
		scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 100; y -= 40) {
			scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500 - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		// Lets the drag's posted paywall check run.
		AppHost.runUntil(() -> false, 300);
	}

	/** A closed note shows the overlay with the access-options page once read; a free note stays open. */
	@Test
	public void articleOverlayUnlessFree() throws Exception {
		// Each entry reads "id:open", such as "1003:false" for a closed note.
		List<String> status = new java.util.concurrent.CopyOnWriteArrayList<>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status.add(intent.getStringExtra("contentId") + ":" + intent.getBooleanExtra("contentStatusOpen", false));
			}
		};
		receivers.add(r);
		// Registered before launch so no status broadcast is missed.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(r, new IntentFilter("contentStatusUpdated"));
		MainActivity m = AppHost.launch();
		DetailActivity closed = openNote(m, "Baby shower para Daniela Sada");
		// The overlay exists before any drag; whether it shows is decided only after the first
		// drag.
		assertTrue(AppHost.runUntil(() -> overlay(closed, 1003) != null, 15000));
		dragNote(closed, 1003);
		// Requires both the closed-status broadcast and the overlay becoming visible.
		assertTrue("no overlay on the closed note", AppHost.runUntil(() -> status.contains("1003:false")
				&& overlay(closed, 1003).getVisibility() == View.VISIBLE, 5000));
		WebView wv = findPaywall(overlay(closed, 1003));
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("http://127.0.0.1:8089/cierre/opciones.html"));

		DetailActivity free = openNote(m, "Se casan Mariana Garza y Rodrigo Treviño");
		assertTrue(AppHost.runUntil(() -> overlay(free, 1001) != null, 15000));
		dragNote(free, 1001);
		assertTrue("free note not reported open", AppHost.runUntil(() -> status.contains("1001:true"), 5000));
		// The free note still has an overlay view, but it must stay GONE.
		assertEquals("free note covered", View.GONE, overlay(free, 1001).getVisibility());
	}
}
