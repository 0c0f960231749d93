/*
 * Shows a web page in a full-screen dialog and reacts to URL fragments and schemes the page
 * navigates to, such as #finalizar, #cancelar, #suscribirme, mailto: and tel:. The WebViewClient
 * intercepts those URLs, parses status values from their query into fields, saves them through
 * CierreApp and calls closeWebView. Closing takes two passes: a background thread first waits for
 * CierreApp's verification and refreshes estatus, then calls closeWebView again, which launches
 * ActivityResult so the host activity gets a result. The closing and verificacionThread flags
 * carry state between these callbacks and decide which pass runs.
 */
package com.tallevel.grdroid.cierre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

@Deprecated
public class CierreDialog extends Dialog {

    private static final String TAG = "CierreDialog";
    /**
     * Bundled offline page loaded in place of the requested URL when a host lookup fails.
     */
    private static final String URL_FALLBACK = "file:///android_asset/html/offlinepage.html";
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private ProgressBar progressBar;
    /**
     * Chooses the loading indicator: true uses the mSpinner dialog, false the inline progressBar;
     * every show/hide pair below branches on it.
     */
    private boolean spinner = true;
    private String mUrl;
    private Activity activity;
    /**
     * Status parsed from redirect URLs or from CierreApp's verification; 1 yields result code 1,
     * and 0 at close time with closeApp set ends the app.
     */
    private int estatus = 0;
    private String grcuenta = "";
    private String token = "";
    private String mensaje = "";
    private String diasTrial = "";
    private String idSuscriptor = "";
    private String titularCuenta = "";
    private WebView mWebView;
    private static final String EMPTY = "";
    /**
     * Set before each navigation-triggered closeWebView call so repeated #finalizar or #cancelar
     * loads start the close flow only once.
     */
    private boolean closing;
    /**
     * While true, closeWebView runs a verification pass before returning a result; that pass
     * clears it, and obtenerEstatus or an AM_ListaSesiones page sets it again.
     */
    private boolean verificacionThread = true;
    /**
     * When true and estatus is still 0 at close time, the app is ended instead of returning a
     * result.
     */
    private boolean closeApp;
    private boolean isSwG;

    /**
     * Constructor
     *
     * @param activity
     * @param url
     * @param closeApp
     */
    public CierreDialog(Activity activity, String url, boolean closeApp) {
        // The translucent, title-less theme lets the web content cover the activity.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        this.activity = activity;
        this.closeApp = closeApp;
    }

