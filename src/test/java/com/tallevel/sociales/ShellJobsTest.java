package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.interfaces.Reloadable;
import com.tallevel.sociales.activities.ContactoActivity;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.GossipActivity;
import com.tallevel.sociales.activities.InvitanosActivity;
import com.tallevel.sociales.activities.LoMasVistoActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MyFolderActivity;
import com.tallevel.sociales.activities.ProgramActivity;
import com.tallevel.sociales.activities.SettingsActivity;
import com.tallevel.sociales.adapters.LeftMenuAdapter;
import com.tallevel.sociales.adapters.PortadaAdapter;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloParcial;
import com.tallevel.sociales.objects.ArticuloWeb;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.fragments.FototiendaFragment;
import com.tallevel.sociales.fragments.ImpresaFragment;
import com.tallevel.sociales.fragments.MenuSeccionesFragment;
import com.tallevel.sociales.fragments.MisasFragment;
import com.tallevel.sociales.fragments.PortadaFragment;
import com.tallevel.sociales.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The shell's jobs from the app's start: front pages, bottom bar, both drawers, config refresh, deep link, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {

	/**
	 * Looked up on every call because the main frame's fragment is replaced as the user navigates.
	 */
	private static Fragment main(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
	}

	private static RecyclerView list(View root) {
		return root.findViewById(R.id.Portada_rcy_main);
	}

	/** Waits until the front page in the main frame shows the feed; returns its list. */
	private static RecyclerView loaded(MainActivity m, String feedText) throws InterruptedException {
		assertTrue("front page never showed " + feedText, AppHost.runUntil(() -> main(m) instanceof PortadaFragment
				&& main(m).getView() != null && AppHost.texts(main(m).getView()).contains(feedText), 20000));
		return list(main(m).getView());
	}

	/** Waits until the main frame shows a front page on the given feed with its rows. */
	private static void loadedFeed(MainActivity m, String feed) throws InterruptedException {
		// Matches the feed by the fragment's pfFeedUrl suffix; more than two rows is taken as the
		// feed's rows having arrived.
		assertTrue("front page never loaded " + feed, AppHost.runUntil(() -> main(m) instanceof PortadaFragment
				&& main(m).getView() != null && main(m).requireArguments().getString("pfFeedUrl").endsWith(feed)
				&& list(main(m).getView()).getAdapter().getItemCount() > 2, 20000));
	}

	/** Builds and binds a view for every row the adapter holds, as scrolling through the list would. */
	private static TreeSet<Integer> bindAll(RecyclerView rcy) {
		// RecyclerView lays out only rows on screen. Creating and binding a holder for every
		// position reaches the rows off screen and lets any bind failure show. The returned set
		// holds the distinct view types, sorted.
		RecyclerView.Adapter a = rcy.getAdapter();
		TreeSet<Integer> types = new TreeSet<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			int t = a.getItemViewType(i);
			RecyclerView.ViewHolder h = a.createViewHolder(rcy, t);
			a.bindViewHolder(h, i);
			types.add(t);
		}
		return types;
	}

	private static Intent next(MainActivity m) throws InterruptedException {
		AppHost.runUntil(() -> shadowOf(m).peekNextStartedActivity() != null, 3000);
		return shadowOf(m).getNextStartedActivity();
	}

	private static View findTagged(RecyclerView rcy, String tagPrefix) {
		for (int i = 0; i < rcy.getChildCount(); i++) {
			View c = rcy.getChildAt(i);
			if (c.getTag() instanceof String && ((String) c.getTag()).startsWith(tagPrefix)) {
				return c;
			}
		}
		throw new AssertionError("no tools option " + tagPrefix);
	}

	@Test
	public void frontPageShowsEveryElementOfTheFeedAndOpensTheProgram() throws Exception {
		MainActivity m = AppHost.launch();
		RecyclerView rcy = loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		// the top five and the rail show their items at a height a finger reaches; a tap on the rail opens its note
		View five = shownItem(m, 90);
		clickable(shownItem(m, 140)).performClick();
		assertEquals(DetailActivity.class.getName(), next(m).getComponent().getClassName());
		// list on a phone: air, header, riel top five, notes, ad, opinion, riel, plus the others of the feed
		TreeSet<Integer> types = bindAll(rcy);
		System.out.println("TYPES list: " + types);
		assertTrue(types.toString(), types.containsAll(List.of(1, 10, 90, 130, 140, 150)));
		// a config without a play section still binds every row
		Utils.getDataManager().saveConfig("id_portada_play", "", true);
		assertNotNull(rowOrNull(rcy, "Se casan Mariana Garza"));
		// the program header opens the program screen on its own feed
		int header = -1;
		for (int i = 0; i < rcy.getAdapter().getItemCount(); i++) {
			// Keeps the last row of type 10. If there is none, header stays -1 and the bind below
			// fails.
			if (rcy.getAdapter().getItemViewType(i) == 10) header = i;
		}
		RecyclerView.ViewHolder h = rcy.getAdapter().createViewHolder(rcy, 10);
		rcy.getAdapter().bindViewHolder(h, header);
		h.itemView.performClick();
		Intent program = next(m);
		assertEquals(ProgramActivity.class.getName(), program.getComponent().getClassName());
		// so does the rail's title
		int rail = -1;
		for (int i = 0; i < rcy.getAdapter().getItemCount(); i++) {
			if (rcy.getAdapter().getItemViewType(i) == 140) rail = i;
		}
		RecyclerView.ViewHolder r = rcy.getAdapter().createViewHolder(rcy, 140);
		rcy.getAdapter().bindViewHolder(r, rail);
		r.itemView.findViewById(R.id.txt_riel_title).performClick();
		assertEquals(program.getStringExtra("feedUrl"), next(m).getStringExtra("feedUrl"));

		// a tap on one of the top five opens the photo store on that person
		five.performClick();
		assertTrue(AppHost.runUntil(() -> main(m) instanceof FototiendaFragment, 5000));

		ProgramActivity p = Robolectric.buildActivity(ProgramActivity.class, program).setup().get();
		assertTrue(AppHost.runUntil(() -> AppHost.texts(p.getWindow().getDecorView()).contains("las bodas de junio"), 20000));
	}

	/**
	 * The first item of the front page's rail row of the type, scrolled to as the person does; it is tall enough to tap.
	 * The list is looked up on each try: the front page may load again once the access check answers.
	 */
	private static View shownItem(MainActivity m, int type) throws InterruptedException {
		// A one-slot array so the lambda can hand the item out.
		View[] item = new View[1];
		assertTrue("rail " + type + " shows no item", AppHost.runUntil(() -> {
			// The list is taken afresh on each try, since the front page can be replaced while
			// waiting.
			RecyclerView rcy = list(main(m).getView());
			int row = 0;
			while (rcy.getAdapter().getItemViewType(row) != type) row++;
			rcy.scrollToPosition(row);
			RecyclerView.ViewHolder h = rcy.findViewHolderForAdapterPosition(row);
			return h != null && (item[0] = ((RecyclerView) h.itemView.findViewById(R.id.rv_item)).getChildAt(0)) != null;
		}, 5000));
		assertTrue("rail " + type + " item " + item[0].getHeight() + " px high",
				item[0].getHeight() >= 48 * item[0].getResources().getDisplayMetrics().density);
		return item[0];
	}

	@Test
	@Config(qualifiers = "land")
	public void frontPageInBlocksOnAWideScreen() throws Exception {
		MainActivity m = AppHost.launch();
		loadedFeed(m, "/618/portada.json");
		RecyclerView rcy = list(main(m).getView());
		// The "land" qualifier makes the front page use the block adapter.
		assertTrue(rcy.getAdapter() instanceof com.tallevel.sociales.adapters.PortadaBlockAdapter);
		// the same rail rows show their items in blocks too
		shownItem(m, 140);
		shownItem(m, 90);
		TreeSet<Integer> types = bindAll(rcy);
		System.out.println("TYPES blocks: " + types);
		assertTrue(types.toString(), types.containsAll(List.of(1, 10, 90, 140, 150)));
		// notes styled with a colour but no text colour, and a config without a play section, still bind
		java.lang.reflect.Field notes = PortadaAdapter.class.getDeclaredField("lstArticulos");
		notes.setAccessible(true);
		for (ArticuloBase a : (List<ArticuloBase>) notes.get(rcy.getAdapter())) {
			if (a.getHubInfo() != null && a.getHubInfo().getColor() != null) a.getHubInfo().setTextColor(null);
		}
		Utils.getDataManager().saveConfig("id_portada_play", "", true);
		// Rebinds the rows with the null text colours and the emptied play section.
		rcy.getAdapter().notifyDataSetChanged();
		assertNotNull(rowOrNull(rcy, "Se casan Mariana Garza"));
	}

	@Test
	public void pullToRefreshReaderModeAndOfflineFromTheDatabase() throws Exception {
		MainActivity m = AppHost.launch();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		View root = main(m).getView();
		// pull to refresh: same checksum on the server, the list stays and the spinner stops
		SwipeRefreshLayout srl = root.findViewById(R.id.Portada_swipe_to_refresh);
		// Set first so the test can see the refresh turn it off.
		srl.setRefreshing(true);
		// The private listener is called directly, as a pull gesture would; this depends on the
		// library keeping the field name mListener.
		java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
		l.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) l.get(srl)).onRefresh();
		assertTrue(AppHost.runUntil(() -> !srl.isRefreshing(), 10000));
		assertTrue(AppHost.texts(root).contains("Se casan Mariana Garza"));

		// reader mode from the tools drawer: the notes show their summary under the photo
		String summary = "La pareja unió sus vidas";
		assertEquals(null, rowOrNull(list(root), summary));
		m.findViewById(R.id.Menu_swi_textMode).performClick();
		assertEquals("1", Utils.getDataManager().getConfig("modo_texto"));
		assertNotNull(rowOrNull(list(root), summary));

		// offline: a front page of the same section whose feed cannot be reached shows what the database kept
		PortadaFragment off = PortadaFragment.getInstance("618", "http://127.0.0.1:1/secciones/618/portada.json");
		m.setMainView(off, MainActivity.LEVEL_HOME_SECONDARY);
		assertTrue(AppHost.runUntil(() -> off.getView() != null
				&& AppHost.texts(off.getView()).contains("Se casan Mariana Garza"), 20000));
		// the database gives the web note back as one, and the note with its author
		ArticuloBase web = Utils.getDataManager().getArticulo("7001");
		assertTrue(String.valueOf(web), web instanceof ArticuloWeb);
		assertEquals("Looks de la temporada", web.getTitulo());
		assertEquals("Lucía Villarreal", ((Articulo) Utils.getDataManager().getArticulo("1001")).getAutor());
	}

	@Test
	public void bottomBarAndLeftMenu() throws Exception {
		MainActivity m = AppHost.launch();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		DrawerLayout drawer = m.findViewById(R.id.Main_dra_root);
		m.findViewById(R.id.Main_img_tools).performClick();
		// drawn() runs on each try of the wait, so each try advances the drawer's slide.
		assertTrue(AppHost.runUntil(() -> drawn(m) && drawer.isDrawerOpen(Gravity.END), 3000));
		m.findViewById(R.id.Main_img_tools).performClick();
		assertTrue(AppHost.runUntil(() -> drawn(m) && !drawer.isDrawerVisible(Gravity.END), 3000));
		m.findViewById(R.id.Main_img_ediciones).performClick();
		assertTrue(AppHost.runUntil(() -> drawn(m) && drawer.isDrawerOpen(Gravity.START), 3000));
		// the left menu shows each section by its icon, the front page's section marked
		RecyclerView sections = m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu).getView()
				.findViewById(R.id.Menusubs_rcy_suburbanas);
		assertTrue(sectionShownSelected(sections, "Sierra Madre"));
		assertFalse(sectionShownSelected(sections, "San Pedro"));
		m.findViewById(R.id.Main_img_ediciones).performClick();
		assertTrue(AppHost.runUntil(() -> drawn(m) && !drawer.isDrawerVisible(Gravity.START), 3000));

		m.findViewById(R.id.Main_img_video).performClick();
		loadedFeed(m, "/618/videos.json");
		m.findViewById(R.id.Main_img_tr).performClick();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		m.findViewById(R.id.Main_img_fototienda).performClick();
		AppHost.runUntil(() -> main(m) instanceof FototiendaFragment, 5000);
		assertTrue(main(m) instanceof FototiendaFragment);
		m.findViewById(R.id.Main_img_tr).performClick();
		m.findViewById(R.id.Main_img_ei).performClick();
		AppHost.runUntil(() -> main(m) instanceof ImpresaFragment, 5000);
		assertTrue(String.valueOf(main(m)), main(m) instanceof ImpresaFragment);
		// the left menu now lists the print edition's groups; one opens the print edition
		Fragment print = main(m);
		rowShowing(sections, "SOCIALES").performClick();
		assertTrue(AppHost.runUntil(() -> main(m) instanceof ImpresaFragment && main(m) != print, 5000));

		// home brings the sections back; switching section opens its front page and reloads its tools menu
		m.findViewById(R.id.Main_img_tr).performClick();
		// Taken before switching section, so the comparison below proves the tools menu got a new
		// adapter.
		RecyclerView.Adapter tools = ((RecyclerView) m.findViewById(R.id.MenuTools_rcy_main)).getAdapter();
		rowShowing(sections, "San Pedro").performClick();
		loadedFeed(m, "/597/portada.json");
		assertTrue(AppHost.runUntil(() -> sectionShownSelected(sections, "San Pedro"), 3000));
		assertFalse(sectionShownSelected(sections, "Sierra Madre"));
		assertTrue(tools != ((RecyclerView) m.findViewById(R.id.MenuTools_rcy_main)).getAdapter());
	}

	/** The left menu's row for the section as laid out: it shows the section's icon; returns whether it is marked. */
	private static boolean sectionShownSelected(RecyclerView sections, String name) {
		for (int i = 0; i < sections.getChildCount(); i++) {
			ImageView icon = sections.getChildAt(i).findViewById(R.id.MenuSub_acimg_option);
			if (icon != null && String.valueOf(icon.getContentDescription()).contains(name)) {
				assertTrue(name + " shows no icon", icon.getDrawable() != null && icon.getHeight() > 0);
				return sections.getChildAt(i).findViewById(R.id.Menu_bkg_selected).getVisibility() == View.VISIBLE;
			}
		}
		throw new AssertionError("left menu shows no " + name);
	}

	/** Draws the window as the phone does each frame; the drawers slide while they are drawn. */
	private static boolean drawn(MainActivity m) {
		View v = m.getWindow().getDecorView();
		v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		// Always true, so it can sit at the head of an && condition and draw on every try.
		return true;
	}

	/** The row of the list showing the text (as the person sees it, any case), bound as when scrolled to. */
	private static View rowShowing(RecyclerView rcy, String text) {
		View row = rowOrNull(rcy, text);
		if (row == null) throw new AssertionError("no row " + text);
		return clickable(row);
	}

	private static View rowOrNull(RecyclerView rcy, String text) {
		RecyclerView.Adapter a = rcy.getAdapter();
		for (int i = 0; i < a.getItemCount(); i++) {
			// Binds a fresh holder per row, reaching rows off screen. The returned view is not
			// attached to the list. The text is compared in upper case.
			RecyclerView.ViewHolder h = a.createViewHolder(rcy, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			if (shows(h.itemView, text.toUpperCase())) return h.itemView;
		}
		return null;
	}

	/** Shows the text, or says it to the screen reader (the sections are icons described by their name). */
	private static boolean shows(View v, String text) {
		// The content description counts as shown text because the sections are icons named only
		// for the screen reader.
		if (AppHost.texts(v).toUpperCase().contains(text)
				|| String.valueOf(v.getContentDescription()).toUpperCase().contains(text)) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/**
	 * Returns the first view depth-first that has a click listener, or null when none has one.
	 */
	private static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	@Test
	public void toolsMenuOpensEachScreen() throws Exception {
		MainActivity m = AppHost.launch();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		m.findViewById(R.id.Main_img_tools).performClick();
		RecyclerView tools = m.findViewById(R.id.MenuTools_rcy_main);
		// The wait result is ignored; findTagged fails if the options never laid out.
		AppHost.runUntil(() -> tools.getChildCount() > 0, 3000);
		System.out.println("SCREEN tools: " + AppHost.texts(tools));

		String[][] opens = {
				{"gr://micarpeta", MyFolderActivity.class.getName()},
				{"gr://gossip", GossipActivity.class.getName()},
				{"gr://invitanosevento", InvitanosActivity.class.getName()},
				{"gr://articulos", LoMasVistoActivity.class.getName()},
				{"gr://navegador?source=horoscopos", WebviewActivity.class.getName()},
				{"gr://navegador?source=contacto", ContactoActivity.class.getName()},
				{"gr://configurar", SettingsActivity.class.getName()},
		};
		Intent mostViewed = null;
		for (String[] o : opens) {
			// findTagged sees only laid-out children, so every option in this list must be on
			// screen in the open drawer.
			findTagged(tools, o[0]).performClick();
			Intent i = next(m);
			assertNotNull(o[0], i);
			assertEquals(o[0], o[1], i.getComponent().getClassName());
			if (o[0].equals("gr://articulos")) mostViewed = i;
		}
		// most viewed shows the notes of the feed its tag names
		LoMasVistoActivity lmv = Robolectric.buildActivity(LoMasVistoActivity.class, mostViewed).setup().get();
		assertTrue(AppHost.runUntil(() -> AppHost.texts(lmv.getWindow().getDecorView()).contains("Se casan Mariana Garza"), 20000));
		findTagged(tools, "gr://fototienda").performClick();
		AppHost.runUntil(() -> main(m) instanceof FototiendaFragment, 5000);
		assertTrue(main(m) instanceof FototiendaFragment);
		findTagged(tools, "gr://misa").performClick();
		AppHost.runUntil(() -> main(m) instanceof MisasFragment, 5000);
		assertTrue(main(m) instanceof MisasFragment);

		// the social links show their picture and open their page in the app's web screen
		m.findViewById(R.id.Main_img_tools).performClick();
		// The social links row is second from the end. It is scrolled to because
		// findViewHolderForAdapterPosition returns null for rows not laid out.
		int row = tools.getAdapter().getItemCount() - 2;
		tools.scrollToPosition(row);
		assertTrue(AppHost.runUntil(() -> drawn(m) && tools.findViewHolderForAdapterPosition(row) != null
				&& ((DrawerLayout) m.findViewById(R.id.Main_dra_root)).isDrawerOpen(Gravity.END), 3000));
		String[] networks = {"facebookURL", "twitterURL", "instagramURL"};
		int[] links = {R.id.MenuTools_img_rs1, R.id.MenuTools_img_rs2, R.id.MenuTools_img_rs3};
		for (int i = 0; i < links.length; i++) {
			ImageView link = tools.findViewHolderForAdapterPosition(row).itemView.findViewById(links[i]);
			assertTrue(networks[i], link.isShown() && link.getWidth() > 0 && link.getDrawable() != null);
			link.performClick();
			Intent web = next(m);
			assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(Utils.getDataManager().getConfig(networks[i]), web.getStringExtra(WebviewActivity.KEY_URL));
		}

		// the account row opens the paywall's web dialog
		m.findViewById(R.id.rlAccount).performClick();
		android.app.Dialog paywall = ShadowDialog.getLatestDialog();
		assertTrue(paywall instanceof com.tallevel.grdroid.cierre.WebviewCierreDialog);
		paywall.dismiss();

		// an option whose picture has no extension (a dot only in the host) still shows and opens its screen
		OpcionMenuTools masses = new OpcionMenuTools();
		// The option takes the id of the section now selected, so loadRightMenu shows it for this
		// section.
		masses.setId(Utils.getDataManager().getConfig("selectedSuburbanaId"));
		masses.setTitle("Horario de misas");
		masses.setImageURL("http://127.0.0.1:8089/img/menu/misas");
		masses.setUrl("gr://misa?ma=1");
		Utils.getDataManager().saveRightMenu(List.of(masses));
		m.loadRightMenu();
		m.findViewById(R.id.Main_img_tr).performClick();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		rowShowing(tools, "Horario de misas").performClick();
		assertTrue(AppHost.runUntil(() -> main(m) instanceof MisasFragment, 5000));
	}

	@Test
	public void configRefreshReloadsDeepLinkOpensArticleBackAsksToExit() throws Exception {
		MainActivity m = AppHost.launch();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		assertTrue(main(m) instanceof Reloadable);
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu) instanceof Reloadable);

		// the config is older than config_refresh_time: on resume it is downloaded again and both screens reload
		RecyclerView rcy = list(main(m).getView());
		RecyclerView sections = m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu).getView()
				.findViewById(R.id.Menusubs_rcy_suburbanas);
		// Counts taken before both lists are emptied. Reaching the same counts again proves the
		// refresh reloaded both screens.
		int rows = rcy.getAdapter().getItemCount(), menuRows = sections.getAdapter().getItemCount();
		((PortadaAdapter) rcy.getAdapter()).swapData(new ArrayList<>(), null, false);
		((LeftMenuAdapter) sections.getAdapter()).swapData(m, MenuSeccionesFragment.TYPE_TR, new ArrayList<>());
		assertTrue(rcy.getAdapter().getItemCount() < rows && sections.getAdapter().getItemCount() < menuRows);
		// A timestamp of 0 makes the config older than any config_refresh_time.
		Utils.getDataManager().saveConfig("config_timestamp", "0", true);
		android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Pause, then resume, as Android does; the resume is what checks the config's age.
		phone.callActivityOnPause(m);
		phone.callActivityOnResume(m);
		assertTrue(AppHost.runUntil(() -> rcy.getAdapter().getItemCount() == rows
				&& sections.getAdapter().getItemCount() == menuRows, 30000));

		// a link in the app's scheme opens its article
		MainActivity linked = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(m.getString(R.string.schema) + "://nota?id=1001"))).setup().get();
		Intent detail = next(linked);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("articulo/1001/470", ((ArticuloParcial) detail.getSerializableExtra("article")).getUrlArticulo());

		// back on home asks to exit
		ShadowAlertDialog.reset();
		m.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(exit);
		assertEquals("¿Está seguro de salir?", shadowOf(exit).getMessage().toString());
	}

	@Test
	public void linksWhileRunningAndIntoANewProcessOpenTheirArticles() throws Exception {
		forget(Utils.class, "dataManager"); // this start keeps its data in this test's files, where the new process below finds them
		MainActivity m = AppHost.launch();
		loaded(m, "Se casan Mariana Garza y Rodrigo Treviño");
		// a link while the front page shows reaches the singleTop MainActivity as Android hands it: pause, onNewIntent, resume
		android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		phone.callActivityOnPause(m);
		phone.callActivityOnNewIntent(m, new Intent(Intent.ACTION_VIEW, Uri.parse(m.getString(R.string.schema) + "://nota?id=1002")));
		phone.callActivityOnResume(m);
		Intent detail = AppHost.started(m, DetailActivity.class);
		assertNotNull("the link opened no article", detail);
		assertEquals("articulo/1002/470", ((ArticuloParcial) detail.getSerializableExtra("article")).getUrlArticulo());

		// a link starting a new process at MainActivity: the files stay, memory goes (the splash's state, the app's handles this start reads)
		phone.callActivityOnPause(m);
		phone.callActivityOnStop(m);
		phone.callActivityOnDestroy(m);
		AppHost.newProcess();
		// Static fields clear in a new process; these are cleared here because the JVM keeps them.
		for (String f : new String[]{"dataManager", "grupoImpresa", "gruposImpresa"}) forget(Utils.class, f);
		forget(MainActivity.class, "seccionListData");
		forget(MainActivity.class, "playServicesRequested");
		forget(com.tallevel.grdroid.cierre.CierreApp.class, "sCredentials");
		MainActivity cold = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(m.getString(R.string.schema) + "://nota?id=1003"))).setup().get();
		loaded(cold, "Se casan Mariana Garza y Rodrigo Treviño");
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, AppHost.started(cold, DetailActivity.class)).setup().get();
		assertTrue("the linked article never showed", AppHost.runUntil(() -> DetailJobsTest.page(d, 0) != null
				&& DetailJobsTest.text(DetailJobsTest.page(d, 0).getView(), R.id.txt_detail_title).equals("Baby shower para Daniela Sada"), 15000));
	}

	/**
	 * Clears a static field to its default: false for boolean, null otherwise. Any other primitive
	 * type would throw here, since null cannot be set into it.
	 */
	private static void forget(Class<?> k, String field) throws Exception {
		java.lang.reflect.Field f = k.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, f.getType() == boolean.class ? false : null);
	}
}
