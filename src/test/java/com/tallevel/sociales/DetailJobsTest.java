/*
 * Tests the article detail screen, reached either by tapping a front-page card or by sending a
 * deep-link intent to the main screen. Helpers walk the visible view tree for text and climb to
 * the nearest clickable ancestor. They read the pager's article list and page fragments through
 * reflection and the fragment managers, and replay touches either into a view or through the
 * window. Before each test, static state an earlier test left behind is cleared: DetailActivity's
 * cached list, AppCompat's tracked delegates and the default night mode. The tests cover page
 * content and the prime media, font size and night mode, the audio bar, the share menu, the
 * related rail, media and web screens, and the paywall overlay.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grshare.EmailActivity;
import com.tallevel.grshare.TwitterDialog;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.dialogs.FontSizeDialog;
import com.tallevel.sociales.fragments.DetailFragment;
import com.tallevel.sociales.fragments.PagerDetailFragment;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.ExpandingFAB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The article detail screen's jobs, opened from a front-page card (or a deep link) as the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {

	/**
	 * Title of article 1001, the card the tests open from the front page.
	 */
	static final String BODA = "Se casan Mariana Garza y Rodrigo Treviño";
	/**
	 * Title of article 1003, reached by deep link and through the related rail.
	 */
	static final String BABY = "Baby shower para Daniela Sada";

	/** Each test is a fresh process: the list an earlier open() kept in DetailActivity's static field is gone. */
	@Before
	public void freshProcess() throws Exception {
		// The static list is cleared by reflection, since it is not public.
		Field f = DetailActivity.class.getDeclaredField("articulosData");
		f.setAccessible(true);
		f.set(null, null);
		// nor are an earlier test's screens alive for AppCompat to recreate at a change of night mode
		Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		// AppCompat's private static set of live delegates, found by name and emptied.
		screens.setAccessible(true);
		((java.util.Collection<?>) screens.get(null)).clear();
		// Resets the process-wide night mode, which a day/night tap in an earlier test may have
		// changed.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
	}

	/** Launches the app, taps the front-page card with the given title, and returns the detail screen it opens. */
	static DetailActivity openFromFrontPage(String title) throws Exception {
		MainActivity m = AppHost.launch();
		// Waits up to 20 s for the card's title to be visible on the front page.
		assertTrue(AppHost.runUntil(() -> find(m.getWindow().getDecorView(), title) != null, 20000));
		View v = find(m.getWindow().getDecorView(), title);
		// The title text itself often has no listener, so this climbs to the nearest ancestor that
		// does, which is the card.
		while (v != null && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		assertNotNull("no tappable card for " + title, v);
		v.performClick();
		// The detail screen is built from the intent the card started.
		return startNext(m, DetailActivity.class);
	}

	/** Builds the activity the given one started, after checking its class. */
	static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		Intent next = next(from);
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		// The started intent must name the expected class exactly.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup runs the new activity through create, start and resume, so its fragments are
		// built.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * The next screen the app started, skipping the splash's late second start of MainActivity (the splash's
	 * delayed start and its permission answer can each open the front page).
	 */
	static Intent next(Activity a) {
		Intent in;
		// Only intents for MainActivity carrying key_splash are skipped; implicit intents, whose
		// component is null, are returned as they are.
		do {
			in = shadowOf(a).getNextStartedActivity();
		} while (in != null && in.getComponent() != null
				&& in.getComponent().getClassName().equals(MainActivity.class.getName()) && in.hasExtra("key_splash"));
		return in;
	}

	static Intent waitStarted(Activity a) throws InterruptedException {
		// One-element array, because the lambda cannot assign a local variable; it still holds
		// null if nothing starts within 10 s.
		Intent[] got = new Intent[1];
		AppHost.runUntil(() -> (got[0] = next(a)) != null, 10000);
		return got[0];
	}

	static TextView find(View v, String text) {
		// A view that is not visible hides its whole subtree, so hidden text is never matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The search is depth-first and matches substrings, so the first TextView containing the
		// text wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static ViewPager pager(DetailActivity d) {
		return d.findViewById(R.id.detail_pager);
	}

	/** The article pages the pager was handed. */
	@SuppressWarnings("unchecked")
	static List<ArticuloBase> articles(DetailActivity d) throws Exception {
		// The pager fragment is found by its tag; its article list is private and read by
		// reflection.
		PagerDetailFragment p = (PagerDetailFragment) d.getSupportFragmentManager().findFragmentByTag(PagerDetailFragment.TAG);
		Field f = PagerDetailFragment.class.getDeclaredField("lstArticulos");
		f.setAccessible(true);
		return (List<ArticuloBase>) f.get(p);
	}

	/** Swipes the pager to the article with the given id and returns that page's built view. */
	static View swipeTo(DetailActivity d, int id) throws Exception {
		List<ArticuloBase> list = articles(d);
		int pos = -1;
		// The loop does not stop early, so if an id occurs twice the last position wins.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				pos = i;
			}
		}
		assertTrue("article " + id + " is not in the pager", pos >= 0);
		// Jumps without animation, then waits up to 5 s for that page's fragment to have a view.
		pager(d).setCurrentItem(pos, false);
		AppHost.runUntil(() -> page(d, id) != null, 5000);
		return page(d, id).getView();
	}

	static DetailFragment page(DetailActivity d, int id) {
		PagerDetailFragment p = (PagerDetailFragment) d.getSupportFragmentManager().findFragmentByTag(PagerDetailFragment.TAG);
		// With no pager fragment, as for a single linked note, the pages are looked up among the
		// activity's own fragments.
		List<Fragment> fs = p != null ? p.getChildFragmentManager().getFragments()
				: d.getSupportFragmentManager().getFragments();
		for (Fragment f : fs) {
			// Only pages whose view exists count, so a page the pager has dropped is not returned.
			if (f instanceof DetailFragment && f.getView() != null && ((DetailFragment) f).getArticulo().getId() == id) {
				return (DetailFragment) f;
			}
		}
		return null;
	}

	static View current(DetailActivity d) throws Exception {
		// Maps the pager's current index to its article id, then to that page's view.
		return page(d, articles(d).get(pager(d).getCurrentItem()).getId()).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pagerShowsEachArticleAndSwipesBetweenTheSection() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		// Waits up to 5 s for the page of article 1001 to be built.
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		View p = page(d, 1001).getView();
		System.out.println("SCREEN detail: " + AppHost.texts(p));
		assertEquals(BODA, text(p, R.id.txt_detail_title));
		assertTrue(text(p, R.id.txt_detail_summary).startsWith("La pareja unió sus vidas"));
		assertEquals("Lucía Villarreal", text(p, R.id.txt_detail_author));
		// The date line joins the city, the date as day/month/year and the 24-hour time.
		assertEquals("Monterrey 14/06/2024 10:30", text(p, R.id.txt_detail_date_time));
		ViewGroup body = p.findViewById(R.id.detail_lyt_articleContainer);
		assertTrue(((TextView) body.getChildAt(0)).getText().toString().startsWith("Bajo un cielo despejado"));
		// The body holds the first paragraph, then the embedded HTML as a WebView, then the next
		// paragraph.
		assertTrue("the included HTML sits after the first paragraph", body.getChildAt(1) instanceof WebView);
		assertTrue(((TextView) body.getChildAt(2)).getText().toString().startsWith("La novia lució"));
		// prime: 3 photos and a video, with counter and thumbnail rail
		assertEquals(4, ((ViewPager) p.findViewById(R.id.prime_pager)).getAdapter().getCount());
		assertEquals("1/4", text(p, R.id.prime_txt_count));
		assertEquals(4, ((RecyclerView) p.findViewById(R.id.prime_recycler)).getAdapter().getItemCount());
		((ViewPager) p.findViewById(R.id.prime_pager)).setCurrentItem(2);
		AppHost.runUntil(() -> false, 300);
		// The counter is one-based: index 2 shows 3/4.
		assertEquals("3/4", text(p, R.id.prime_txt_count));
		// The listen button shows for this note.
		assertEquals(View.VISIBLE, d.findViewById(R.id.escuchar_nota).getVisibility());

		View next = swipeTo(d, 1002);
		assertEquals("Valentina Cantú celebra sus XV años", text(next, R.id.txt_detail_title));
		assertEquals("Redacción Sociales", text(next, R.id.txt_detail_author));
		// Article 1002 comes right after 1001, at index 1.
		assertEquals(1, pager(d).getCurrentItem());
	}

	@Test
	public void deepLinkDownloadsItsArticle() throws Exception {
		AppHost.launch();
		MainActivity m = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sociales://nota?id=1001"))).setup().get();
		DetailActivity d = startNext(m, DetailActivity.class);
		assertTrue("the partial note never downloaded its article", AppHost.runUntil(() -> {
			// The linked note's page starts with a placeholder article of id 0 and is found by
			// that id until the article downloads; getArticuloId then gives the linked id 1001.
			DetailFragment f = page(d, 0);
			return f != null && find(f.getView(), BODA) != null;
		}, 15000));
		View v = page(d, 0).getView();
		// The download spinner is hidden once the article arrives.
		assertEquals(View.GONE, v.findViewById(R.id.detail_deferred_pbr).getVisibility());
		assertTrue(text(v, R.id.txt_detail_summary).startsWith("La pareja unió sus vidas"));
		assertEquals("1/4", text(v, R.id.prime_txt_count));
		assertEquals(1001, page(d, 0).getArticuloId());
	}

	@Test
	public void deepLinkAfterAListShowsTheLinkedArticle() throws Exception {
		openFromFrontPage(BODA); // leaves the front page's list behind in DetailActivity
		MainActivity m = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sociales://nota?id=1003"))).setup().get();
		DetailActivity d = startNext(m, DetailActivity.class);
		// With no pager fragment, the list left by the earlier open was not reused.
		assertNull("the earlier list was shown", d.getSupportFragmentManager().findFragmentByTag(PagerDetailFragment.TAG));
		assertTrue("the linked article never showed", AppHost.runUntil(() -> {
			DetailFragment f = page(d, 0);
			return f != null && text(f.getView(), R.id.txt_detail_title).equals(BABY);
		}, 15000));
	}

	@Test
	public void fontSizeDialogAndDayNight() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		d.findViewById(R.id.font_size).performClick();
		// Waits up to 3 s for the dialog fragment to be added.
		AppHost.runUntil(() -> d.getSupportFragmentManager().findFragmentByTag(FontSizeDialog.TAG) != null, 3000);
		FontSizeDialog dialog = (FontSizeDialog) d.getSupportFragmentManager().findFragmentByTag(FontSizeDialog.TAG);
		View dv = dialog.getDialog().findViewById(R.id.seekbar_font_size).getRootView();
		((SeekBar) dv.findViewById(R.id.seekbar_font_size)).setProgress(20); // 10 + 20 * 0.5 = 20 dp
		dv.findViewById(R.id.btn_apply).performClick();
		// Applying stores the chosen size.
		assertEquals(20f, Prefs.getFontSize(d), 0.01);
		// Expected title size: the stored 20 dp times the title factor, converted to pixels; the
		// page must match it within half a pixel.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f * DetailFragment.FACTOR_SIZE_TXT_TITLE,
				d.getResources().getDisplayMetrics());
		assertTrue("the pages were not rebuilt with the new size", AppHost.runUntil(() -> {
			DetailFragment f = page(d, 1001);
			return f != null && Math.abs(((TextView) f.getView().findViewById(R.id.txt_detail_title)).getTextSize() - px) < 0.5;
		}, 5000));

		// cancel leaves the size as it was
		d.findViewById(R.id.font_size).performClick();
		AppHost.runUntil(() -> false, 300);
		// A fresh dialog is found by the same tag.
		FontSizeDialog again = (FontSizeDialog) d.getSupportFragmentManager().findFragmentByTag(FontSizeDialog.TAG);
		View av = again.getDialog().findViewById(R.id.seekbar_font_size).getRootView();
		((SeekBar) av.findViewById(R.id.seekbar_font_size)).setProgress(0);
		// Cancel after moving the bar to 0 must leave the stored 20.
		av.findViewById(R.id.btn_cancel).performClick();
		assertEquals(20f, Prefs.getFontSize(d), 0.01);

		assertFalse(Prefs.getNightMode(d));
		d.findViewById(R.id.day_night).performClick();
		// One tap both stores night mode and sets AppCompat's default.
		assertTrue(Prefs.getNightMode(d));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		// the fade ends in recreate(); the host's recreate is not run here (Robolectric's ActivityController.recreate
		// trips over a pending traversal barrier now and then)
		assertNotNull("the fade before recreate() did not start", d.findViewById(android.R.id.content).getAnimation());
		// Switches the default back to day before the test ends.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}

	@Test
	public void nightModeShowsLightTextOnADarkPage() throws Exception {
		// as an earlier day/night tap left it: stored, and applied by the last DetailActivity.open()
		Prefs.setNightMode(RuntimeEnvironment.getApplication(), true);
		// Both are set before the screen opens, so it is built in night mode from the start.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		View card = page(d, 1001).getView().findViewById(R.id.card_detail);
		// Scrolls so the card's top edge sits 40 px below the top of the scroll area, leaving page
		// background above it.
		page(d, 1001).getView().findViewById(R.id.nestedscroll).scrollTo(0, card.getTop() - 40);
		AppHost.runUntil(() -> false, 500);
		Bitmap b = AppHost.screenshot(d, "detail-night");
		int[] at = new int[2];
		card.getLocationInWindow(at);
		// 3 px left of the card's corner is page background and 8 px inside is the card; both need
		// luminance below 0.1, and the texts above 0.6.
		assertTrue("the page is not dark", Color.luminance(b.getPixel(at[0] - 3, at[1] + 8)) < 0.1);
		assertTrue("the card is not dark", Color.luminance(b.getPixel(at[0] + 8, at[1] + 8)) < 0.1);
		assertTrue(Color.luminance(((TextView) card.findViewById(R.id.txt_detail_title)).getCurrentTextColor()) > 0.6);
		ViewGroup body = card.findViewById(R.id.detail_lyt_articleContainer);
		assertTrue(Color.luminance(((TextView) body.getChildAt(0)).getCurrentTextColor()) > 0.6);
	}

	@Test
	public void listenDownloadsTheMp3AndPlaysItInTheAudioBar() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		View bar = d.findViewById(R.id.seekbar_container);
		// isShown also requires every ancestor to be visible.
		assertFalse(bar.isShown());
		AppHost.screenshot(d, "detail-day");
		d.findViewById(R.id.escuchar_nota).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		VideoView player = d.findViewById(R.id.audio_player);
		assertTrue("the mp3 was never handed to the player",
				AppHost.runUntil(() -> shadowOf(player).getVideoPath() != null, 15000));
		File f = new File(shadowOf(player).getVideoPath());
		// The downloaded file must have the same length as the file the test server serves, read
		// from the working directory.
		assertEquals(new File("stubs/server/docs/audio/nota-sociales.mp3").length(), f.length());
		assertEquals(BODA, text(bar, R.id.audio_title));
		// A duration of 125000 ms (2:05) is set before onPrepared, so the bar can read it once the
		// player is ready.
		shadowOf(player).setDuration(125000);
		// The listener is called with a null player.
		shadowOf(player).getOnPreparedListener().onPrepared(null); // the player has read the file
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		assertTrue(d.findViewById(R.id.audio_progress).isEnabled());
		// the share button was lifted above the bar: a finger on play/pause reaches it and pauses, then plays
		AppHost.runUntil(() -> false, 500);
		AppHost.screenshot(d, "detail-audio");
		View play = d.findViewById(R.id.btn_play);
		// The share button's first child is the visible round button.
		View share = ((ViewGroup) shareFab(d)).getChildAt(0);
		// The two on-screen rectangles must not overlap.
		assertFalse("the share button covers play/pause", Rect.intersects(screenRect(play), screenRect(share)));
		// The tap is routed through the window, so an overlapping view would take it instead of
		// play/pause.
		tap(d, play);
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
		tap(d, play);
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		// swiping to a note without audio stops the playback and hides the listen button
		swipeTo(d, 1002);
		// Article 1002 has no audio.
		assertEquals(View.GONE, d.findViewById(R.id.escuchar_nota).getVisibility());
		assertEquals(org.robolectric.shadows.ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
		assertEquals("Valentina Cantú celebra sus XV años", text(bar, R.id.audio_title));
	}

	static Rect screenRect(View v) {
		int[] at = new int[2];
		// Position on the screen, so it can be compared with the share button's rectangle.
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** A finger's tap at the middle of the view, handed to the window as the phone does. */
	static void tap(Activity a, View v) throws InterruptedException {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view, e.g. a 100 × 40 view at (20, 300) in the window is tapped at
		// (70, 320).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart, given to the decor view, which passes them to the view
		// under the point; a 200 ms idle follows so the click runs.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.runUntil(() -> false, 200);
	}

	static ExpandingFAB shareFab(DetailActivity d) {
		ExpandingFAB fab = null;
		ViewGroup cl = d.findViewById(R.id.main_content);
		// Scans the main layout's direct children; the last ExpandingFAB found is returned, or
		// null if there is none.
		for (int i = 0; i < cl.getChildCount(); i++) {
			if (cl.getChildAt(i) instanceof ExpandingFAB) {
				fab = (ExpandingFAB) cl.getChildAt(i);
			}
		}
		return fab;
	}

	@Test
	public void shareButtonOpensEachNetworkAndSavesToMyFolder() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		ExpandingFAB fab = shareFab(d);
		assertNotNull(fab);
		// Child 1 holds the action rows; each row's first child is its button.
		ViewGroup actions = (ViewGroup) fab.getChildAt(1);
		assertEquals(6, actions.getChildCount());
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < actions.getChildCount(); i++) {
			// The toast is reset so that, when no intent starts, the toast read belongs to this
			// tap.
			ShadowToast.reset();
			((ViewGroup) actions.getChildAt(i)).getChildAt(0).performClick();
			// Waits up to 10 s per action; a toast stands in when nothing starts.
			Intent in = waitStarted(d);
			if (in == null) {
				opened.add("toast:" + ShadowToast.getTextOfLatestToast());
			} else if (in.getComponent() != null) {
				// Explicit intents are recorded by short class name; implicit ones by action plus
				// the data's host.
				opened.add(in.getComponent().getShortClassName());
			} else {
				opened.add(in.getAction() + (in.getData() != null ? " " + in.getData().getHost() : ""));
			}
		}
		System.out.println("SHARE " + opened);
		// portrait opens upwards: {6,4,3,2,1,7} reversed = my folder, facebook, twitter, whatsapp, email, all
		assertEquals("toast:Guardado correctamente", opened.get(0));
		assertTrue(opened.get(1), opened.get(1).startsWith(Intent.ACTION_VIEW) && opened.get(1).contains("facebook"));
		assertEquals(TwitterDialog.class.getName(), fullName(opened.get(2)));
		// The messaging entry is accepted if any of three markers appears in its action or host.
		assertTrue(opened.get(3), opened.get(3).contains("WhatsApp") || opened.get(3).contains("whatsapp") || opened.get(3).contains("wa.me"));
		assertEquals(EmailActivity.class.getName(), fullName(opened.get(4)));
		assertEquals(Intent.ACTION_CHOOSER, opened.get(5));
		// saving the same note again keeps one row and says so
		ShadowToast.reset();
		((ViewGroup) actions.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("Ya se encuentra en Mi Carpeta", ShadowToast.getTextOfLatestToast());
		// The folder is read from the app's data manager: one row, article 1001.
		List<ArticuloBase> folder = Utils.getDataManager(d).getMyFolder();
		assertEquals(1, folder.size());
		assertEquals(1001, folder.get(0).getId());
	}

	static String fullName(String shortName) {
		// Short names starting with "." are relative to the app's package, e.g. ".EmailActivity"
		// becomes the full name under com.tallevel.sociales; full names pass through unchanged.
		return shortName.startsWith(".") ? "com.tallevel.sociales" + shortName : shortName;
	}

	@Test
	public void relatedExtrasRailOpensItsArticles() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		View p = page(d, 1001).getView();
		RecyclerView rv = p.findViewById(R.id.recycler_extras);
		assertNotNull("no extras rail in the article", rv);
		// The rail's adapter holds two related articles.
		assertEquals(2, rv.getAdapter().getItemCount());
		assertTrue(AppHost.runUntil(() -> rv.getChildCount() > 0 && find(rv, BABY) != null, 5000));
		View v = find(rv, BABY);
		// Climbs from the title to the clickable item view.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		DetailActivity rel = startNext(d, DetailActivity.class);
		assertTrue(AppHost.runUntil(() -> page(rel, 1003) != null, 5000));
		assertEquals(BABY, text(page(rel, 1003).getView(), R.id.txt_detail_title));
		// The related screen's pager holds two articles.
		assertEquals(2, articles(rel).size());
	}

	@Test
	public void galleriesAndVideosInsideArticlesOpenTheirScreens() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		// the prime's video opens the player
		View p = page(d, 1001).getView();
		ViewPager prime = p.findViewById(R.id.prime_pager);
		// Jumps without animation to index 3, the fourth item, the video.
		prime.setCurrentItem(3, false);
		AppHost.runUntil(() -> false, 300);
		// Child 1 of a video page is its play icon.
		View icon = primeChild(prime, 3, 1);
		assertNotNull("no play icon on the prime's video", icon);
		icon.performClick();
		// The play icon opens the media screen.
		assertEquals(MediaActivity.class.getName(), next(d).getComponent().getClassName());

		View gal = swipeTo(d, 3001);
		gal.findViewById(R.id.txt_detail_click_info).performClick();
		// A gallery note's info link opens the gallery screen.
		assertEquals(GalleryActivity.class.getName(), next(d).getComponent().getClassName());
		assertEquals("no audio for a gallery", View.GONE, d.findViewById(R.id.escuchar_nota).getVisibility());
		View vid = swipeTo(d, 5001);
		// The video note's single image opens the media screen.
		vid.findViewById(R.id.img_detail_single).performClick();
		assertEquals(MediaActivity.class.getName(), next(d).getComponent().getClassName());
	}

	/** In the prime page at the given position, the photo (child 0) or the video's play icon (child 1). */
	static View primeChild(ViewPager prime, int position, int child) {
		for (int i = 0; i < prime.getChildCount(); i++) {
			ViewGroup pg = (ViewGroup) prime.getChildAt(i);
			// A page is identified by its first child's tag holding its position; a missing tag
			// compares unequal, and pages the pager has not built are absent, so null is returned.
			if (Integer.valueOf(position).equals(pg.getChildAt(0).getTag())) {
				return pg.getChildAt(child);
			}
		}
		return null;
	}

	@Test
	public void webNoteOpensTheWebScreen() throws Exception {
		AppHost.launch();
		MainActivity m = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sociales://nota?id=7001"))).setup().get();
		DetailActivity d = startNext(m, DetailActivity.class);
		assertTrue(AppHost.runUntil(() -> {
			DetailFragment f = page(d, 0);
			// The web note is ready once its info link exists; waits up to 15 s.
			return f != null && f.getView().findViewById(R.id.txt_detail_click_info) != null;
		}, 15000));
		page(d, 0).getView().findViewById(R.id.txt_detail_click_info).performClick();
		Intent web = next(d);
		assertNotNull(web);
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
	}

	@Test
	public void paywallOverlayCoversAClosedNoteAndLeavesAFreeOneOpen() throws Exception {
		DetailActivity d = openFromFrontPage(BODA);
		AppHost.runUntil(() -> page(d, 1001) != null, 5000);
		View free = page(d, 1001).getView();
		// The drag scrolls the free note; no overlay may appear.
		scroll(free.findViewById(R.id.nestedscroll));
		assertNull("a free note got the paywall", overlay(free));
		// a prime photo opens the full-screen gallery only for navigation status "1"
		View photo = primeChild(free.findViewById(R.id.prime_pager), 0, 0);
		photo.performClick();
		// The photo tap starts nothing here, so next gives null.
		assertNull(next(d));

		View closed = swipeTo(d, 1003);
		// The closed note shows no overlay until it is scrolled.
		assertNull(overlay(closed));
		scroll(closed.findViewById(R.id.nestedscroll));
		// After the drag, the overlay has been added over the closed note.
		View o = overlay(closed);
		assertNotNull("the closed note shows no paywall", o);
		AppHost.screenshot(d, "detail-paywall");
	}

	/** The paywall frame CierreFragment adds: visible, translucent black, holding the paywall web view. */
	static View overlay(View root) {
		ViewGroup g = (ViewGroup) root;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Only a visible, clickable FrameLayout whose single child is a WebView counts as the
			// overlay.
			if (c instanceof android.widget.FrameLayout && c.isClickable() && c.getVisibility() == View.VISIBLE
					&& ((ViewGroup) c).getChildCount() == 1 && ((ViewGroup) c).getChildAt(0) instanceof WebView) {
				return c;
			}
		}
		return null;
	}

	/** A finger drag of 200 px up the article. */
	static void scroll(View nsv) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// Touch down at y 400, moves to 300 and 200 at 50 ms steps, then release; a 500 ms idle
		// follows for the scroll to settle.
		nsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		nsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		nsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		nsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 200, 0));
		AppHost.runUntil(() -> false, 500);
	}
}