    /**
     * setup proceso
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the activity as context; it is shown and dismissed from the WebViewClient
        // callbacks and from closeWebView.
        mSpinner = new ProgressDialog(activity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Cargando...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cierre_web);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCierre);
        // Views can only be looked up after setContentView, and both helpers rely on ids from the
        // cierre_web layout.
        createCrossImage();
        setUpWebView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.weight = 0;
    }

    /**
     * crear el boton de cierre
     */
    private void createCrossImage() {
        mCrossImage = (ImageView) findViewById(R.id.closeWebView);
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });
        Drawable crossDrawable = ContextCompat.getDrawable(getContext(), R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        // Kept hidden until a page finishes loading, when onPageFinished reveals it.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    /**
     * setup del WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.MyWebview);
        try {
            // Configuration and loading are posted to the activity's UI thread; an exception while
            // posting is only logged.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWebView = (WebView) findViewById(R.id.MyWebview);
                    mWebView.setVerticalScrollBarEnabled(false);
                    mWebView.setHorizontalScrollBarEnabled(false);
                    // The client is installed before loadUrl so the very first navigation already
                    // goes through the fragment handling.
                    mWebView.setWebViewClient(new CierreWebViewClient());
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.loadUrl(mUrl);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "setUpWebView() Exception:  " + ex.getMessage());
        }
    }

    /**
     * KeyEvent para controlar el boton de regresar del dispositivo
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the close flow and still passes the event to the default handling; the
        // search key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebView();

        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void alertaCerrar() {
        // Ends the application through App.KillApp; reached when closeApp is set and estatus is 0.
        App.KillApp();
    }

    /**
     * WebViewClient
     */
    @Deprecated
    private class CierreWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Re-evaluated on every navigation, so the subscription branches follow the current
            // SwG state.
            isSwG = SwGHelper.isSwGVersion(activity);

            boolean status = false;
            Log.d(TAG, "url : " + url);
            Log.d(TAG, "isSWG : " + isSwG);

            // Checks run in order and the first match wins; the first five compare the lower-cased
            // URL, the rest are case-sensitive. The SwG branches match only when isSwG is true;
            // otherwise such a URL falls through to the later checks.
            if (url.toLowerCase().contains("#suscribirme") && isSwG) {
                SwGHelper.subscribe(activity, Cierre.getProductIdsSwg());
            } else if (url.toLowerCase().contains("#trial") && isSwG) {
                SwGHelper.subscribe(activity, Cierre.getProductIdsTrialSwg());
            } else if (url.toLowerCase().contains("#signinwithgoogle") && isSwG) {
                SwGHelper.verifyAccess(activity);
            } else if (url.toLowerCase().contains("#finalizar")) {
                Log.i(TAG, "/<---------------------- #finalizar -------------------------------->/");
                // Signs out and deletes the ticket before parsing, then closes only for estatus 1,
                // 7 or 8; other values leave the dialog open.
                SwGHelper.signOut(activity);
                Cierre.deleteTicket(activity);

                obtenerEstatus(url);
                if ((estatus == 1 || estatus == 7 || estatus == 8) && !closing) {
                    closing = true;
                    closeWebView();
                }
            } else if (url.toLowerCase().contains("#cancelar")) {
                if (!closing) {
                    closing = true;
                    closeWebView();
                }
            } else if (url.contains("#openbrowser")) {
                // URLs marked #openbrowser go to an external app via ACTION_VIEW instead of the
                // WebView.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.contains("mailto")) {
                int pos = url.indexOf("?subject=");
                String subject = "";
                if (pos >= 0) subject = url.substring(pos).replace("?subject=", "");

                //remueve mailto y ? subject
                String emailAdd = url.substring(7);
                // Seven is the length of the mailto: prefix; without a subject the rest of the URL
                // is taken as the address.
                if (pos >= 0) emailAdd = url.substring(7,pos);

                //decodifica para recuperar caracteres especiales
                try {
                    // Java guarantees UTF-8 support, so the catch only logs.
                    subject = URLDecoder.decode(subject,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.w(TAG,"UEE " + e.getMessage());
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                String[] to = {emailAdd};
                String[] cc = {""};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_CC, cc);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The message/rfc822 type makes the chooser offer e-mail apps.
                intent.setType("message/rfc822");
                getContext().startActivity(Intent.createChooser(intent, "Email:"));
            } else if (url.contains("tel:")) {
                // Asks for confirmation and then only opens the dialer, so the user still places
                // the call; a device without a dialer gets a toast instead.
                AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                        .setMessage("¿Desea realizar la llamada?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)));
                                } catch (Exception e) {
                                    NotificationsManager.sendToast(activity, "Su dispositivo no cuenta con soporte telefónico.", Toast.LENGTH_LONG);
                                }
                            }
                        })
                        .setNegativeButton("No", null);
                adb.show();
            } else {
                // Returning false lets the WebView load any other URL itself; every handled case
                // returns true so the WebView does not navigate.
                return status;
            }
            return true;
        }

        /**
         * This overload serves newer API levels and the one below serves older ones; both replace
         * a DNS failure with the offline page.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // mostrar error en caso de no conexión
            if (error.getErrorCode() == ERROR_HOST_LOOKUP)
                view.loadUrl(URL_FALLBACK);
            super.onReceivedError(view, request, error);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // mostrar error en caso de no conexión
            if (errorCode == ERROR_HOST_LOOKUP)
                view.loadUrl(URL_FALLBACK);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner dialog is shown only while the activity is alive, because showing it on
            // a finishing activity's window fails.
            if (spinner && activity != null && !activity.isFinishing()) {
                if (mSpinner != null) mSpinner.show();
            } else
                progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Unlike shouldOverrideUrlLoading, a finished #finalizar page closes only for estatus
            // 1, and not at all when the URL also carries #cancelar, which is handled further
            // down.
            if (url.toLowerCase().contains("#finalizar") && !url.toLowerCase().contains("#cancelar")) {
                Log.i(TAG, "/<------------------------ #finalizar #cancelar ------------------------------>/");
                obtenerEstatus(url);

                if (estatus == 1 && !closing) {
                    closing = true;
                    closeWebView();
                }
            }

            // A session-list page re-arms verification so the next close checks the status again.
            if (url.contains("AM_ListaSesiones")) {
                verificacionThread = true;
            }

            if (url.contains("AM_Suscripcion")) {
            }

            // Dismissing a dialog whose window is already detached raises
            // IllegalArgumentException, which is logged rather than thrown.
            try {
                if (closing || !spinner) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (mSpinner != null) mSpinner.dismiss();
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IAE onPageFinished() " + e.getMessage());
            }

            if (url.toLowerCase().contains("#cancelar") && !closing) {
                closing = true;
                closeWebView();
            }

            // The page and the close button appear only after a page has completed.
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
            // Purchase data is read from the query parameters of the in-app purchase page and
            // passed on with the stored GRID and the package name.
            if (url.contains("AM_ComprarEnGoogle.aspx") && url.contains("#inapp")) {
                Uri uri = Uri.parse(url);
                String aplicacion = uri.getQueryParameter("IdApp");
                String version = uri.getQueryParameter("Version");
                String token = uri.getQueryParameter("idProducto");
                String suscriptor = uri.getQueryParameter("IdPlaza");
                comprar(token, aplicacion, version, suscriptor, GRID.getStoredGRID(activity), activity.getPackageName());
            } else if (url.contains("#RecuperaCompra")) {
                recuperarCompra();
            }
            super.onPageFinished(view, url);
        }
    }

    // -----------------------GOOGLE-----------------------------------------------------------------------------------------------------------------------------------------

    private void comprar(String idProduct, String subscription, String version, String appShort, String codigoGrid, String paquete) {
    }

    private void recuperarCompra() {
    }

    /**
     * obtener el estatus de la redireccion
     *
     * @param url
     */
    private void obtenerEstatus(String url) {
        Pattern p = Pattern.compile("[?=&#]");
        String[] tokens = p.split(url);

        // With fewer than three tokens there is no name/value pair, so every field keeps its
        // previous value.
        if (tokens.length > 2) {
            // recorre pares nombre/valor
            for (int i = 1; i < tokens.length; i += 2) {

                // Names match by case-sensitive contains, and a name in the last position with no
                // following value is ignored.
                if (tokens[i].contains("estatus")) {
                    if (tokens.length > i + 1)
                        estatus = Integer.parseInt(tokens[i + 1]);
                } else if (tokens[i].contains("token")) {
                    if (tokens.length > i + 1)
                        token = tokens[i + 1];
                } else if (tokens[i].contains("urlEstatus")) {
                    if (tokens.length > i + 1)
                        mensaje = tokens[i + 1];
                } else if (tokens[i].contains("userName")) {
                    if (tokens.length > i + 1)
                        grcuenta = tokens[i + 1];
                } else if (tokens[i].contains("diasPorNavegarTrial")) {
                    if (tokens.length > i + 1)
                        diasTrial = tokens[i + 1];
                } else if (tokens[i].contains("noSuscriptor")) {
                    if (tokens.length > i + 1)
                        idSuscriptor = tokens[i + 1];
                } else if (tokens[i].contains("nombreSuscriptor")) {
                    if (tokens.length > i + 1)
                        titularCuenta = tokens[i + 1];
                }
            }

        }

        // Trial days are forwarded only once some URL has supplied them; the field is never
        // cleared, so a later URL without the value sends the old one again.
        if (!diasTrial.equals(EMPTY)) {
            Cierre.setDiasTrial(diasTrial);
        }

        // Saved on every call with whatever the fields hold, including values left from earlier
        // URLs.
        CierreApp.guardarEstatus(activity.getApplicationContext(), new int[]{estatus}, token, grcuenta, idSuscriptor, titularCuenta);

        // Re-arms verification so closeWebView checks the freshly saved status before returning a
        // result.
        verificacionThread = true;

    }

    private void showNoPurchaseDialog() {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialog.Builder alert;
            if (Build.VERSION.SDK_INT >= 21) // Lollipop
                alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                alert = new AlertDialog.Builder(activity);

            alert.setTitle("Recuperar compra");
            alert.setIcon(R.drawable.ic_launcher);
            alert.setMessage(getContext().getResources().getString(R.string.msg_no_suscripcion_google));
            alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (((AlertDialog) dialog).isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            alert.show();
        }
    }

    /**
     * cerrar cuadro de dialogo
     */
    public void dismiss() {
        // The spinner is dismissed and dropped first so it does not outlive the dialog; an
        // IllegalArgumentException from either dismissal is logged.
        try {
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
                mSpinner = null;
            }
            super.dismiss();
        } catch (IllegalArgumentException ex) {
            com.tallevel.grdroid.log.Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * verifica el estatus del usuario y cierra
     */
    public void closeWebView() {
        // Without an activity there is no one to receive a result, so the indicator is hidden and
        // the dialog just dismissed.
        if (activity != null) {
            // Checked on both passes, so a status reset to 0 during verification also leads to
            // alertaCerrar when closeApp is set.
            if (closeApp && estatus == 0) {
                alertaCerrar();
            } else {
                if (verificacionThread) {
                    if (spinner) {
                        mSpinner.show();
                    } else
                        progressBar.setVisibility(View.VISIBLE);
                    // Starts CierreApp's verification; the thread below waits for it by polling
                    // isConexionActiva every 250 ms.
                    CierreApp.threadVerificar(activity, false);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                while (CierreApp.isConexionActiva()) {
                                    Thread.sleep(250);
                                }

                                // A numeric navigation status replaces estatus. Otherwise a
                                // previous estatus of 1 counts as lost: the stored subscription is
                                // deleted and estatus becomes 0, which later gives result code 0,
                                // or ends the app when closeApp is set.
                                if (Utilities.isNumeric(CierreApp.getStatusNavegacion()))
                                    estatus = Integer.parseInt(CierreApp.getStatusNavegacion());
                                else if (estatus == 1) {
                                    Cierre.deleteSubscripcion(activity);
                                    estatus = 0;
                                }
                                // Cleared after both success and interruption so the call below
                                // takes the result branch instead of verifying again.
                                verificacionThread = false;
                            } catch (InterruptedException ie) {
                                Log.e(TAG, "closeWebView(), InterruptedException:" + ie.getMessage());
                                verificacionThread = false;
                            }

                            if (spinner) {
                                if (mSpinner != null && activity != null && !activity.isFinishing()) {
                                    mSpinner.dismiss();
                                }
                            } else
                                progressBar.setVisibility(View.INVISIBLE);

                            // Second pass, run from the background thread: verificacionThread is
                            // now false, so this call returns the result or ends the app.
                            closeWebView();

                        }
                    }).start();
                } else {
                    // ActivityResult sets resultCode as its own result, so the activity gets
                    // request code 1 with result 1 for estatus 1 and 0 for any other status;
                    // estatus, token and mensaje travel as extras.
                    Intent output = new Intent(activity, ActivityResult.class);
                    int cierre = 0;
                    if (estatus == 1) {
                        cierre = 1;
                    }
                    output.putExtra("resultCode", cierre);
                    output.putExtra("estatus", estatus);
                    output.putExtra("token", token);
                    output.putExtra("mensaje", mensaje);
                    activity.startActivityForResult(output, 1);

                    if (spinner) {
                        if (mSpinner != null) mSpinner.dismiss();
                    } else
                        progressBar.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (spinner)
                mSpinner.dismiss();
            else
                progressBar.setVisibility(View.INVISIBLE);
            dismiss();
        }
    }

}
