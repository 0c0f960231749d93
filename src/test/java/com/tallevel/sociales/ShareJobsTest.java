package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.tallevel.grshare.ComunidadesActivity;
import com.tallevel.grshare.EmailActivity;
import com.tallevel.grshare.TwitterDialog;
import com.tallevel.grshare.WhatsAppActivity;
import com.tallevel.sociales.activities.ContactoActivity;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/** Sharing (grshare): the share sheet and each network it offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

	/**
	 * "Recomienda esta App" on the contact screen opens the share sheet for the "app" content type: one button per
	 * network the share configuration allows for it, and each button shares through its network.
	 */
	@Test
	public void recommendTheAppThroughEachNetwork() throws Exception {
		Intent sheetIntent = openSheet();
		// The default here is true, so a missing extra fails this check as well as a true one.
		assertTrue("no save to My folder asked here", !sheetIntent.getBooleanExtra(ComunidadesActivity.KEY_MYFOLDER, true));

		// config.xml allows facebook, twitter, whatsapp, email and generic for "app": five buttons, in that order.
		ComunidadesActivity sheet = Robolectric.buildActivity(ComunidadesActivity.class, sheetIntent).setup().get();
		ViewGroup buttons = sheet.findViewById(R.id.Share_lyt_controls);
		assertEquals(5, buttons.getChildCount());
		int[] tags = new int[5];
		for (int i = 0; i < 5; i++) {
			tags[i] = (Integer) buttons.getChildAt(i).getTag();
		}
		// The sheet keeps the configuration's order (facebook, twitter, whatsapp, email, generic),
		// which is not ascending tag order.
		assertEquals("[0, 1, 3, 2, 5]", java.util.Arrays.toString(tags));

		Intent fb = tap(sheet, buttons, 0);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		// The share URL is percent-encoded as the sharer's u parameter: ":" is %3A and "/" is %2F.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2F127.0.0.1%3A8089%2Fweb%2Fdescarga.html", fb.getDataString());

		Intent tw = tap(sheet, buttons, 1);
		assertEquals(TwitterDialog.class.getName(), tw.getComponent().getClassName());
		assertTrue(tw.getStringExtra("urlShare"), tw.getStringExtra("urlShare").startsWith("https://twitter.com/intent/tweet?text=Sociales&url=http%3A%2F%2F127.0.0.1%3A8089%2Fweb%2Fdescarga.html"));

		Intent wa = tap(sheet, buttons, 2);
		assertEquals(WhatsAppActivity.class.getName(), wa.getComponent().getClassName());
		assertTrue(wa.getStringExtra(WhatsAppActivity.KEY_MESSAGE), wa.getStringExtra(WhatsAppActivity.KEY_MESSAGE).contains("http://127.0.0.1:8089/web/descarga.html"));

		Intent mail = tap(sheet, buttons, 3);
		assertEquals(EmailActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("Sociales", mail.getStringExtra(EmailActivity.KEY_SUBJECT));
		// Email does not open a mail app: the form posts to the share service at this URL.
		assertEquals("http://127.0.0.1:8089/share/correo.xml", mail.getStringExtra(EmailActivity.KEY_URL_SERVICE));

		Intent all = tap(sheet, buttons, 4);
		assertEquals(Intent.ACTION_CHOOSER, all.getAction());
		Intent send = all.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8089/web/descarga.html"));
	}

	/**
	 * The network screens the sheet opens: the email form posts its fields to the email service and closes, the
	 * WhatsApp composer sends its (edited) text on to WhatsApp, and the Twitter dialog loads the tweet page.
	 */
	@Test
	public void emailWhatsAppAndTwitterScreens() throws Exception {
		ComunidadesActivity sheet = Robolectric.buildActivity(ComunidadesActivity.class, openSheet()).setup().get();
		ViewGroup buttons = sheet.findViewById(R.id.Share_lyt_controls);

		EmailActivity email = Robolectric.buildActivity(EmailActivity.class, tap(sheet, buttons, 3)).setup().get();
		((EditText) email.findViewById(R.id.email_edt_to)).setText("ana@correo.mx");
		((EditText) email.findViewById(R.id.email_edt_from)).setText("luis@correo.mx");
		((EditText) email.findViewById(R.id.email_edt_comments)).setText("Mira esta app & la foto");
		email.findViewById(R.id.email_btn_send).performClick();
		assertTrue("the email form never closed after sending", AppHost.runUntil(email::isFinishing, 10000));
		String post = null;
		// The content server's thread appends to REQUESTS; iterating the list needs its lock.
		synchronized (ContentServer.REQUESTS) {
			for (String r : ContentServer.REQUESTS) {
				if (r.startsWith("POST /share/correo.xml")) {
					// Keeps the last matching POST, which is the one this form just sent.
					post = r;
				}
			}
		}
		assertNotNull("the email form was never posted", post);
		// Form encoding: "@" is %40, a space is "+", and "&" is %26, so the ampersand in the
		// comment does not split the field.
		assertTrue(post, post.contains("fromEmail=luis%40correo.mx") && post.contains("toEmail=ana%40correo.mx")
				&& post.contains("subjectText=Sociales") && post.contains("messageText=Mira+esta+app+%26+la+foto")
				&& post.contains("urlData=http%3A%2F%2F127.0.0.1%3A8089%2Fweb%2Fdescarga.html") && post.contains("idapp=470"));

		WhatsAppActivity wa = Robolectric.buildActivity(WhatsAppActivity.class, tap(sheet, buttons, 2)).setup().get();
		EditText text = wa.findViewById(R.id.Whatsapp_txt_share);
		assertTrue(text.getText().toString(), text.getText().toString().contains("http://127.0.0.1:8089/web/descarga.html"));
		text.setText("Descárgala");
		wa.findViewById(R.id.Whatsapp_btn_send).performClick();
		Intent toWhatsApp = shadowOf(wa).getNextStartedActivity();
		// "á" goes out as its UTF-8 bytes percent-encoded: %C3%A1.
		assertEquals("https://api.whatsapp.com/send?text=Desc%C3%A1rgala", toWhatsApp.getDataString());
		assertTrue(wa.isFinishing());

		TwitterDialog tw = Robolectric.buildActivity(TwitterDialog.class, tap(sheet, buttons, 1)).setup().get();
		WebView page = tw.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://twitter.com/intent/tweet?text=Sociales&url="));
	}

	/**
	 * From an article's share button, each network carries that article's own title and URL (the share service
	 * answers from what the app posts); a second article carries its own.
	 */
	@Test
	public void eachArticleSharesItsOwnTitleAndUrl() throws Exception {
		new DetailJobsTest().freshProcess();
		DetailActivity d = DetailJobsTest.openFromFrontPage(DetailJobsTest.BODA);
		// The wait result is not checked; sharesTitleAndUrl fails on its own if the page is
		// missing.
		AppHost.runUntil(() -> DetailJobsTest.page(d, 1001) != null, 5000);
		sharesTitleAndUrl(d, DetailJobsTest.BODA, "http://127.0.0.1:8089/nota/1001");
		DetailJobsTest.swipeTo(d, 1002);
		sharesTitleAndUrl(d, "Valentina Cantú celebra sus XV años", "http://127.0.0.1:8089/nota/1002");
	}

	/** Facebook, Twitter and email from the article's share button carry the title and URL. */
	private static void sharesTitleAndUrl(DetailActivity d, String title, String url) throws Exception {
		// Child 1 of the share button holds the actions: index 1 Facebook, 2 Twitter, 4 email.
		ViewGroup actions = (ViewGroup) DetailJobsTest.shareFab(d).getChildAt(1);
		String enc = java.net.URLEncoder.encode(url, "UTF-8");
		((ViewGroup) actions.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + enc, DetailJobsTest.waitStarted(d).getDataString());
		((ViewGroup) actions.getChildAt(2)).getChildAt(0).performClick();
		String tweet = DetailJobsTest.waitStarted(d).getStringExtra("urlShare");
		assertTrue(tweet, tweet.startsWith("https://twitter.com/intent/tweet?text=" + java.net.URLEncoder.encode(title, "UTF-8") + "&url=" + enc));
		((ViewGroup) actions.getChildAt(4)).getChildAt(0).performClick();
		Intent mail = DetailJobsTest.waitStarted(d);
		assertEquals(title, mail.getStringExtra(EmailActivity.KEY_SUBJECT));
		assertEquals(url, mail.getStringExtra(EmailActivity.KEY_URL));
	}

	/** Launches the app and opens the share sheet as "Recomienda esta App" on the contact screen does. */
	private static Intent openSheet() throws Exception {
		MainActivity m = AppHost.launch();
		ContactoActivity.open(m);
		Activity contacto = Robolectric.buildActivity(ContactoActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		contacto.findViewById(R.id.btnRecomienda).performClick();
		Intent sheetIntent = shadowOf(contacto).getNextStartedActivity();
		assertEquals(ComunidadesActivity.class.getName(), sheetIntent.getComponent().getClassName());
		return sheetIntent;
	}

	/**
	 * Drains earlier starts with an empty loop body, so the started Intent returned below is this
	 * tap's own.
	 */
	private static Intent tap(Activity sheet, ViewGroup buttons, int i) throws InterruptedException {
		// Starts recorded before this tap (e.g. a second MainActivity start from an earlier splash) are not this tap's.
		while (shadowOf(sheet).getNextStartedActivity() != null) {
		}
		buttons.getChildAt(i).performClick();
		// Some networks start their screen asynchronously, so this waits up to 10 s.
		assertTrue("button " + i + " shared nothing", AppHost.runUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null, 10000));
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
