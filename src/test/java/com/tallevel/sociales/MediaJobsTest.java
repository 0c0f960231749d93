/*
 * Runs the gallery, the video player and the print page viewer under Robolectric, starting each
 * screen from the tap that opens it in the app. A test launches the main activity through AppHost,
 * taps a view found by id or text, takes the Intent that was started, and builds the next activity
 * from it. The private helpers share this pattern. nextStarted takes started Intents until one
 * matches, and scrollTo scrolls a list until a title shows. find walks visible views depth first,
 * clickUp climbs to a parent that takes taps, and pinch and touch build a two-finger gesture.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.activities.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import com.tallevel.sociales.objects.ArticuloBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.function.Predicate;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.fragments.GalleryGridFragment;
import com.tallevel.sociales.views.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The gallery viewer and the video player, opened from where the app opens them, on the stand-in's content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

	/** Latest events (photo store) → gallery: counter and caption, swipe, thumbnails, pinch zoom; gated buttons stay gated. */
	@Test
	public void latestEventOpensTheGallery() throws Exception {
		MainActivity m = AppHost.launch();
		m.findViewById(R.id.Main_img_fototienda).performClick();
		// Waits up to 20 s for a row that contains lMR_container, not just for any row to appear.
		assertTrue("latest events never listed", AppHost.runUntil(() -> {
			RecyclerView rv = m.findViewById(R.id.fotoTienda_recycler);
			return rv != null && rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.lMR_container) != null;
		}, 20000));
		RecyclerView rv = m.findViewById(R.id.fotoTienda_recycler);
		rv.getChildAt(0).findViewById(R.id.lMR_container).performClick();
		// getNextStartedActivity removes the intent it returns, so it can be read only once.
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());

		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		// The condition never holds, so this waits the full 1.5 s for the pager and captions to
		// settle.
		AppHost.runUntil(() -> false, 1500);
		// The counter is 1-based and zero-padded to two digits: the first of three photos reads
		// "01 de 03".
		assertEquals("01 de 03", text(g, R.id.txt_gallery_page));
		assertEquals("A su llegada al evento.", text(g, R.id.txt_gallery_detail));

		ViewPager pager = g.findViewById(R.id.galleryBig);
		// Moving the pager to item 1 has to update both the counter and the caption.
		pager.setCurrentItem(1);
		AppHost.runUntil(() -> false, 500);
		assertEquals("02 de 03", text(g, R.id.txt_gallery_page));
		assertEquals("En la mesa de honor.", text(g, R.id.txt_gallery_detail));

		RecyclerView thumbs = g.findViewById(R.id.recycler_gallery);
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		// Tapping thumbnail 2 moves the pager to the third photo, as the counter then shows.
		thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
		AppHost.runUntil(() -> false, 500);
		assertEquals("03 de 03", text(g, R.id.txt_gallery_page));

		// Pager pages are tagged with their position as a String, so the tag "2" finds the third
		// photo's view.
		TouchImageView photo = pager.findViewWithTag("2").findViewById(R.id.PhotoDetail_tiv_main);
		assertTrue("the photo never loaded", AppHost.runUntil(() -> photo.getDrawable() != null, 10000));
		pinch(photo);
		assertTrue("pinch did not zoom: " + photo.getCurrentZoom(), photo.getCurrentZoom() > 1f);

		// navigation status is never "1" here: info, grid and share do nothing
		g.findViewById(R.id.btn_info_gallery).performClick();
		g.findViewById(R.id.btn_view_type).performClick();
		AppHost.runUntil(() -> false, 300);
		// The thumbnails stay visible and no grid fragment takes the main frame, so neither tap
		// had an effect.
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		assertFalse(g.getSupportFragmentManager().findFragmentById(R.id.gallery_main_frame) instanceof GalleryGridFragment);
		// the gallery is not free: close mode 1 puts the paywall's dialog over it
		assertTrue("no paywall dialog", ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		AppHost.screenshot(g, "gallery");
	}

	/** Video section → article → play: after the access check the local video plays; discover, replay, share, newsletter. */
	@Test
	public void videoSectionPlaysTheLocalVideo() throws Exception {
		MainActivity m = AppHost.launch();
		m.findViewById(R.id.Main_img_video).performClick();
		// The title is found by scrolling the list, and the tap climbs to the row's clickable
		// parent.
		clickUp(scrollTo(m, "Así fue la boda Garza Treviño"));
		Intent detail = shadowOf(m).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		MediaActivity player = openPlayer(d, 5001);
		System.out.println("SCREEN player: " + AppHost.texts(player.getWindow().getDecorView()));

		FrameLayout frame = player.findViewById(R.id.frame_player_container);
		assertTrue("no local player", AppHost.runUntil(() -> frame.getChildCount() > 0 && frame.getChildAt(0) instanceof VideoView, 10000));
		VideoView vv = (VideoView) frame.getChildAt(0);
		assertEquals("http://127.0.0.1:8089/video/sociales.mp4", shadowOf(vv).getVideoURIString());
		// Fires the prepared listener by hand; the player's own listener then starts playback and
		// hides the spinner.
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		assertTrue(vv.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.pbr_video_player).getVisibility());

		// replay after the end
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_replay).getVisibility());
		player.findViewById(R.id.btn_replay).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.btn_replay).getVisibility());
		// Replay restarts the same VideoView, which leaves the shadow in its START state.
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());

		// discover list, and a tap switches the video
		RecyclerView discover = player.findViewById(R.id.rv_discover);
		assertTrue("no discover list", AppHost.runUntil(() -> discover.getVisibility() == View.VISIBLE && discover.getChildCount() > 0, 10000));
		System.out.println("SCREEN discover: " + AppHost.texts(discover));
		// Taps the row around the first non-empty text of discover item 1.
		clickUp(find(discover.getChildAt(1), v -> v instanceof TextView && ((TextView) v).getText().length() > 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.pbr_video_player).getVisibility());
		assertEquals("the same player is paused for the new video", ShadowVideoView.PAUSE, shadowOf(vv).getCurrentVideoState());
		// The new video is prepared on the same VideoView, so playback resumes in the same view.
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		assertTrue(vv.isPlaying());

		// share the video now showing
		player.findViewById(R.id.btn_share_all).performClick();
		// Sharing goes through a chooser; the ACTION_SEND intent it wraps carries text with the
		// download page's link.
		Intent shared = nextStarted(player, i -> Intent.ACTION_CHOOSER.equals(i.getAction()), "share chooser");
		Intent inner = shared.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8089/web/descarga.html"));

		// newsletter signup
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_show_newsletter).getVisibility());
		player.findViewById(R.id.btn_show_newsletter).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.container_newsletter).getVisibility());
		((EditText) player.findViewById(R.id.et_mail_newsletter)).setText("ana@correo.example");
		player.findViewById(R.id.btn_newsletter_send).performClick();
		// Waits up to 5 s for the reply toast with exactly this text; after it, the signup box has
		// to be hidden.
		assertTrue("no reply shown", AppHost.runUntil(() -> "¡Listo! Recibirás Sociales TV cada semana en tu correo."
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, player.findViewById(R.id.container_newsletter).getVisibility());
		AppHost.screenshot(player, "player");
	}

	/** Video section → YouTube video: the embed stand-in gets the video and the embed config the app POSTs for. */
	@Test
	public void videoSectionPlaysTheYoutubeVideo() throws Exception {
		MainActivity m = AppHost.launch();
		m.findViewById(R.id.Main_img_video).performClick();
		clickUp(scrollTo(m, "Recorrido por la Expo Novias 2024"));
		Activity d = Robolectric.buildActivity(DetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		MediaActivity player = openPlayer(d, 5002);
		// Reads all text inside the player frame; the embed shows the video id together with its
		// playing state.
		assertTrue("the embed never played", AppHost.runUntil(() -> AppHost.texts(player.findViewById(R.id.frame_player_container))
				.contains("Video k7Qn2sVxL4A Reproduciendo"), 10000));
		// The embed setup is checked through the log lines tagged YouTubeEmbed: one line must
		// carry adTagParameters and the same id 5002 that tagged the play line.
		assertTrue(ShadowLog.getLogsForTag("YouTubeEmbed").stream().anyMatch(l -> l.msg.contains("adTagParameters") && l.msg.contains("idvideo=5002")));
		AppHost.screenshot(player, "youtube");

		// a local video from the discover list takes the frame, and the YouTube embed goes
		RecyclerView discover = player.findViewById(R.id.rv_discover);
		assertTrue("no discover list", AppHost.runUntil(() -> discover.getVisibility() == View.VISIBLE && discover.getChildCount() > 0, 10000));
		clickUp(find(discover.getChildAt(1), v -> v instanceof TextView && ((TextView) v).getText().length() > 0));
		FrameLayout frame = player.findViewById(R.id.frame_player_container);
		assertTrue("no local player", AppHost.runUntil(() -> frame.getChildCount() > 0 && frame.getChildAt(0) instanceof VideoView, 10000));
		// An extra 300 ms lets the fragment removal settle before the frame is checked.
		AppHost.runUntil(() -> false, 300);
		// No fragment left in the frame means the YouTube fragment was removed when the VideoView
		// took its place.
		assertNull("the YouTube embed is still attached", player.getSupportFragmentManager().findFragmentById(R.id.frame_player_container));
	}

	/** Photo store search → gallery → the photo with a video folio → its video. */
	@Test
	public void galleryPhotoWithVideoFolioOpensItsVideo() throws Exception {
		MainActivity m = AppHost.launch();
		FototiendaJobsTest.openWithLatestEvents(m);
		((EditText) m.findViewById(R.id.etBusqueda)).setText("boda");
		m.findViewById(R.id.btnBuscar).performClick();
		RecyclerView rv = m.findViewById(R.id.fotoTienda_recycler);
		// A result is found as a visible view whose tag is the Integer 0 and which takes taps; the
		// same search is then repeated to tap it.
		assertTrue("no search results", AppHost.runUntil(() -> find(rv, v -> Integer.valueOf(0).equals(v.getTag()) && v.hasOnClickListeners()) != null, 20000));
		find(rv, v -> Integer.valueOf(0).equals(v.getTag()) && v.hasOnClickListeners()).performClick();
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ViewPager pager = g.findViewById(R.id.galleryBig);
		// Position 2 holds the photo that has a video folio, shown by its visible play icon.
		pager.setCurrentItem(2);
		assertTrue("no play icon", AppHost.runUntil(() -> pager.findViewWithTag("2") != null
				&& pager.findViewWithTag("2").findViewById(R.id.ivIconPlay).getVisibility() == View.VISIBLE, 10000));
		pager.findViewWithTag("2").findViewById(R.id.ivIconPlay).performClick();
		// Read through the main activity's shadow: Robolectric keeps one queue of started
		// activities for the app, so the gallery's start shows up there.
		Intent video = nextStarted(m, MediaActivity.class);
		// the store's video is not free: the access check ends in the paywall's dialog, nothing plays
		int shown = ShadowDialog.getShownDialogs().size();
		MediaActivity player = Robolectric.buildActivity(MediaActivity.class, video).setup().get();
		assertTrue("no paywall dialog", AppHost.runUntil(() -> ShadowDialog.getShownDialogs().size() > shown
				&& ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
		// An empty frame means no player view was attached.
		assertEquals(0, ((FrameLayout) player.findViewById(R.id.frame_player_container)).getChildCount());
	}

	/** Front page → gallery article → its gallery: counter and caption of the article's gallery. */
	@Test
	public void articleOpensItsGallery() throws Exception {
		MainActivity m = AppHost.launch();
		clickUp(scrollTo(m, "Así se vivió la posada del Club Campestre"));
		Activity d = Robolectric.buildActivity(DetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// The gallery article's tap line is the view tagged with the article whose id is 3001.
		View play = waitForClickLine(d, 3001);
		play.performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		AppHost.runUntil(() -> false, 1000);
		System.out.println("SCREEN article gallery: " + AppHost.texts(g.getWindow().getDecorView()));
		// Only the start of the counter is checked, since this test does not fix the gallery's
		// length.
		assertTrue(text(g, R.id.txt_gallery_page).startsWith("01 de "));
		assertTrue(text(g, R.id.txt_gallery_detail).length() > 0);
		AppHost.screenshot(g, "article-gallery");
	}

	/** A video push tapped while the app has its front page: the launcher opens with the message's data, then the video (5031 is on no front page: fetched by its id). */
	@Test
	public void pushOpensItsVideo() throws Exception {
		MainActivity m = AppHost.launch();
		// Scrolling to a known title first makes sure the front page is loaded before the push
		// intent arrives.
		scrollTo(m, "Así fue la boda Garza Treviño");
		// A launcher intent carrying the tpo, itp and pdo extras; pdo holds 5031, the video that
		// is fetched by its id.
		Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra("tpo", "mmd").putExtra("itp", "2").putExtra("pdo", "5031");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		AppHost.answerStoragePermission(splash);
		// Waits up to 30 s for the splash to start its next screen; peek leaves the intent in
		// place for the get below.
		assertTrue(AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000));
		// Each screen is built from the intent the one before it started: splash to main, then
		// main to player.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		MediaActivity player = Robolectric.buildActivity(MediaActivity.class, nextStarted(main, MediaActivity.class)).setup().get();
		FrameLayout frame = player.findViewById(R.id.frame_player_container);
		assertTrue("no local player", AppHost.runUntil(() -> frame.getChildCount() > 0 && frame.getChildAt(0) instanceof VideoView, 10000));
	}

	/** Print edition in landscape: joined pages show two photos a page (GalleryPageFragment's double page). */
	@Test
	public void printEditionShowsDoublePages() throws Exception {
		MainActivity m = AppHost.launch();
		m.findViewById(R.id.Main_img_ei).performClick();
		assertTrue("no page thumbnails", AppHost.runUntil(() -> {
			RecyclerView rcy = m.findViewById(R.id.Impresa_rcy_thumbs);
			return rcy != null && rcy.getChildCount() > 0;
		}, 20000));
		RecyclerView rcy = m.findViewById(R.id.Impresa_rcy_thumbs);
		// Taps the first visible view that takes taps inside the second thumbnail.
		find(rcy.getChildAt(1), View::hasOnClickListeners).performClick();
		Intent open = nextStarted(m, ImpresaPaginaActivity.class);
		// Landscape is set after the main screen exists, so only the viewer is built with it.
		RuntimeEnvironment.setQualifiers("+land");
		ImpresaPaginaActivity p = Robolectric.buildActivity(ImpresaPaginaActivity.class, open).setup().get();
		// Both halves of a double page, left and right, must be visible with a drawable loaded,
		// within 15 s.
		assertTrue("no double page", AppHost.runUntil(() -> find(p.getWindow().getDecorView(),
				v -> v.getId() == R.id.PhotoDetailD_tiv_right && ((TouchImageView) v).getDrawable() != null) != null
				&& find(p.getWindow().getDecorView(),
				v -> v.getId() == R.id.PhotoDetailD_tiv_left && ((TouchImageView) v).getDrawable() != null) != null, 15000));
		AppHost.screenshot(p, "double-page");
	}

	/** The next screen of that class the activity starts (MainActivity also restarts itself on the way). */
	private static Intent nextStarted(Activity a, Class<?> screen) throws InterruptedException {
		// Matches on the component's class name, so intents with no component, such as a chooser,
		// never match.
		return nextStarted(a, i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()),
				screen.getSimpleName());
	}

	/**
	 * Each poll removes one started intent and keeps it only if wanted accepts it, so skipped
	 * intents are lost to any later wait. A one-element array carries the match out of the lambda,
	 * because the lambda can only use effectively final locals. After 10 s with no match it fails
	 * with "<what> never opened".
	 */
	private static Intent nextStarted(Activity a, Predicate<Intent> wanted, String what) throws InterruptedException {
		Intent[] started = new Intent[1];
		assertTrue(what + " never opened", AppHost.runUntil(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && wanted.test(i)) {
				started[0] = i;
			}
			return started[0] != null;
		}, 10000));
		return started[0];
	}

	/**
	 * Waits up to 20 s for a visible txt_detail_click_info view whose tag is an ArticuloBase with
	 * this id, then looks it up again to return it, since the wait only yields a boolean.
	 */
	private static View waitForClickLine(Activity d, int id) throws InterruptedException {
		Predicate<View> line = v -> v.getId() == R.id.txt_detail_click_info && v.getTag() instanceof ArticuloBase
				&& ((ArticuloBase) v.getTag()).getId() == id;
		assertTrue("article never showed its tap line", AppHost.runUntil(() -> find(d.getWindow().getDecorView(), line) != null, 20000));
		return find(d.getWindow().getDecorView(), line);
	}

	/** In the article the app opens, taps the "play" line of the video article and opens the player it starts. */
	private static MediaActivity openPlayer(Activity d, int id) throws Exception {
		// Uses the same lookup as waitForClickLine, written inline. The started intent must target
		// MediaActivity before the player is built from it.
		assertTrue("article never showed its play line", AppHost.runUntil(() -> find(d.getWindow().getDecorView(),
				v -> v.getId() == R.id.txt_detail_click_info && v.getTag() instanceof ArticuloBase
						&& ((ArticuloBase) v.getTag()).getId() == id) != null, 20000));
		find(d.getWindow().getDecorView(), v -> v.getId() == R.id.txt_detail_click_info && v.getTag() instanceof ArticuloBase
				&& ((ArticuloBase) v.getTag()).getId() == id).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(MediaActivity.class, open).setup().get();
	}

	/** Waits for the list to show the title, scrolling the screen's list down as a person would. */
	private static View scrollTo(Activity a, String title) throws InterruptedException {
		// contentEquals compares against the TextView's CharSequence, so styled text with the same
		// characters also matches.
		Predicate<View> p = v -> v instanceof TextView && title.contentEquals(((TextView) v).getText());
		// At most 40 rounds of a 0.5 s wait and a 400 px scroll, about 20 s in all, before it
		// gives up.
		for (int i = 0; i < 40; i++) {
			AppHost.runUntil(() -> false, 500);
			View f = find(a.getWindow().getDecorView(), p);
			if (f != null) {
				return f;
			}
			// Scrolls the first visible RecyclerView, depth first, that can still move down; once
			// every list is at its end, the loop only waits.
			View list = find(a.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.canScrollVertically(1));
			if (list != null) {
				list.scrollBy(0, 400);
			}
		}
		// Prints the screen's texts before failing, to show what was listed instead.
		System.out.println("SCREEN: " + AppHost.texts(a.getWindow().getDecorView()));
		throw new AssertionError("never listed: " + title);
	}

	/**
	 * Searches depth first, children in index order, and returns the first match. A null view or
	 * one that is not VISIBLE is skipped along with its whole subtree, so a GONE or INVISIBLE
	 * parent hides matching children.
	 */
	private static View find(View v, Predicate<View> p) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the view, or the nearest parent that takes taps. */
	private static void clickUp(View v) {
		// Stops at the root if nothing on the way takes taps; performClick then runs on a view
		// with no listener.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static String text(android.app.Activity a, int id) {
		// Throws if the id is absent or is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Two fingers moving apart over the view's centre. */
	private static void pinch(View v) {
		// Centre of the view's laid-out size; a view not yet measured would be pinched at its
		// corner.
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The first finger goes down 50 px above centre; with n = 1, only the first coordinate
		// pair is used.
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx, cy - 50, cx, cy + 50, 1));
		// The second finger goes down, with pointer index 1 packed into the action's bits above
		// ACTION_POINTER_INDEX_SHIFT.
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 50, cx, cy + 50, 2));
		// Ten moves 16 ms apart, each spreading the fingers 20 px more per side, so the gap grows
		// from 100 px to 500 px.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(touch(t + i * 16, MotionEvent.ACTION_MOVE, cx, cy - 50 - i * 20, cx, cy + 50 + i * 20, 2));
		}
		// Lifts pointer 1 at the final spread, then lifts the last finger 10 ms later.
		v.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 250, cx, cy + 250, 2));
		v.dispatchTouchEvent(touch(t + 210, MotionEvent.ACTION_UP, cx, cy - 250, cx, cy + 250, 1));
	}

	/**
	 * Builds an event with n pointers taken from the two coordinate pairs, with ids 0 and 1, tool
	 * type finger, and pressure and size 1; n must be 1 or 2.
	 */
	private static MotionEvent touch(long t, int action, float x0, float y0, float x1, float y1, int n) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		float[][] xy = {{x0, y0}, {x1, y1}};
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[i][0];
			pc[i].y = xy[i][1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		// Down time and event time are both t; the remaining arguments are meta state 0, button
		// state 0, x and y precision 1, then device id, edge flags, source and flags all 0.
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
