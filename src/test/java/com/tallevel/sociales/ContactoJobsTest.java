/*
 * Drives the launched main screen's tools drawer to reach the contact, event invitation, gossip
 * and mass-schedule screens, then checks what they show and which intents their buttons start.
 * Started screens are only recorded intents, so each test rebuilds the target activity from the
 * intent the drawer entry started and runs it through setup. Mail is checked by unwrapping the
 * chooser's EXTRA_INTENT, and installMailApp registers a mailto handler with the package manager
 * so the gossip screen has somewhere to send mail. Pickers and the camera are answered with shadow
 * results, or, after a recreation, by calling the new fragment's onActivityResult directly.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.sociales.activities.ContactoActivity;
import com.tallevel.sociales.activities.GossipActivity;
import com.tallevel.sociales.activities.InvitanosActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.dialogs.GossipDialog;
import com.tallevel.sociales.fragments.ComposerEmailFragment;
import com.tallevel.sociales.fragments.MisasFragment;
import com.tallevel.sociales.fragments.SelectFotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The tools menu's contact, invitation, gossip and mass-schedule screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactoJobsTest {

	/** Opens the tools drawer as its button does and taps the entry whose address starts so. */
	static void tool(MainActivity m, String url) throws Exception {
		// The drawer is opened by its own button, so the tap goes through the same listener a user
		// hits.
		m.findViewById(R.id.Main_img_tools).performClick();
		RecyclerView rcy = m.findViewById(R.id.MenuTools_rcy_main);
		// Rows are laid out asynchronously; waits up to 3 s for the first one to appear.
		AppHost.runUntil(() -> rcy.getChildCount() > 0, 3000);
		for (int i = 0; i < rcy.getChildCount(); i++) {
			Object tag = rcy.getChildAt(i).getTag();
			// Entries carry their address as a string tag; a prefix match lets callers leave out
			// query parameters, and the first matching row wins.
			if (tag instanceof String && ((String) tag).startsWith(url)) {
				rcy.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no visible row has a matching tag.
		throw new AssertionError("no tools entry " + url);
	}

	/** The next chooser the activity started, skipping others. */
	static Intent chooser(Activity a) {
		Intent i;
		// Pops started intents in order and discards those that are not choosers, so anything
		// skipped is gone for later checks; returns null once the queue is empty.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void contactScreenShowsTheAppPhonesAndAccountRowsAndItsButtonsOpenTheirScreens() throws Exception {
		MainActivity m = AppHost.launch();
		tool(m, "gr://navegador?source=contacto");
		// The contact screen is built from the exact intent the drawer entry started, so its
		// extras reach the screen as in the app.
		Intent open = AppHost.started(m, ContactoActivity.class);
		assertNotNull("the contact entry opened no contact screen", open);
		ContactoActivity c = Robolectric.buildActivity(ContactoActivity.class, open).setup().get();
		String shown = AppHost.texts(c.getWindow().getDecorView());
		// Prints the screen's collected text to the test log for diagnosis.
		System.out.println("SCREEN contacto: " + shown);
		assertTrue(shown.contains("Sociales 1.0"));
		assertTrue(shown.contains("81 8150 8100") && shown.contains("81 8150 8200"));
		assertTrue(shown.contains("Aviso de Privacidad"));
		// the paywall says: no account, no trial
		assertEquals(View.GONE, c.findViewById(R.id.layoutAccesar).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.layoutDesconectar).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.layoutTrial).getVisibility());

		c.findViewById(R.id.btnComentarios).performClick();
		// Comments go through a chooser; the mail itself is the chooser's wrapped EXTRA_INTENT.
		Intent mail = chooser(c).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"contacto@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Comentarios: Sociales", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		c.findViewById(R.id.btnRecomienda).performClick();
		// Recommend starts its share screen directly, not through a chooser, so the very next
		// started intent is read without filtering.
		Intent share = shadowOf(c).getNextStartedActivity();
		Bundle content = share.getBundleExtra("SHARE_CONTENT");
		assertNotNull("recommend opened no share sheet", content);
		// The shared address is the download page on the local test host.
		assertEquals("http://127.0.0.1:8089/web/descarga.html", content.getString("SHARE_URL"));

		c.findViewById(R.id.btnInvitanos).performClick();
		assertNotNull(AppHost.started(c, InvitanosActivity.class));
		c.findViewById(R.id.btnGossip).performClick();
		assertNotNull(AppHost.started(c, GossipActivity.class));
		c.findViewById(R.id.TxtPrivacidad).performClick();
		Intent web = shadowOf(c).getNextStartedActivity();
		assertNotNull("the privacy link opened nothing", web);
		// The privacy page is matched in the string form of all extras, so whichever key carries
		// the address is accepted.
		assertTrue(String.valueOf(web.getExtras()).contains("/web/privacidad.html"));
	}

	@Test
	public void invitationFormBuildsTheMailAndRefusesAnEmptyField() throws Exception {
		MainActivity m = AppHost.launch();
		// The invitation entry's tag begins with this address.
		tool(m, "gr://invitanosevento");
		Intent open = AppHost.started(m, InvitanosActivity.class);
		assertNotNull(open);
		InvitanosActivity a = Robolectric.buildActivity(InvitanosActivity.class, open).setup().get();
		assertEquals("contacto@sociales.example", ((TextView) a.findViewById(R.id.edtTo)).getText().toString());
		LinearLayout fields = a.findViewById(R.id.ll_fields);
		// The fields are label/input pairs, so the inputs sit at odd indexes 1, 3 and 5.
		assertEquals("three labelled fields", 6, fields.getChildCount());
		((EditText) fields.getChildAt(1)).setText("Boda");
		((EditText) fields.getChildAt(3)).setText("Ana Garza");
		((EditText) a.findViewById(R.id.edtComentarios)).setText("Sábado 8 pm");

		// a field left empty: the form says so and sends nothing
		a.findViewById(R.id.btnSend).performClick();
		// The input at index 5 was left empty, so sending shows this toast.
		assertEquals("Llena todos los campos.", ShadowToast.getTextOfLatestToast());
		// Also drains the started intents, so the next chooser read belongs to the second send.
		assertNull(chooser(a));

		((EditText) fields.getChildAt(5)).setText("81 1234 5678");
		a.findViewById(R.id.btnSend).performClick();
		Intent mail = chooser(a).getParcelableExtra(Intent.EXTRA_INTENT);
		// The invitation mail uses SENDTO with a mailto address, unlike the comments mail, which
		// uses SEND.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertArrayEquals(new String[]{"contacto@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invitación a evento", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each field is written as label, two newlines, value, then three newlines; the comments
		// come last with no trailing newlines.
		assertTrue(body, body.contains("Tipo de evento: \n\nBoda\n\n\n") && body.contains("81 1234 5678")
				&& body.endsWith("Comentarios:\n\nSábado 8 pm"));
	}

	/** A mail app on the phone, answering mailto addresses. */
	static void installMailApp(Activity a) {
		// A component of another package, registered only with the shadow package manager.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mailto");
		// The filter matches SENDTO with the default category and the mailto scheme, so a mailto
		// query resolves to this component.
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, filter);
	}

	@Test
	public void gossipSendsPhotosAVideoAndTextByMail() throws Exception {
		MainActivity m = AppHost.launch();
		tool(m, "gr://gossip");
		Intent open = AppHost.started(m, GossipActivity.class);
		assertNotNull(open);
		GossipActivity g = Robolectric.buildActivity(GossipActivity.class, open).setup().get();
		installMailApp(g);

		// a photo taken: the camera writes to the app's file, then the dialog's "continue" mails it
		g.findViewById(R.id.layout_tomarfoto).performClick();
		// The first tap shows the photo fragment; the same id is then found inside it, and the
		// second tap starts the camera for a result.
		AppHost.runUntil(() -> g.getSupportFragmentManager().findFragmentById(R.id.gossip_container) instanceof SelectFotoFragment, 2000);
		g.findViewById(R.id.layout_tomarfoto).performClick();
		Intent camera = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera is given a content URI from the app's own file provider to write the photo
		// to.
		Uri photo = camera.getParcelableExtra("output");
		assertEquals("com.tallevel.sociales.provider", photo.getAuthority());
		// The result carries no data, since the photo is already in the given file; the 300 ms
		// wait lets the dialog appear.
		shadowOf(g).receiveResult(camera, Activity.RESULT_OK, new Intent());
		AppHost.runUntil(() -> false, 300);
		SelectFotoFragment select = (SelectFotoFragment) g.getSupportFragmentManager().findFragmentById(R.id.gossip_container);
		GossipDialog dialog = (GossipDialog) select.getChildFragmentManager().findFragmentByTag(GossipDialog.class.getName());
		assertNotNull("no question after the photo", dialog);
		// The picked URIs live in a static field, read by reflection with a null receiver.
		java.lang.reflect.Field picks = SelectFotoFragment.class.getDeclaredField("uris");
		picks.setAccessible(true);
		List<Uri> picked = (List<Uri>) picks.get(null);
		// Compared through a copy, since the list is emptied later in the flow.
		assertEquals(List.of(photo), new ArrayList<>(picked));
		dialog.getView().findViewById(R.id.btn_continue).performClick();
		Intent mail = chooser(g).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Gossip: Fotos", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"gossip@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// the phone copies the attachments as the mail app starts; the app then empties its list
		assertSame(picked, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// The read grant lets the mail app open the provider's file.
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// a video picked
		g.getSupportFragmentManager().popBackStackImmediate();
		g.findViewById(R.id.layout_libreriafoto).performClick();
		Intent picker = shadowOf(g).getNextStartedActivityForResult().intent;
		// The library entry asks the document picker for videos only.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals("video/*", picker.getType());
		Uri video = Uri.parse("content://com.example.media/video/7");
		shadowOf(g).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(video).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		mail = chooser(g).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Gossip: Multimedia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"gossip@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The video goes out as a stream list under the multimedia subject.
		assertNotNull(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// gossip text: the mail form to the letters address
		g.findViewById(R.id.layout_chismes).performClick();
		// The text entry swaps in the composer fragment; waits up to 2 s for it.
		AppHost.runUntil(() -> g.getSupportFragmentManager().findFragmentById(R.id.gossip_container) instanceof ComposerEmailFragment, 2000);
		assertEquals("gossip@sociales.example", ((TextView) g.findViewById(R.id.edtTo)).getText().toString());
		LinearLayout fields = g.findViewById(R.id.ll_fields);
		((EditText) fields.getChildAt(1)).setText("Ana");
		((EditText) fields.getChildAt(3)).setText("Club Campestre");
		((EditText) g.findViewById(R.id.edtComentarios)).setText("Fiesta sorpresa");
		g.findViewById(R.id.btnSend).performClick();
		mail = chooser(g).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"gossip@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Gossip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The composer uses the same body format as the invitation: label, two newlines, value.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Lugar: \n\nClub Campestre"));
	}

	/** The video picker answers a gossip screen recreated meanwhile (the phone turned): the video is still mailed. */
	@Test
	public void gossipMailsAVideoPickedWhileTheScreenWasRecreated() throws Exception {
		MainActivity m = AppHost.launch();
		tool(m, "gr://gossip");
		// The screen is kept as a controller so it can be recreated in place.
		ActivityController<GossipActivity> c = Robolectric.buildActivity(GossipActivity.class, AppHost.started(m, GossipActivity.class)).setup();
		// The picker is started before the recreation, so its result arrives at the new instance.
		c.get().findViewById(R.id.layout_libreriafoto).performClick();
		c.recreate();
		GossipActivity g = c.get();
		installMailApp(g);
		// After recreation the gossip fragment is found again by its tag.
		Fragment f = g.getSupportFragmentManager().findFragmentByTag("GossipFragment");
		// The picker's result is delivered straight to the new fragment, with request code 1, as
		// the platform would after the screen was rebuilt.
		f.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.media/video/7"))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		Intent mail = chooser(g).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Gossip: Multimedia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"gossip@sociales.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void massSchedulesListTheSectionsChurchesAndARowDialsIt() throws Exception {
		MainActivity m = AppHost.launch();
		tool(m, "gr://misa");
		// The mass entry shows its fragment in the main container rather than starting a screen;
		// waits up to 3 s.
		assertTrue(AppHost.runUntil(() -> m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main) instanceof MisasFragment, 3000));
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
		RecyclerView list = f.getView().findViewById(R.id.Misas_rcy_main);
		// The church rows are loaded asynchronously; waits up to 10 s for the first one.
		assertTrue("the church list never came", AppHost.runUntil(() -> list.getChildCount() > 0, 10000));
		String shown = AppHost.texts(list);
		System.out.println("SCREEN misas: " + shown);
		// The progress bar must be hidden once the rows are shown.
		assertEquals(View.GONE, f.getView().findViewById(R.id.Misas_pbr_main).getVisibility());
		assertTrue(shown.contains("Parroquia de San Pedro Apóstol"));
		assertTrue(shown.contains("Domingo: 8:00, 10:00, 12:00, 19:00"));
		// Taps the first church row.
		list.getChildAt(0).performClick();
		Intent dial;
		// Drains started intents until a dial intent appears or the queue is empty; the empty body
		// is intended.
		while ((dial = shadowOf(m).getNextStartedActivity()) != null && !Intent.ACTION_DIAL.equals(dial.getAction())) {
		}
		assertNotNull("the row dialed nothing", dial);
		// The number is passed as it is shown, spaces included.
		assertEquals("tel:81 8338 1234", dial.getData().toString());
		// Saves a picture of the screen under the name misas.
		AppHost.screenshot(m, "misas");
	}
}
