/*
 * Drives the print-edition screens under Robolectric and checks two things: the views they build,
 * and the request lines the test server prints to stdout. requests() replaces System.out with a
 * stream that copies output and splits it into lines, so it has to run before the app makes the
 * requests a test looks for. restoreStdout puts the saved stream back after each test.
 * openFromBottomBar is the shared way in: it waits until the print fragment and its page rail are
 * on screen. The page-viewer test builds ImpresaPaginaActivity itself from the Intent the main
 * activity started.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.dialogs.DialogImpresa;
import com.tallevel.sociales.dialogs.ImpresaShareDialog;
import com.tallevel.sociales.fragments.GalleryGridFragment;
import com.tallevel.sociales.fragments.ImpresaFragment;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.HTMLCustom;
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

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The print edition: its screen from the bottom bar, a section's download, and the page viewer behind the paywall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpresaJobsTest {

	/**
	 * Holds the System.out that requests() replaced, so restoreStdout can put it back; it is
	 * static and stays null until the first capture in this class.
	 */
	private static PrintStream stdout;

	@After
	public void restoreStdout() {
		// When no capture has run yet there is nothing to restore; otherwise the stream saved by
		// the latest capture is reinstated.
		if (stdout != null) {
			System.setOut(stdout);
		}
	}

	/** The stand-in server's request lines ("GET /path?query -> status"), as it prints them. */
	static List<String> requests() {
		// The printing thread appends to the list, inside the synchronized write, while the test
		// thread reads the list and takes subList views of it; a copy-on-write list lets both
		// happen at once.
		List<String> lines = new CopyOnWriteArrayList<>();
		// Saves the current stream for two uses: the copying stream forwards to it, and
		// restoreStdout puts it back.
		PrintStream out = stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public synchronized void write(int b) {
				// Every byte still reaches the saved stream, so console output looks as it did
				// before.
				out.write(b);
				// A newline closes the line, so "GET /a -> 200\n" adds "GET /a -> 200" and clears
				// the buffer; text after the last newline is never added.
				if (b == '\n') {
					lines.add(line.toString());
					line.setLength(0);
				} else {
					// Each byte is cast to a char on its own, so a multi-byte character turns into
					// several chars; the request lines matched here are ASCII.
					line.append((char) b);
				}
			}
		}, true));
		return lines;
	}

	/**
	 * Taps the print button and waits up to 5 s for the main container to hold an ImpresaFragment.
	 * It then waits up to 10 s for the page rail to have an adapter and at least one child view.
	 * Callers therefore receive a fragment whose rails are already laid out.
	 */
	static ImpresaFragment openFromBottomBar(MainActivity m) throws Exception {
		m.findViewById(R.id.Main_img_ei).performClick();
		assertTrue("the bottom bar's print button opened no print screen", AppHost.runUntil(
				() -> m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main) instanceof ImpresaFragment, 5000));
		ImpresaFragment f = (ImpresaFragment) m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
		RecyclerView top = f.getView().findViewById(R.id.Impresa_rcy_thumbs);
		assertTrue("the top rail never showed the section's pages",
				AppHost.runUntil(() -> top.getAdapter() != null && top.getChildCount() > 0, 10000));
		return f;
	}

	@Test
	public void bottomBarShowsThePagesRailTheSectionsRailAndTheAd() throws Exception {
		// Capture starts before launch so the section download made on opening is recorded.
		List<String> requests = requests();
		MainActivity m = AppHost.launch();
		ImpresaFragment f = openFromBottomBar(m);
		View v = f.getView();
		System.out.println("SCREEN impresa: " + AppHost.texts(v));
		// Matches the whole printed line, status included, not just a substring.
		assertTrue(requests.contains("GET /impresa/20240614/sm_sociales.gz -> 200"));
		assertEquals("pages of Sierra Madre / Sociales stored", 4, Utils.getDataManager().getPaginasImpresa("7101").size());
		RecyclerView top = v.findViewById(R.id.Impresa_rcy_thumbs);
		RecyclerView bottom = v.findViewById(R.id.Impresa_rcy_ediciones);
		assertEquals(4, top.getAdapter().getItemCount());
		// The bottom rail lists only the group's other sections, which here gives one item.
		assertEquals("the other sections of the group (Novias)", 1, bottom.getAdapter().getItemCount());
		assertTrue(AppHost.texts(v).contains("14 junio 2024"));

		// the ad: its page is asked for the print cover; the page's size signal puts it in its frame
		java.lang.reflect.Field field = ImpresaFragment.class.getDeclaredField("advertisement");
		// The ad container is a private field read by reflection, so renaming it in
		// ImpresaFragment breaks this test at run time, not at compile time.
		field.setAccessible(true);
		ViewGroup ad = (ViewGroup) field.get(f);
		assertNotNull("no ad for the print cover", ad);
		// The wait's result is not asserted; if no WebView arrives, the test fails on the lines
		// that follow.
		AppHost.runUntil(() -> ad.getChildCount() > 0, 3000);
		WebView page = (WebView) ad.getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/anuncios/banner.html"));
		// Calls the client's onLoadResource by hand, as if the ad page had requested a URL whose
		// grwidth and grheight carry its size.
		shadowOf(page).getWebViewClient().onLoadResource(page, "http://127.0.0.1:8089/anuncios/resize.jpg?grwidth=320&grheight=50");
		ViewGroup frame = v.findViewById(R.id.Impresa_rly_ad);
		assertTrue("the ad never reached its frame", AppHost.runUntil(() -> frame.getChildCount() == 1, 3000));

		// a page of the top rail opens the page viewer at that page
		top.getChildAt(2).findViewById(R.id.item_img_page).performClick();
		Intent viewer = AppHost.started(m, ImpresaPaginaActivity.class);
		assertNotNull("a page of the rail opened no page viewer", viewer);
		assertEquals(2, viewer.getIntExtra(ImpresaPaginaActivity.KEY_POSITION, -1));
		assertEquals("7101", viewer.getStringExtra(ImpresaPaginaActivity.KEY_ID_SECCION));
		assertEquals(4, ((SeccionImpresa) viewer.getSerializableExtra(ImpresaPaginaActivity.KEY_SECCION_IMPRESA)).getPaginas().size());
		AppHost.screenshot(m, "impresa");

		// the left menu now lists the print edition; its entry opens the group's print screen again
		m.findViewById(R.id.Main_img_ediciones).performClick();
		RecyclerView menu = m.findViewById(R.id.Menusubs_rcy_suburbanas);
		AppHost.runUntil(() -> AppHost.texts(menu).contains("SOCIALES"), 3000);
		assertTrue(AppHost.texts(menu), AppHost.texts(menu).startsWith("EDICIÓN IMPRESA | SOCIALES"));
		// Child 2 of the left menu is the print entry tapped here. now != f requires a newly
		// created fragment whose rail has views, not the first screen still showing.
		menu.getChildAt(2).performClick();
		assertTrue("the left menu's entry opened no print screen", AppHost.runUntil(() -> {
			Fragment now = m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
			return now instanceof ImpresaFragment && now != f && now.getView() != null
					&& ((RecyclerView) now.getView().findViewById(R.id.Impresa_rcy_thumbs)).getChildCount() > 0;
		}, 10000));
	}
	@Test
	public void aSectionOfTheRailIsDownloadedStoredAndOpened() throws Exception {
		List<String> requests = requests();
		MainActivity m = AppHost.launch();
		ImpresaFragment f = openFromBottomBar(m);
		RecyclerView bottom = f.getView().findViewById(R.id.Impresa_rcy_ediciones);
		// Child 0 of the bottom rail is the only other section, whose id is 7102.
		bottom.getChildAt(0).findViewById(R.id.Thumbnail_img_itemImpresa).performClick();
		// The dialog is read straight after the tap, so the click has to show it synchronously.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("tapping a section showed no download dialog", d instanceof DialogImpresa && d.isShowing());
		// The dialog closing marks the end of download and storage, so the checks below rely on
		// it.
		assertTrue(AppHost.runUntil(() -> !d.isShowing(), 10000));
		assertTrue(requests.contains("GET /impresa/20240614/sm_novias.gz -> 200"));
		assertEquals("pages of Novias stored", 4, Utils.getDataManager().getPaginasImpresa("7102").size());
		Intent viewer = AppHost.started(m, ImpresaPaginaActivity.class);
		assertNotNull("the downloaded section opened no page viewer", viewer);
		assertEquals("7102", viewer.getStringExtra(ImpresaPaginaActivity.KEY_ID_SECCION));
		// A section that has just been downloaded opens at its first page.
		assertEquals(0, viewer.getIntExtra(ImpresaPaginaActivity.KEY_POSITION, -1));
		SeccionImpresa s = (SeccionImpresa) viewer.getSerializableExtra(ImpresaPaginaActivity.KEY_SECCION_IMPRESA);
		assertEquals("Novias", s.getNombre());
		assertEquals(4, s.getPaginas().size());
	}

	@Test
	public void pageViewerShowsSpreadsCountsPageChangesAndKeepsItsToolsBehindThePaywall() throws Exception {
		List<String> requests = requests();
		MainActivity m = AppHost.launch();
		RecyclerView top = openFromBottomBar(m).getView().findViewById(R.id.Impresa_rcy_thumbs);
		top.getChildAt(0).findViewById(R.id.item_img_page).performClick();
		Intent viewer = AppHost.started(m, ImpresaPaginaActivity.class);
		// the section joins its pages: on a landscape screen they show as spreads
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<ImpresaPaginaActivity> c = Robolectric.buildActivity(ImpresaPaginaActivity.class, viewer).setup();
		ImpresaPaginaActivity p = c.get();
		ViewPager pager = p.findViewById(R.id.galleryBig);
		// Four pages pair up as page 1 alone, then pages 2 and 3, then page 4 alone, which gives 3
		// pager items.
		assertEquals("4 pages: the first alone, then 2-3 and 4", 3, pager.getAdapter().getCount());
		assertFalse("the article-text button stays disabled", p.findViewById(R.id.MainMenu_img_impresaText).isEnabled());

		// the paywall refuses: its dialog shows over the viewer
		assertTrue("no paywall over the page viewer", AppHost.runUntil(
				() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));

		// Only lines printed after this index are counted, so hits from opening the viewer do not
		// match.
		int before = requests.size();
		// Item 1 is the spread of pages 2 and 3, so the hit names page 2, its left page.
		pager.setCurrentItem(1);
		assertTrue("no stats hit for the page change", AppHost.runUntil(() -> requests.subList(before, requests.size()).stream()
				.anyMatch(r -> r.contains("/stats/is3?") && r.contains("grcidmodulo=68") && r.contains("grcd1=eipagina:2&grcd2=eiseccion:Sociales")), 5000));

		// after a pause and resume, one hit per page change, for the spread's left page (page 4 of spread 2)
		c.pause().resume();
		int resumed = requests.size();
		pager.setCurrentItem(2);
		// The condition never holds, so this waits the full 1.5 s, leaving time for any second hit
		// to arrive before the hits are counted.
		AppHost.runUntil(() -> false, 1500);
		List<String> hits = requests.subList(resumed, requests.size()).stream()
				.filter(r -> r.contains("/stats/is3?") && r.contains("grcidmodulo=68")).collect(java.util.stream.Collectors.toList());
		assertEquals(hits.toString(), 1, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("grcd1=eipagina:4&"));
		// recreated (the phone turned), the viewer comes back at that spread
		c.recreate();
		p = c.get();
		assertEquals(2, ((ViewPager) p.findViewById(R.id.galleryBig)).getCurrentItem());

		// share and the page grid answer only an open navigation status
		p.findViewById(R.id.MainMenu_img_impresaShare).performClick();
		p.findViewById(R.id.MainMenu_img_impresaThumbnail).performClick();
		AppHost.runUntil(() -> false, 500);
		assertNull(p.getSupportFragmentManager().findFragmentByTag("GalleryGridFragment"));
		assertEquals(1, p.getSupportFragmentManager().getFragments().size());
		assertNull(p.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
				.findFragmentByTag(ImpresaShareDialog.class.getSimpleName()));
		AppHost.screenshot(p, "impresa_pagina");
	}

	/** A table in a print article's text: each cell of a row is its own cell, also on one line. */
	@Test
	public void articleTablesKeepEachCellOfARow() throws Exception {
		// Calls the parser directly with no app launched. The paragraph before the table yields no
		// TableLayout, so one table comes back with two rows of two cells.
		List<TableLayout> tables = HTMLCustom.tableFromHtml(RuntimeEnvironment.getApplication(),
				"<p>Mesa directiva</p><table><tr><td>Nombre</td><td>Cargo</td></tr><tr><td>Ana Garza</td><td>Presidenta</td></tr></table>", 14f);
		assertEquals(1, tables.size());
		assertEquals(2, tables.get(0).getChildCount());
		TableRow row = (TableRow) tables.get(0).getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals("Nombre", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Cargo", ((TextView) row.getChildAt(1)).getText().toString());
		// Checks the second row's second cell, which shows that a row's cells are not merged.
		assertEquals("Presidenta", ((TextView) ((TableRow) tables.get(0).getChildAt(1)).getChildAt(1)).getText().toString());
	}
}
