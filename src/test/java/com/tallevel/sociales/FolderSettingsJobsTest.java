package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MyFolderActivity;
import com.tallevel.sociales.activities.SettingsActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.database.SocialesDatabase;
import com.tallevel.sociales.objects.Action;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** My folder and Settings, opened from the tools menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderSettingsJobsTest {

	/** Utils keeps its database handle in a static field, which outlives a test's database file: each test opens its own. */
	@Before
	public void freshDatabaseHandle() throws Exception {
		// The name must match Utils' private field exactly; if it is renamed there,
		// getDeclaredField throws and every test in this class fails in setup.
		java.lang.reflect.Field f = Utils.class.getDeclaredField("dataManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Taps the tools-menu option whose target starts with the given gr:// address and returns the screen it starts. */
	private static Intent openFromTools(MainActivity m, String target) throws Exception {
		m.findViewById(R.id.Main_img_tools).performClick();
		// A condition that is never true just runs the app's queues for the full 500 ms, so the
		// menu rows exist before they are read.
		AppHost.runUntil(() -> false, 500);
		ViewGroup menu = m.findViewById(R.id.MenuTools_rcy_main);
		View option = null;
		// There is no break, so if several options start with the target, the last one wins.
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object tag = menu.getChildAt(i).getTag();
			if (tag instanceof String && ((String) tag).startsWith(target)) {
				option = menu.getChildAt(i);
			}
		}
		assertNotNull("no tools option " + target, option);
		option.performClick();
		return FototiendaJobsTest.started(m, target.equals("gr://micarpeta") ? MyFolderActivity.class : SettingsActivity.class);
	}

	/** The front page's first note and first gallery, saved as the article and gallery screens save them. */
	private static ArticuloBase[] saveNoteAndGallery(MainActivity m) throws Exception {
		DataBaseManager dbm = Utils.getDataManager(m);
		// Waits up to 20 s for section "618" to fill; without it the loop below finds nothing and
		// passes null on.
		AppHost.runUntil(() -> !dbm.getArticulos("618").isEmpty(), 20000);
		ArticuloBase nota = null, galeria = null;
		for (ArticuloBase a : dbm.getArticulos("618")) {
			// Only the first article of each type is kept, and it is read again by id with
			// getArticulo rather than taken from the list entry.
			if (nota == null && a.getTipo() == 1) nota = dbm.getArticulo(String.valueOf(a.getId()));
			if (galeria == null && a.getTipo() == 3) galeria = dbm.getArticulo(String.valueOf(a.getId()));
		}
		Action.perform(Action.MI_CARPETA, m, nota);             // DetailActivity's share button "Mi carpeta"
		assertEquals("Guardado correctamente", ShadowToast.getTextOfLatestToast());
		// The note goes through the share action so that its toast can be checked. The gallery is
		// written straight to the database, and one row is expected.
		assertEquals(1, dbm.saveToMyFolder(galeria));            // GalleryPagerFragment's save
		return new ArticuloBase[]{nota, galeria};
	}

	private static String screen(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/**
	 * My folder lists what was saved, fetching again the content of an entry that lost it, then the paywall (close mode
	 * 1) shows: the stand-in refuses access, and closing the paywall closes the folder.
	 */
	@Test
	public void myFolderListsSavedEntriesBehindThePaywall() throws Exception {
		MainActivity m = AppHost.launch();
		ArticuloBase[] saved = saveNoteAndGallery(m);
		// the front page's cleanup dropped the note's content: the folder keeps only its address
		new SocialesDatabase(m).getWritableDatabase().delete("ArticleTable", "id = ?", new String[]{String.valueOf(saved[0].getId())});
		DataBaseManager dbm = Utils.getDataManager(m);
		// Exactly one folder entry now lacks its article row; this is the one the folder screen
		// must fetch again.
		assertEquals(1, dbm.getMissingArts().length);

		Intent open = openFromTools(m, "gr://micarpeta");
		assertNotNull(open);
		MyFolderActivity folder = Robolectric.buildActivity(MyFolderActivity.class, open).setup().get();
		RecyclerView list = folder.findViewById(R.id.rv_my_folder);
		assertTrue("the folder never listed both", AppHost.runUntil(() -> list.getAdapter().getItemCount() == 3, 15000)); // a spacer and the two
		// The extra half second lets the rows bind their titles before the screen text is read.
		AppHost.runUntil(() -> false, 500);
		System.out.println("SCREEN folder: " + screen(folder));
		assertTrue(screen(folder).contains(saved[0].getTitulo()));
		assertTrue(screen(folder).contains(saved[1].getTitulo()));
		assertEquals("the note's content was not fetched again", 0, dbm.getMissingArts().length);
		assertEquals(View.GONE, folder.findViewById(R.id.group_empty_folder).getVisibility());

		assertTrue("no paywall", AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebviewCierreDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		Dialog paywall = ShadowDialog.getLatestDialog();
		paywall.findViewById(R.id.closeWebView).performClick();
		// runUntil's result is ignored here, so the next line asserts the outcome itself.
		AppHost.runUntil(() -> folder.isFinishing(), 3000);
		assertTrue("leaving the paywall kept the folder open", folder.isFinishing());
	}

	/** An empty folder shows its empty state. */
	@Test
	public void emptyFolderShowsEmptyState() throws Exception {
		MainActivity m = AppHost.launch();
		MyFolderActivity folder = Robolectric.buildActivity(MyFolderActivity.class, openFromTools(m, "gr://micarpeta")).setup().get();
		// The spinner going away marks the end of the load; only after that does the empty group's
		// visibility mean anything.
		assertTrue(AppHost.runUntil(() -> folder.findViewById(R.id.pgb_loading_folder).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, folder.findViewById(R.id.group_empty_folder).getVisibility());
	}

	private static AlertDialog ask(SettingsActivity s, int button) throws Exception {
		s.findViewById(button).performClick();
		AppHost.runUntil(() -> false, 200);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Settings: each cleanup runs only once confirmed; cancelling leaves things as they were. */
	@Test
	public void settingsCleanupsRunAfterConfirmation() throws Exception {
		MainActivity m = AppHost.launch();
		saveNoteAndGallery(m);
		DataBaseManager dbm = Utils.getDataManager(m);
		// This is the file the purge must delete; its parent may not exist yet, hence mkdirs.
		File temp = new File(AppStorage.getExternalStoragePath(m), "temporal.jpg");
		temp.getParentFile().mkdirs();
		java.nio.file.Files.write(temp.toPath(), new byte[4096]); // a fresh photo: the start's own cleanup keeps it

		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, openFromTools(m, "gr://configurar")).setup().get();

		ask(s, R.id.vaciar_favoritos).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.runUntil(() -> false, 200);
		// Cancelling keeps both entries saved earlier, the note and the gallery.
		assertEquals(2, dbm.getMyFolder().size());
		ask(s, R.id.vaciar_favoritos).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> false, 200);
		assertTrue(dbm.getMyFolder().isEmpty());
		assertEquals(s.getString(R.string.settings_toast_delete_fav_ok), ShadowToast.getTextOfLatestToast());

		ask(s, R.id.realizar_depuracion).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.runUntil(() -> false, 300);
		assertTrue(temp.exists());
		ask(s, R.id.realizar_depuracion).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion is polled for up to 5 s rather than checked at once.
		assertTrue("temporary files stayed", AppHost.runUntil(() -> !temp.exists(), 5000));

		AlertDialog web = ask(s, R.id.depuracion_cache);
		assertEquals(s.getString(R.string.settings_confirm_depurar_cache), ((android.widget.TextView) web.findViewById(android.R.id.message)).getText().toString());
		web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> false, 200);
		assertFalse(web.isShowing());
	}
}
