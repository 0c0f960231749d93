/*
 * Lets the user mail shared content through a web service. It previews the HTML body from the
 * intent, collects sender, recipient, subject and comments, and sends them together with values
 * from the intent extras. Pressing send checks both addresses, disables the button, shows a
 * progress bar and runs send on a background thread. The result goes back to the main thread,
 * which hides the progress bar, shows a toast, and then either closes the activity or re-enables
 * the button so the user can try again.
 */
package com.tallevel.grshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import java.net.HttpURLConnection;

public class EmailActivity extends Activity {

    public static final String KEY_BODY = "email_body";
    public static final String KEY_FINGER = "email_finger";
    public static final String KEY_IDAPP = "email_idapp";
    public static final String KEY_VERSION = "email_version";
    public static final String KEY_USER = "email_user";
    public static final String KEY_GRID = "email_grid";
    public static final String KEY_URL = "email_wsurl";
    /**
     * Address of the mail service that send connects to. KEY_URL holds a different value, which is
     * sent as the urlData field.
     */
    public static final String KEY_URL_SERVICE = "email_service";
    public static final String KEY_SUBJECT = "email_subject";

    public EmailActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        final Bundle extras = getIntent().getExtras();

        // Without a body the preview is hidden and neither button gets a click listener.
        if (extras != null && extras.containsKey(KEY_BODY)) {
            WebView preview = (WebView) findViewById(R.id.email_web_preview);

            String strBody = extras.getString(KEY_BODY);
            String encoded;

            if (strBody != null) {
                // The HTML is base64-encoded for WebView.loadData using the platform default
                // charset, which is UTF-8 on Android. A null body leaves the preview empty.
                encoded = Base64.encodeToString(strBody.getBytes(), Base64.NO_PADDING);
                preview.loadData(encoded, "text/html", "base64");
            }

            ViewGroup.LayoutParams params = preview.getLayoutParams();
            // 1300 scaled by the factor from Util.getDensity; with a factor of 2.0 the height is
            // 2600 pixels.
            params.height = (int) (1300.0 * Util.getDensity(this));

            findViewById(R.id.email_btn_send).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    final Editable to = ((EditText) findViewById(R.id.email_edt_to)).getText();
                    final Editable from = ((EditText) findViewById(R.id.email_edt_from)).getText();

                    // Only checks that each field contains "@", so "a@" passes and an empty field
                    // fails.
                    if (to == null || from == null || !to.toString().contains("@") || !from.toString().contains("@")) {
                        Toast.makeText(context, "Los campos 'De' y 'Para' deben contener un correo válido.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Disabling the button blocks a second request while one is running. It is
                        // enabled again only after a failure.
                        v.setEnabled(false);
                        findViewById(R.id.email_pbr_main).setVisibility(View.VISIBLE);
                        Thread t = new Thread() {

                            @Override
                            public void run() {
                                // send does network I/O, so it runs on this worker thread. The UI
                                // updates below are posted to the main looper.
                                final boolean success = send();
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        findViewById(R.id.email_pbr_main).setVisibility(View.GONE);
                                        Toast.makeText(context, success ? "Email enviado" : "No se logró enviar el email", Toast.LENGTH_LONG).show();
                                        if (success) {
                                            // The activity closes only on success, so after a
                                            // failed send the typed fields remain.
                                            EmailActivity.this.finish();
                                        }
                                        else {
                                            // Fetched by id again and checked for null before it
                                            // is re-enabled.
                                            View button = findViewById(R.id.email_btn_send);
                                            if (button != null) {
                                                button.setEnabled(true);
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        t.start();
                    }
                }
            });
            findViewById(R.id.email_btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EmailActivity.this.finish();
                }
            });
        }
        else {
            findViewById(R.id.email_web_preview).setVisibility(View.GONE);
        }

        // The subject is prefilled whether or not a body was given.
        if (extras != null && extras.containsKey(KEY_SUBJECT)) {
            ((EditText) findViewById(R.id.email_edt_subject)).setText(extras.getString(KEY_SUBJECT));
        }
    }

    /**
     * Returns true only when the request completes without throwing. It reads the form fields and
     * the intent extras directly, and it runs on the worker thread started from the send button.
     */
    private boolean send() {
        Editable subjectObj = ((EditText) findViewById(R.id.email_edt_subject)).getText();
        Editable commentsObj = ((EditText) findViewById(R.id.email_edt_comments)).getText();

        // Missing text becomes an empty string.
        String subject = subjectObj != null ? subjectObj.toString() : "";
        String comments = commentsObj != null ? commentsObj.toString() : "";

        boolean success = false;
        Bundle extras = getIntent().getExtras();
        // The arguments alternate field names and values. userName is always sent empty, while the
        // sender and recipient come from the form.
        ContentValues values = Util.buildContentValues(
                "userName", "", "fromEmail", ((EditText) findViewById(R.id.email_edt_from)).getText().toString(),
                "toEmail", ((EditText) findViewById(R.id.email_edt_to)).getText().toString(),
                "subjectText", subject, "messageText", comments, "urlData", extras.getString(KEY_URL),
                "idapp", extras.getString(KEY_IDAPP),
                "versionapp", extras.getString(KEY_VERSION),
                "grid", extras.getString(KEY_GRID),
                "fingerprint", extras.getString(KEY_FINGER),
                "usuario", extras.getString(KEY_USER));
        HttpURLConnection con = null;
        try {
            // The built values and the service URL from KEY_URL_SERVICE are passed to
            // Util.getConnection.
            con = Util.getConnection(extras.getString(KEY_URL_SERVICE), values, null, null);
            // Asking for the response stream makes the request complete. HttpURLConnection throws
            // here for an error status such as 404 or 500, which leaves success false.
            con.getInputStream();
            success = true;
        }
        catch (Exception ex) {
            Log.e("Share_email", "Ex sending email " + ex.getMessage() + " / " + String.valueOf(ex.getClass()));
        }
        finally {
            // Runs whether or not the request succeeded. con is still null here if getConnection
            // threw.
            Util.disconnect(con);
        }
        return success;
    }
}
