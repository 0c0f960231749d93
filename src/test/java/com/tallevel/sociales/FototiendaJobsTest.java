/*
 * Robolectric tests that drive the photo-store fragment inside MainActivity the way a person
 * would: tap the bottom-bar or rail entry, type, pick editions and dates, scroll and tap rows,
 * then check the window's text or the Intent a tap starts. Every wait goes through
 * AppHost.runUntil, which is given a condition and a time limit in milliseconds. Its boolean
 * result is asserted where the wait must succeed, and it is given an always-false condition where
 * it only serves as a pause. The started helper is package-visible because FolderSettingsJobsTest
 * reuses it. Each test begins from its own AppHost.launch().
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.adapters.FototiendaAdapter;
import com.tallevel.sociales.adapters.TopCincoAdapter;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.dialogs.SeccionesDialog;
import com.tallevel.sociales.fragments.FototiendaFragment;
import com.tallevel.sociales.objects.Fototienda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The photo store, opened from the bottom bar or from a front page's top-five rail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FototiendaJobsTest {

	/**
	 * Returns null while the main container holds any other fragment, such as the front page
	 * before the store is opened, so callers can poll it inside runUntil.
	 */
	private static FototiendaFragment fototienda(MainActivity m) {
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
		return f instanceof FototiendaFragment ? (FototiendaFragment) f : null;
	}

	/**
	 * Joins every text under the decor view, so the assertions look for phrases anywhere on screen
	 * rather than in a particular widget.
	 */
	private static String screen(MainActivity m) {
		return AppHost.texts(m.getWindow().getDecorView());
	}

	/** Opens the photo store from the bottom bar and waits for its latest events, which a person sees before typing. */
	static void openWithLatestEvents(MainActivity m) throws InterruptedException {
		m.findViewById(R.id.Main_img_fototienda).performClick();
		// The fragment can exist before onCreateView has run, so getView() is checked before the
		// screen text is read.
		assertTrue("latest events never showed", AppHost.runUntil(() -> fototienda(m) != null && fototienda(m).getView() != null
				&& screen(m).contains("Boda Garza Treviño"), 15000));
	}

	/** Latest events list from url_tvfototienda_lmr; a row opens the gallery of that event's photos. */
	@Test
	public void latestEventsOpenTheEventGallery() throws Exception {
		MainActivity m = AppHost.launch();
		openWithLatestEvents(m);
		System.out.println("SCREEN lmr: " + screen(m));
		RecyclerView list = fototienda(m).getView().findViewById(R.id.fotoTienda_recycler);
		// findViewHolderForAdapterPosition returns null for rows that are not laid out; the wait
		// above ensures row 0 has been drawn.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lMR_container).performClick();
		Intent gallery = started(m, GalleryActivity.class);
		System.out.println("INTENT gallery: " + gallery.getExtras());
		// The whole event travels as a serializable extra, so its photos can be checked without
		// starting GalleryActivity.
		ArticuloGaleria g = (ArticuloGaleria) gallery.getSerializableExtra(GalleryActivity.KEY_GALERIA);
		assertEquals(3, g.getFotos().length);
		assertEquals("http://127.0.0.1:8089/img/boda.jpg", g.getFotos()[0].getImageUrl());
	}

	/** The range check a search rests on: start on or before the end, both yyyyMMdd. */
	@Test
	public void searchDateRangeRule() {
		// Equal days pass, so the rule is inclusive (start ≤ end); the slash-formatted date fails
		// even though it names a real day, so the yyyyMMdd shape is checked too.
		assertTrue(FototiendaFragment.validDatesRange("20240614", "20240614"));
		assertTrue(FototiendaFragment.validDatesRange("20231213", "20240614"));
		assertFalse(FototiendaFragment.validDatesRange("20240615", "20240614"));
		assertFalse(FototiendaFragment.validDatesRange("14/06/2024", "20240614"));
	}

	/** The top-five rail of the first front page opens the photo store searching the tapped name. */
	@Test
	public void topFiveRailSearchesTheName() throws Exception {
		MainActivity m = AppHost.launch();
		// A RecyclerView binds only rows near the screen, so the front list is scrolled to its
		// last item on each poll until the rail's row binds and fills. The rail is looked up again
		// each time because it is null at first.
		assertTrue("no top-five rail", AppHost.runUntil(() -> {
			RecyclerView rail = findRail(m.getWindow().getDecorView());
			scrollFrontToEnd(m.findViewById(R.id.Main_fra_main));
			return rail != null && rail.getChildCount() > 0;
		}, 20000));
		RecyclerView rail = findRail(m.getWindow().getDecorView());
		View item = rail.getChildAt(0);
		// The row's tag carries the name it searches; it is compared with the search field below.
		String name = item.getTag().toString();
		item.performClick();
		assertTrue("the search never ran", AppHost.runUntil(() -> fototienda(m) != null && fototienda(m).getView() != null
				&& screen(m).contains("Total de fotos: 5"), 15000));
		assertEquals(name, ((EditText) fototienda(m).getView().findViewById(R.id.etBusqueda)).getText().toString());
		System.out.println("SCREEN topcinco search: " + screen(m));
	}

	/** The next activity the screen starts of the given class, waiting for the app's downloads; others are skipped. */
	static Intent started(android.app.Activity a, Class<?> cls) throws InterruptedException {
		// A one-element array lets the lambda hand the matching Intent back out.
		Intent[] found = new Intent[1];
		AppHost.runUntil(() -> {
			// getNextStartedActivity removes each Intent it returns, so Intents of other classes
			// are dropped for good. Each poll drains the queue and stops at the first match.
			for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 10000);
		// Null when nothing matched within ten seconds; callers assert on it.
		return found[0];
	}

	private static void scrollFrontToEnd(View v) {
		// Descends only until it meets a vertically scrolling RecyclerView with an adapter and a
		// layout manager. It stops there, so the nested horizontal rail is never scrolled. With 12
		// items, it scrolls to position 11.
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getLayoutManager() != null
				&& ((RecyclerView) v).getLayoutManager().canScrollVertically()) {
			((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				scrollFrontToEnd(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static RecyclerView findRail(View v) {
		// Depth-first, in child order, so the first TopCincoAdapter list met is the one returned.
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof TopCincoAdapter) {
			return (RecyclerView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				RecyclerView r = findRail(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * An empty search is refused; then text + one edition + the date range are POSTed, the grid pages in on scroll,
	 * its ad is asked for with every placeholder filled, the 4th photo (after the ad) opens the gallery of the
	 * results alone at its own place, and a video result opens MediaActivity.
	 */
	@Test
	public void searchPagesAndOpensPhotosAndVideos() throws Exception {
		MainActivity m = AppHost.launch();
		m.findViewById(R.id.Main_img_fototienda).performClick();
		AppHost.runUntil(() -> fototienda(m) != null && fototienda(m).getView() != null, 5000);
		View v = fototienda(m).getView();
		// Search with an empty text field must be refused with the busquedaVacia toast before any
		// request is made.
		v.findViewById(R.id.btnBuscar).performClick();
		AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 2000);
		assertEquals(m.getString(R.string.busquedaVacia), ShadowToast.getTextOfLatestToast());

		((EditText) v.findViewById(R.id.etBusqueda)).setText("Garza");
		v.findViewById(R.id.btn_secciones).performClick();
		// The editions dialog is added to the fragment's child manager, tagged with its class
		// name.
		AppHost.runUntil(() -> fototienda(m).getChildFragmentManager().findFragmentByTag(SeccionesDialog.class.getName()) != null, 3000);
		DialogFragment dialog = (DialogFragment) fototienda(m).getChildFragmentManager().findFragmentByTag(SeccionesDialog.class.getName());
		ListView rows = dialog.getDialog().findViewById(R.id.list);
		rows.performItemClick(null, 0, 0); // all off
		// After row 0 clears every choice, row 2 alone stays chosen; that is why the label reads
		// "Ediciones: Cumbres" below.
		rows.performItemClick(null, 2, 2);
		dialog.getDialog().findViewById(R.id.btn_apply).performClick();
		AppHost.runUntil(() -> false, 300);
		System.out.println("SCREEN search form: " + screen(m));

		v.findViewById(R.id.btnBuscar).performClick();
		RecyclerView grid = v.findViewById(R.id.fotoTienda_recycler);
		assertTrue("first page never showed", AppHost.runUntil(() -> screen(m).contains("Boda Garza Treviño"), 15000));
		System.out.println("SCREEN page0: " + screen(m));
		assertEquals("Ediciones: Cumbres", ((android.widget.TextView) v.findViewById(R.id.fotoTienda_suburbanas)).getText().toString());
		FototiendaAdapter adapter = (FototiendaAdapter) grid.getAdapter();
		System.out.println("COUNT " + adapter.getItemCount());

		// For each page, the count is recorded, the grid is flung far down, and the test waits
		// until the count rises. Together with the first page, that makes three pages.
		for (int page = 1; page <= 2; page++) {
			int before = adapter.getItemCount();
			grid.smoothScrollBy(0, 100000);
			assertTrue("page " + page + " never came", AppHost.runUntil(() -> adapter.getItemCount() > before, 15000));
			System.out.println("COUNT " + adapter.getItemCount());
		}
		assertNotNull("the last page still ends in the loading row", adapter.get(adapter.getItemCount() - 1));
		assertEquals(m.getString(R.string.total_photos) + "9", ((android.widget.TextView) v.findViewById(R.id.fotoTienda_total)).getText().toString());

		// Position 3 is the ad row; scrolling there makes it bind and load its WebView. A "[" left
		// in the URL would mean a placeholder was not filled in.
		grid.scrollToPosition(3);
		assertTrue("no ad among the photos", AppHost.runUntil(() -> CierreJobsTest.findWebView(grid) != null, 5000));
		String adUrl = shadowOf(CierreJobsTest.findWebView(grid)).getLastLoadedUrl();
		assertFalse(adUrl, adUrl.contains("["));

		grid.scrollToPosition(0);
		AppHost.runUntil(() -> false, 300);
		int video = -1;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			Fototienda f = adapter.get(i);
			if (f != null && FototiendaAdapter.TIPO_VIDEO.equals(f.getTipoElemento())) {
				video = i;
				break;
			}
		}
		// Rows 0–2 are photos 1–3, row 3 is the ad and row 4 is photo 4. The gallery skips the ad,
		// so tapping row 4 shows "04 de 09" and not 05.
		assertTrue(adapter.get(3).isAdvertisement());
		grid.scrollToPosition(4);
		AppHost.runUntil(() -> false, 300);
		grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.container).performClick();
		Intent open = started(m, GalleryActivity.class);
		assertNotNull("the photo opened no gallery", open);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		AppHost.runUntil(() -> false, 1000);
		assertEquals("04 de 09", ((TextView) g.findViewById(R.id.txt_gallery_page)).getText().toString());
		assertEquals("Regina Garza y amigas en la pista de baile.", ((TextView) g.findViewById(R.id.txt_gallery_detail)).getText().toString());
		((androidx.viewpager.widget.ViewPager) g.findViewById(R.id.galleryBig)).setCurrentItem(2);
		AppHost.runUntil(() -> false, 500);
		assertEquals("03 de 09", ((TextView) g.findViewById(R.id.txt_gallery_page)).getText().toString());
		assertEquals("Mariana Garza y Rodrigo Treviño en su primer baile.", ((TextView) g.findViewById(R.id.txt_gallery_detail)).getText().toString());

		grid.scrollToPosition(video);
		AppHost.runUntil(() -> false, 300);
		final int vpos = video;
		// Empties the started-Intent queue so that only this tap's Intents remain for started to
		// inspect.
		while (shadowOf(m).getNextStartedActivity() != null) { }
		grid.findViewHolderForAdapterPosition(vpos).itemView.findViewById(R.id.container).performClick();
		Intent media = started(m, MediaActivity.class);
		assertNotNull("video never opened", media);
		System.out.println("INTENT media: " + media.getExtras());
	}

	/** Types the text and taps Search, as a person does. */
	private static void search(View form, String text) {
		((EditText) form.findViewById(R.id.etBusqueda)).setText(text);
		form.findViewById(R.id.btnBuscar).performClick();
	}

	/** Other texts and dates find other photos; a search that matches nothing gets the app's "no results" answer. */
	@Test
	public void searchesFollowTheTextAndDates() throws Exception {
		MainActivity m = AppHost.launch();
		openWithLatestEvents(m);
		View v = fototienda(m).getView();
		TextView total = v.findViewById(R.id.fotoTienda_total);

		// The unaccented "Cantu" must still find Cantú's photos; the total of 2 and the absence of
		// Garza show the results were replaced, not appended.
		search(v, "Cantu");
		assertTrue("Cantú's photos never showed", AppHost.runUntil(() -> screen(m).contains("Valentina Cantú en su vals."), 15000));
		assertEquals(m.getString(R.string.total_photos) + "2", total.getText().toString());
		assertFalse(screen(m).contains("Garza"));

		search(v, "Garza");
		assertTrue(AppHost.runUntil(() -> screen(m).contains("Boda Garza Treviño"), 15000));
		// This Garza search has no edition chosen and reports 10, against the 9 of the
		// edition-limited search in the previous test.
		assertEquals(m.getString(R.string.total_photos) + "10", total.getText().toString());

		// the last week only
		v.findViewById(R.id.btnBusquedaAvanzada).performClick();
		v.findViewById(R.id.btn_fecha_ini).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The start date is set to seven days before today on the device clock, and the end date
		// is left as it was.
		java.util.Calendar week = java.util.Calendar.getInstance();
		week.add(java.util.Calendar.DAY_OF_MONTH, -7);
		picker.updateDate(week.get(java.util.Calendar.YEAR), week.get(java.util.Calendar.MONTH), week.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> !picker.isShowing(), 2000);
		search(v, "Garza");
		// The wait is on the total label because the earlier Garza results are still on screen, so
		// screen text alone could not show the new answer.
		assertTrue("the last week's search never answered", AppHost.runUntil(() -> total.getText().toString().equals(m.getString(R.string.total_photos) + "5"), 15000));

		// Clears earlier toasts so that an old one cannot satisfy the wait below.
		ShadowToast.reset();
		search(v, "Zapata");
		assertTrue("no answer to a search that matches nothing", AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 15000));
		assertEquals(m.getString(R.string.noResultados), ShadowToast.getTextOfLatestToast());
		// When nothing matches, the label keeps its prefix with no number after it.
		assertEquals(m.getString(R.string.total_photos), total.getText().toString());
		assertFalse(screen(m).contains("Garza"));
	}
}
