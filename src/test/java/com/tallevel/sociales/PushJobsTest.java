/*
 * Exercises the app's push-notification path under Robolectric. A local HTTP server answers each
 * request with the XML file found under stubs/server/docs at the request's path, and it records
 * each call so tests can check what the app posted. The tests drive FCMMessagingService directly
 * through onNewToken and onMessageReceived. They read the notifications from the shadow
 * NotificationManager and tap their PendingIntents to see what MainActivity starts next. The app's
 * database outlives each test, so freshDevice clears registration and My folder. startPushService
 * points url_pn_ws at the local server and keeps the earlier value, which the @After method writes
 * back.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.media.Audio;
import com.tallevel.grdroid.media.BaseMediaActivity;
import com.tallevel.grdroid.media.PlaybackControlsFragment;
import com.tallevel.grdroid.media.PlaybackService;
import com.tallevel.grdroid.media.Video;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.ArticuloParcial;

import com.sun.net.httpserver.HttpServer;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.fcm.FCMMessagingService;
import com.tallevel.sociales.fragments.PushConfigFragment;
import com.tallevel.sociales.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push notifications: Firebase hands the app a token and messages by calling FCMMessagingService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

	/** The push web service as the test sees it: the stand-in's push documents, and every call it gets (path?body). */
	private HttpServer pushService;
	/**
	 * The server's handler thread appends while the test thread iterates in call(); a
	 * copy-on-write list lets that iteration run over a snapshot without a
	 * ConcurrentModificationException.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * JUnit builds a new instance per test, so this is null at each test's start and holds
	 * url_pn_ws as it was before the first startPushService.
	 */
	private String configuredService;

	private void startPushService() throws Exception {
		// A fixed loopback port; backlog 0 lets the system pick its default queue length.
		pushService = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		// One context at "/" catches every path, so any document the app asks for is answered and
		// recorded.
		pushService.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Each call is kept as path, "?" and body; a registration post becomes
			// "/push/registro.xml?registrationId=token-abc..." and so on.
			calls.add(ex.getRequestURI().getPath() + "?" + body);
			// The file path mirrors the request path relative to the working directory, e.g.
			// /push/periodo.xml is read from stubs/server/docs/push/periodo.xml; a missing file
			// makes readAllBytes throw before any header is sent.
			byte[] doc = Files.readAllBytes(new File("stubs/server/docs" + ex.getRequestURI().getPath()).toPath());
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The real length gives a fixed Content-Length; passing 0 here would switch HttpServer
			// to a chunked body.
			ex.sendResponseHeaders(200, doc.length);
			// Closing the body stream ends the exchange.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(doc);
			}
		});
		pushService.start();
		DataBaseManager dbm = Utils.getDataManager(RuntimeEnvironment.getApplication());
		// Saving only while null keeps the first value when a test starts the server twice, so the
		// second call does not overwrite it with the local URL.
		if (configuredService == null) {
			configuredService = dbm.getConfig("url_pn_ws");
		}
		// From here every push document the app requests resolves under stubs/server/docs/push.
		dbm.saveConfig("url_pn_ws", "http://127.0.0.1:8091/push", true);
	}

	/**
	 * The app keeps its database open across tests in this JVM: start each test from a device never registered,
	 * with nothing in My folder.
	 */
	private static DataBaseManager freshDevice() {
		// Blanks the stored device id and token so registration starts from scratch, and empties
		// My folder so a save check sees only this test's save.
		DataBaseManager dbm = Utils.getDataManager(RuntimeEnvironment.getApplication());
		dbm.saveConfig("pn_id_disp", "", true);
		dbm.saveConfig("pn_gcm_reg_token", "", true);
		dbm.deleteAllOfMyFolder();
		return dbm;
	}

	/**
	 * Runs after each test, failed ones included; tests that never started the server leave
	 * url_pn_ws as it was.
	 */
	@After
	public void stopPushService() {
		if (pushService != null) {
			// Stops without waiting for exchanges in progress.
			pushService.stop(0);
			Utils.getDataManager(RuntimeEnvironment.getApplication()).saveConfig("url_pn_ws", configuredService, true);
		}
	}

	/**
	 * Matches by prefix on the whole recorded string and returns the first hit or null; with
	 * several calls for one document the earliest wins, which is why tests clear calls before each
	 * step they check.
	 */
	private String call(String doc) {
		for (String c : calls) {
			if (c.startsWith("/push/" + doc)) {
				return c;
			}
		}
		return null;
	}

	/** Firebase's data message as FCMMessagingService receives it. */
	private static void receive(String from, String... keyValues) {
		// "from" is the sender, e.g. "1234567" or a "/topics/..." name; the varargs are key/value
		// pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		Bundle b = new Bundle();
		b.putString("from", from);
		for (int i = 0; i < keyValues.length; i += 2) {
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		// A fresh service instance per message; onMessageReceived runs on the test thread, so its
		// notification is posted before this returns.
		Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
	}

	private static List<Notification> shown() {
		// All notifications posted so far on the app's manager.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The notification shown with this id (the content id the service notifies it under). */
	private static Notification shown(int id) {
		// The tests pass the id the message carried: "not" for articles (1001), or "pdo" or "id"
		// for multimedia (6001, 88).
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** Taps: the system sends the PendingIntent's Intent, which (NEW_TASK | CLEAR_TASK) starts a new MainActivity. */
	private static MainActivity tap(PendingIntent pi) {
		// getSavedIntent is the Intent the PendingIntent wraps; setup() runs create, start and
		// resume so MainActivity handles it as on a real tap.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(pi).getSavedIntent()).setup().get();
	}

	@Test
	public void newTokenRegistersTheDevice() throws Exception {
		AppHost.launch();
		startPushService();
		DataBaseManager dbm = freshDevice();
		// The count before registration lets the check below see exactly one new notification, the
		// confirmation.
		int before = shown().size();

		Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-abc");

		// Registration runs off the test thread; this polls up to ten seconds until the service's
		// device id is stored and both follow-up posts have arrived, and prints the calls on
		// failure.
		assertTrue("registration incomplete: " + calls, AppHost.runUntil(() -> "880012".equals(dbm.getConfig("pn_id_disp"))
				&& call("periodo.xml") != null && call("noticias.xml") != null, 10000));
		assertEquals("token-abc", dbm.getConfig("pn_gcm_reg_token"));
		String reg = call("registro.xml");
		// The first registration goes out with idDispositivo=0, before the service has given the
		// device an id.
		assertTrue(reg, reg.contains("registrationId=token-abc") && reg.contains("idDispositivo=0") && reg.contains("idAplicacion=47"));
		// news switch on and the default period (every day, whole day) for the id the service gave
		assertTrue(call("noticias.xml"), call("noticias.xml").contains("idDispositivo=880012") && call("noticias.xml").contains("habilitado=1"));
		String period = call("periodo.xml");
		assertTrue(period, period.contains("dias=127") && period.contains("horaInicial=00:00:01") && period.contains("horaFinal=23:59:00"));
		assertEquals(before + 1, shown().size());
		boolean confirmed = false;
		for (Notification n : shown()) {
			// String.valueOf turns a missing text into "null" rather than throwing.
			boolean confirmation = "Listo: recibirás las noticias de Sociales.".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			confirmed |= confirmation;
			// Android 12 and later refuse PendingIntents without a mutability flag
			assertTrue("confirmation's intent not immutable", !confirmation || shadowOf(n.contentIntent).isImmutable());
		}
		assertTrue("no confirmation notification", confirmed);
	}

	@Test
	public void nextStartRegistersWhenTheFirstRegistrationFailed() throws Exception {
		AppHost.launch();
		DataBaseManager dbm = freshDevice();
		startPushService();
		// The URL now points at a closed port, so the registration call fails.
		pushService.stop(0); // the push service is down
		Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-abc");
		// The condition never holds, so this just lets the app run a full second for the failed
		// registration to finish.
		AppHost.runUntil(() -> false, 1000);
		assertEquals("token-abc", dbm.getConfig("pn_gcm_reg_token"));
		// The token is kept though registration failed; this is the state the next start has to
		// repair.
		assertTrue(Utils.isNullOrEmpty(dbm.getConfig("pn_id_disp")));

		// the next start (validateFCM) registers the stored token once the service answers again
		startPushService();
		// Only calls from the second start count.
		calls.clear();
		AppHost.launch();
		assertTrue("the start never registered the device", AppHost.runUntil(() -> "880012".equals(dbm.getConfig("pn_id_disp")), 10000));
		assertTrue(call("registro.xml"), call("registro.xml").contains("registrationId=token-abc"));
	}

	@Test
	public void incomingMessagesShowOnTheirChannel() throws Exception {
		AppHost.launch();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

		// The notification is posted under the "not" value 1001, not the "id" value 77; the
		// picture comes from the local content server.
		receive("1234567", "tpo", "bkn", "id", "77", "not", "1001", "sec", "618", "msg", "Se casan Mariana Garza y Rodrigo Treviño",
				"rsm", "La boda será en San Pedro", "img", "http://127.0.0.1:8089/img/boda.jpg");
		Notification n = shown(1001);
		assertEquals(FCMMessagingService.CHANNEL_BN, n.getChannelId());
		// Android 12 and later refuse PendingIntents without a mutability flag
		assertTrue("content intent not immutable", shadowOf(n.contentIntent).isImmutable());
		assertTrue("action intents not immutable", shadowOf(n.actions[0].actionIntent).isImmutable() && shadowOf(n.actions[1].actionIntent).isImmutable());
		assertEquals("Se casan Mariana Garza y Rodrigo Treviño", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("La boda será en San Pedro", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The picture is already in place when onMessageReceived returns.
		assertNotNull("no picture", n.extras.getParcelable(Notification.EXTRA_PICTURE));
		// The first action saves; the second opens the push settings, as the settings test taps
		// it.
		assertEquals(2, n.actions.length);
		assertEquals("Guardar", n.actions[0].title.toString());

		// "apn" posts to its own channel, which the start created
		receive("1234567", "tpo", "apn", "not", "1002", "msg", "Aviso de Sociales");
		n = shown(1002);
		assertEquals(FCMMessagingService.CHANNEL_CUSTOM, n.getChannelId());
		assertNotNull("custom channel never created", nm.getNotificationChannel(FCMMessagingService.CHANNEL_CUSTOM));
		assertEquals("Aviso de Sociales", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// topic messages and unknown kinds are dropped
		int count = shown().size();
		receive("/topics/sociales", "tpo", "bkn", "not", "1003", "msg", "x");
		receive("1234567", "tpo", "zzz", "not", "1004", "msg", "x");
		receive("1234567", "tpo", "BKN", "not", "1005", "msg", "x");
		assertEquals(count, shown().size());
	}

	@Test
	public void articleNotificationOpensAndSavesTheArticle() throws Exception {
		AppHost.launch();
		DataBaseManager dbm = freshDevice();
		receive("1234567", "tpo", "bkn", "id", "77", "not", "1001", "sec", "618", "msg", "Se casan Mariana Garza y Rodrigo Treviño",
				"rsm", "La boda será en San Pedro");
		Notification n = shown(1001);

		MainActivity opened = tap(n.contentIntent);
		Intent detail = shadowOf(opened).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		ArticuloParcial a = (ArticuloParcial) detail.getSerializableExtra("article");
		// The article URL is built from the "not" value 1001.
		assertEquals("articulo/1001/470", a.getUrlArticulo());
		// A plain tap opens the article without saving it.
		assertFalse(a.getSave());

		// "Guardar": the article opens and lands in My folder once downloaded
		MainActivity saving = tap(n.actions[0].actionIntent);
		Intent detail2 = shadowOf(saving).getNextStartedActivity();
		// Building the detail screen starts the download; the article reaches My folder only after
		// it, hence the fifteen-second poll.
		Robolectric.buildActivity(DetailActivity.class, detail2).setup();
		assertTrue("never saved to My folder", AppHost.runUntil(() -> {
			for (ArticuloBase b : dbm.getMyFolder()) {
				if (b.getId() == 1001) return true;
			}
			return false;
		}, 15000));
	}

	@Test
	public void multimediaNotificationsOpenByTheirType() throws Exception {
		AppHost.launch();
		// Kind "mmd" with "itp" 4 is audio; with no "not" value the notification goes under the
		// "id" value 88.
		receive("1234567", "tpo", "mmd", "itp", "4", "id", "88", "msg", "Nota de Sociales", "rsm", "En audio",
				"trk", "http://127.0.0.1:8089/audio/nota-sociales.mp3", "img", "http://127.0.0.1:8089/img/boda.jpg");
		MainActivity m = tap(shown(88).contentIntent);
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_player) instanceof PlaybackControlsFragment);
		Intent play = shadowOf(m).getNextStartedService();
		assertEquals(PlaybackService.class.getName(), play.getComponent().getClassName());
		assertEquals("action_play", play.getAction());
		ArrayList<Audio> list = play.getParcelableArrayListExtra("lstAudioUrls");
		assertEquals("http://127.0.0.1:8089/audio/nota-sociales.mp3", list.get(0).getUrlAudio());

		// "itp" 5 opens the "web" URL in WebviewActivity, under the "pdo" value 6001.
		receive("1234567", "tpo", "mmd", "itp", "5", "pdo", "6001", "msg", "Looks de la semana", "web", "http://127.0.0.1:8089/web/looks.html");
		MainActivity w = tap(shown(6001).contentIntent);
		Intent web = shadowOf(w).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/web/looks.html", web.getStringExtra(WebviewActivity.KEY_URL));

		// a video of the front page opens in the media screen; a gallery opens by its id
		DataBaseManager dbm = Utils.getDataManager(RuntimeEnvironment.getApplication());
		// The video (itp 2) and gallery (itp 3) below are found in the stored front page, so it
		// must be in the database first.
		assertTrue("front page never stored", AppHost.runUntil(() -> dbm.getArticulo("5001") != null, 20000));
		receive("1234567", "tpo", "mmd", "itp", "2", "pdo", "5001", "msg", "Video de la boda");
		Intent video = shadowOf(tap(shown(5001).contentIntent)).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(5001, ((Video) video.getParcelableExtra(BaseMediaActivity.KEY_VIDEO)).getIdVideo());
		receive("1234567", "tpo", "mmd", "itp", "3", "pdo", "3001", "msg", "Galería de la boda");
		Intent gallery = shadowOf(tap(shown(3001).contentIntent)).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The three photos come from the stored gallery.
		assertEquals(3, ((ArticuloGaleria) gallery.getSerializableExtra(GalleryActivity.KEY_GALERIA)).getFotos().length);
	}

	/** A gallery or video on no stored front page is downloaded by its id, then shown. */
	@Test
	public void galleryAndVideoNotStoredAreDownloadedAndShown() throws Exception {
		AppHost.launch();
		receive("1234567", "tpo", "mmd", "itp", "3", "pdo", "3021", "msg", "Galería de la cena de gala");
		MainActivity m = tap(shown(3021).contentIntent);
		// The gallery is downloaded first, so its start comes later; peek polls without taking the
		// Intent off the queue.
		assertTrue("gallery never opened", AppHost.runUntil(() -> shadowOf(m).peekNextStartedActivity() != null, 10000));
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ViewPager pager = g.findViewById(R.id.galleryBig);
		// The pager tags each page by position; page "0" counts as loaded once its image has a
		// drawable.
		assertTrue("the photo never loaded", AppHost.runUntil(() -> pager.findViewWithTag("0") != null
				&& ((ImageView) pager.findViewWithTag("0").findViewById(R.id.PhotoDetail_tiv_main)).getDrawable() != null, 10000));
		// "01 de 04" is the counter for the first of four photos.
		assertEquals("01 de 04", ((TextView) g.findViewById(R.id.txt_gallery_page)).getText().toString());
		assertEquals("Los socios llegaron al salón principal.", ((TextView) g.findViewById(R.id.txt_gallery_detail)).getText().toString());
		AppHost.screenshot(g, "push-gallery");

		receive("1234567", "tpo", "mmd", "itp", "2", "pdo", "5031", "msg", "Video de la cena de gala");
		MainActivity v = tap(shown(5031).contentIntent);
		assertTrue("video never opened", AppHost.runUntil(() -> shadowOf(v).peekNextStartedActivity() != null, 10000));
		Intent video = shadowOf(v).getNextStartedActivity();
		assertEquals(5031, ((Video) video.getParcelableExtra(BaseMediaActivity.KEY_VIDEO)).getIdVideo());
		MediaActivity player = Robolectric.buildActivity(MediaActivity.class, video).setup().get();
		FrameLayout frame = player.findViewById(R.id.frame_player_container);
		// The player frame gets a VideoView child once the downloaded video is ready.
		assertTrue("no local player", AppHost.runUntil(() -> frame.getChildCount() > 0 && frame.getChildAt(0) instanceof VideoView, 10000));
		assertEquals("http://127.0.0.1:8089/video/sociales.mp4", shadowOf((VideoView) frame.getChildAt(0)).getVideoURIString());
	}

	@Test
	public void settingsActionShowsAndPostsThePushSettings() throws Exception {
		AppHost.launch();
		startPushService();
		DataBaseManager dbm = freshDevice();
		Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-abc");
		// Registration has to finish first: the settings read posts the device id the service
		// gave.
		assertTrue(AppHost.runUntil(() -> "880012".equals(dbm.getConfig("pn_id_disp")), 10000));
		receive("1234567", "tpo", "bkn", "not", "1001", "msg", "Se casan");
		// Drops registration and message traffic so only the settings screen's calls are checked.
		calls.clear();

		MainActivity m = tap(shown(1001).actions[1].actionIntent);
		assertTrue("settings never showed", AppHost.runUntil(() -> {
			View v = m.findViewById(R.id.Push_lyt_main);
			return v != null && v.getVisibility() == View.VISIBLE;
		}, 10000));
		assertNotNull("alert settings never read", call("alertas.xml"));
		assertTrue(call("alertas.xml").contains("idDispositivo=880012"));
		ToggleButton monFri = m.findViewById(R.id.toggleMontoFri);
		ToggleButton satSun = m.findViewById(R.id.toggleSattoSun);
		ToggleButton noMolestar = m.findViewById(R.id.toggleNoMolestar);
		// The initial toggle states and start time come from the alertas document the screen read.
		assertTrue(monFri.isChecked() && satSun.isChecked() && !noMolestar.isChecked());
		assertEquals("00:00", ((TextView) m.findViewById(R.id.Push_txt_timeini)).getText().toString());

		// days: weekends off
		calls.clear();
		satSun.performClick();
		assertTrue(AppHost.runUntil(() -> call("periodo.xml") != null, 5000));
		assertTrue(call("periodo.xml"), call("periodo.xml").contains("dias=31") && call("periodo.xml").contains("habilitado=1"));

		// quiet hours: alerts from 07:30
		calls.clear();
		m.findViewById(R.id.Push_txt_timeini).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The positive button sends the picked time with zero seconds, unlike the 00:00:01 the
		// registration sent.
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> call("periodo.xml") != null, 5000));
		assertTrue(call("periodo.xml"), call("periodo.xml").contains("horaInicial=07:30:00"));

		// news switch: do not disturb turns alerts off
		calls.clear();
		noMolestar.performClick();
		// Do not disturb posts the news switch and the period both.
		assertTrue(AppHost.runUntil(() -> call("noticias.xml") != null && call("periodo.xml") != null, 5000));
		assertTrue(call("noticias.xml"), call("noticias.xml").contains("habilitado=0"));

		// sound: kept on the device
		Spinner sound = m.findViewById(R.id.Push_spr_sonido);
		// With two sounds, 1 - position picks the other one: 0 gives 1 and 1 gives 0.
		String other = String.valueOf(1 - sound.getSelectedItemPosition());
		sound.setSelection(1 - sound.getSelectedItemPosition());
		// The poll's result is ignored so the assertion below reports both values on failure.
		AppHost.runUntil(() -> other.equals(dbm.getConfig("pn_sound")), 2000);
		assertEquals(other, dbm.getConfig("pn_sound"));
	}

	/** Settings the service never answered are not posted when the screen is left: that would turn the alerts off. */
	@Test
	public void leavingSettingsThatNeverLoadedPostsNothing() throws Exception {
		MainActivity m = AppHost.launch();
		startPushService();
		DataBaseManager dbm = freshDevice();
		Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-abc");
		// Waiting for all registration posts keeps them from landing after calls is cleared below.
		assertTrue(AppHost.runUntil(() -> "880012".equals(dbm.getConfig("pn_id_disp")) && call("periodo.xml") != null && call("noticias.xml") != null, 10000));
		// Kept so the finally block can restore it; the database outlives this test.
		String oac = dbm.getConfig("pn_oac");
		dbm.saveConfig("pn_oac", "ausente.xml", true); // the settings read fails
		try {
			// Opens the settings screen directly rather than from a notification.
			m.setMainView(new PushConfigFragment(), MainActivity.LEVEL_UTILS);
			// The progress bar going GONE marks the failed read as over.
			assertTrue("settings never stopped loading", AppHost.runUntil(() -> {
				View p = m.findViewById(R.id.Push_pbr_main);
				return p != null && p.getVisibility() == View.GONE;
			}, 10000));
			calls.clear();
			m.getSupportFragmentManager().popBackStack(); // leaves the screen
			// A second for any post leaving the screen might send.
			AppHost.runUntil(() -> false, 1000);
			assertNull(calls.toString(), call("periodo.xml"));
			assertNull(calls.toString(), call("noticias.xml"));
		} finally {
			// Restored even when an assertion above fails.
			dbm.saveConfig("pn_oac", oac, true);
		}
	}
}
