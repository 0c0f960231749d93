/*
 * Shows a full-screen WebView for the access-wall pages and turns special links and finished page
 * loads into native actions. getInstance builds the view and attaches a WebClientCierre, and both
 * of its URL callbacks pass each navigated URL to overrideUrlLoading. There, markers such as
 * #suscribirme, #finalizar, mailto or tel: start subscriptions, sign-out, access revalidation,
 * external apps or a call prompt. When a page with #RecuperaCompra finishes loading, the first
 * Play purchase is replayed through PlayBillingService; its ticket is saved, access is revalidated
 * and the purchase is acknowledged. The static acknowledgement listener is set by the constructor
 * and read by the static nested client, so until a WebviewCierre is built it is null and
 * acknowledgement is skipped with a log entry.
 */
package com.tallevel.grdroid.cierre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.playbilling.PlayBillingService;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ViewConstructor")
public class WebviewCierre extends WebView {


    public static final String TAG = "WebviewCierre";

    /**
     * Status values that can arrive in the estatus query parameter of a #finalizar link;
     * STATUS_ERR_USR_PSW_INVALID also serves as the fallback when that parameter cannot be read as
     * a number.
     */
    public static final int STATUS_ERR_USR_PSW_INVALID = 0;
    public static final int STATUS_ERR_MAX_DEVICES = 2;
    public static final int STATUS_ERR_TRIAL_EXPIRED = 3;
    public static final int STATUS_ERR_TRIAL_UNAUTHORIZED = 5;
    public static final int STATUS_ERR_SUB_SUSPENDED = 6;
    public static final int STATUS_ERR_FRIENDLY_NAME_REQ = 9;
    public static final int STATUS_ERR_INVALID_SESSION = 10;
    public static final int STATUS_ERR_INVALID_USR_PSW_RETRY = 11;
    public static final int STATUS_ERR_MAX_TRIAL = 12;
    public static final int STATUS_ERR_MAX_TRIAL_2 = 13;
    public static final int STATUS_FB_LINKING_ERROR = 14;
    public static final int STATUS_FB_REGISTRATION_ERROR = 15;
    public static final int STATUS_FB_PERMISSION_ERROR = 16;
    public static final int STATUS_FB_LINKING_SUCCESS = 17;
    public static final int STATUS_FB_USR_ALREADY_LINKED = 18;
    public static final int STATUS_FB_SLOT_UNAVAILABLE = 19;

    /**
     * Only these three codes make a #finalizar link trigger access revalidation, and only
     * STATUS_LOGIN_SUCCESS also records the target trial content.
     */
    public static final int STATUS_LOGIN_SUCCESS= 1;
    public static final int STATUS_LOGOUT_SUCCESS = 7;
    public static final int STATUS_LOGOUT_ERROR = 8;
    public static final int STATUS_ERR_INVALID_DATA = 25;

    private static final String SUB_ID = "noSuscriptor";
    private static final String SUB_NAME = "nombreSuscriptor";
    private static final String TRIAL_DAYS = "diasPorNavegarTrial";
    private static final String STATUS_URL = "urlEstatus";
    private static final String STATUS_ID = "estatus";
    private static final String USER_NAME = "userName";
    private static final String TOKEN = "token";
    /**
     * Query parameter name whose value is passed as the slot to SwGHelper.asociaGoogle for
     * #asociagoogle links.
     */
    private static final String FP_USUARIO_SLOT   = "FPUsuarioslot";
    /**
     * Bundled page loaded in place of any page whose host name cannot be resolved.
     */
    private static final String URL_FALLBACK =	"file:///android_asset/html/offlinepage.html";

    private static List<SkuDetails> skuDetailsLst;
    /**
     * Static so that the static nested WebClientCierre can reach it; each new WebviewCierre
     * replaces it with a fresh listener that only logs the acknowledgement result.
     */
    static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Caller's listener, reached only through wvcInnerListener; it may be null, and both
     * forwarding calls check for that.
     */
    private WebviewCierreListener wvcOuterListener;

    /**
     * Builds a view that fills its parent, with scroll bars hidden and JavaScript on. Pages signal
     * the app through link markers handled by WebClientCierre. A null or empty url builds the view
     * without loading anything, so the caller can load a page later. targetTrialContentId is
     * handed to the client and is stored for the close behaviour only after a successful
     * #finalizar login.
     */
    public static WebviewCierre getInstance(final Activity activity, String url, WebviewCierreListener wvcl, final String targetTrialContentId) {
        WebviewCierre wvCierre;

        wvCierre = new WebviewCierre(activity);
        wvCierre.wvcOuterListener = wvcl;
        wvCierre.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
        // The client gets the inner listener, not the caller's, so each finished load first makes
        // this view visible. The inner listener reads wvcOuterListener only when it fires, so
        // setting that field just before this line is enough.
        wvCierre.setWebViewClient(new WebClientCierre(activity, wvCierre.wvcInnerListener, targetTrialContentId));
        wvCierre.setVerticalScrollBarEnabled(false);
        wvCierre.setHorizontalScrollBarEnabled(false);
        WebSettings settings = wvCierre.getSettings();
        settings.setJavaScriptEnabled(true);
        // Keeps page text at 100 percent, so the system font-size setting does not rescale the
        // pages.
        settings.setTextZoom(100);

        if (!Utilities.isNullorEmpty(url)) {
            Log.e(TAG, "* getInstance(): wvCierre.loadUrl(" + url + ")");
            wvCierre.loadUrl(url);
        }

        return wvCierre;
    }

    /**
     * Adapter between the client and the caller: on load it shows this view and then forwards the
     * call; on dismiss it only forwards.
     */
    private WebviewCierreListener wvcInnerListener = new WebviewCierreListener() {
        @Override
        public void onLoaded() {
            WebviewCierre.this.setVisibility(View.VISIBLE);
            if (wvcOuterListener!=null)
                wvcOuterListener.onLoaded();
        }

        @Override
        public void onDismissed() {
            if (wvcOuterListener!=null)
                wvcOuterListener.onDismissed();
        }
    };
    /**
     * Besides the view itself, this replaces the shared static acknowledgement listener. A
     * recovered purchase is therefore acknowledged through whichever listener the most recent
     * instance created.
     */
    public WebviewCierre(Context context) {
        super(context);
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Purchase acknowledged ");
                } else {
                    Log.e(TAG, "onAcknowledgePurchaseResponse - responseCode: " + responseCode);
                }
            }
        };
    }


    public interface WebviewCierreListener {
        void onLoaded();
        void onDismissed();
    }

    /**
     * Static, so it holds no reference to the WebviewCierre it serves. It talks to that view only
     * through the listener it is given and through the view passed to each callback.
     */
    @SuppressWarnings("deprecation")
    static public class WebClientCierre extends WebViewClient {

        Activity mActivity;
        private WebviewCierreListener mWebviewCierreListener;
        private String mTargetTrialContentId;

        public WebClientCierre(Activity addActivity, WebviewCierreListener wvListener, String targetTrialContentId) {
            super();
            mActivity = addActivity;
            mWebviewCierreListener = wvListener;
            mTargetTrialContentId = targetTrialContentId;
        }

        private void comprarPlayBillingService(String productId, String idGrupo, String appVersion , String IdPlazao, String grId, String pkgName){

            final PlayBillingService playBillingService = new PlayBillingService( mActivity, Cierre.getPathRegistroCompra(),idGrupo, appVersion, IdPlazao, grId, pkgName);

            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());

            mHandler.postDelayed(()-> {
                if (mActivity != null) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productId);

                    playBillingService.getSkuDetails(skuList, null);

                    if (skuDetailsLst != null && skuDetailsLst.size() > 0) {
                        playBillingService.purchase(mActivity, skuDetailsLst.get(0));
                    }
                }
            }, 1000);
        }

        /**
         * Rebuilds a PlayBillingService from the stored group, app version, plaza, GRID and
         * package name, then checks its purchases one second later. Only the first purchase
         * returned is processed. A missing connection, an empty list or a false result from
         * processRetrievedPurchase shows the matching toast instead. Access is revalidated in
         * every case once the check ends.
         */
        private void recuperarCompraPlayBillingService() {
            final PlayBillingService playBillingService = new PlayBillingService(mActivity, Cierre.getPathRegistroCompra(),  GRPreferences.getIdGrupo(mActivity), GRPreferences.getAppVersion(mActivity), GRPreferences.getPlazaId(mActivity), GRID.getStoredGRID(mActivity), mActivity.getPackageName());

            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());

            // The check runs on the main looper after 1000 ms. If the service reports it is not
            // connected at that moment, the unavailable-service toast is shown and there is no
            // retry.
            mHandler.postDelayed(()-> {

                String errorMsg = null;

                if (playBillingService.isConnected()) {

                    List<Purchase> purchases = playBillingService.getPurchases();

                    if (!Utilities.isNullorEmptyList(purchases)) {
                        Purchase compra = purchases.get(0);


                        HashMap<String, String> responseMap = new HashMap<>();
                        // The listener's onXMLReady handles the server reply later. A false return
                        // here is treated the same as finding no purchases and sets the
                        // no-purchases message.
                        if (playBillingService.processRetrievedPurchase(compra, responseMap, new DownloadListener() {

                                // Kept as a field of the anonymous listener so it can be assigned
                                // inside onXMLReady. It stays empty when the reply has no TicketId
                                // key.
                                String ticketIdCompra = "";

                                @Override
                                public void onXMLReady(boolean success) {

                                    // Ticket saving, the result toast, revalidation and
                                    // acknowledgement happen only for PURCHASED. Pending and
                                    // unspecified states are just logged, so such a purchase is
                                    // neither saved nor acknowledged here.
                                    if (compra.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                        String keyPairs = "";
                                        // One pass both picks out the TicketId value and builds
                                        // the log text. Pairs are joined without a separator, e.g.
                                        // "TicketId : 42Estado : ok".
                                        for (String key : responseMap.keySet()) {

                                            if ( key != null && key.equals("TicketId") ){
                                                ticketIdCompra = responseMap.get(key);
                                            }

                                            keyPairs += key + " : " + responseMap.get(key);
                                        }

                                        Log.i(TAG, "recuperarCompraPlayBillingService(): processRetrievedPurchase() " + "resp :" + keyPairs);


                                        // A missing or empty ticket leaves the ticket already
                                        // stored unchanged. Otherwise the ticket is both persisted
                                        // and set as the current one.
                                        if (!Utilities.isNullorEmpty(ticketIdCompra)) {
                                            Log.i(TAG, "recuperarCompraPlayBillingService(): GUARDA ticketIdCompra :" + ticketIdCompra);
                                            Cierre.saveTicket(mActivity.getApplicationContext(), ticketIdCompra);
                                            Cierre.setIdTicket(ticketIdCompra);
                                        }

                                        // The toast reflects the success flag from the server
                                        // reply, while the ticket above is saved whether or not
                                        // success is true.
                                        Utilities.showCustomToast(success ? "Su compra se registró con exito" : "No se logró registrar su compra, por favor intente nuevamente.", Toast.LENGTH_SHORT, 1, mActivity);
                                        CierreApp.validarAccesoAsync(mActivity, false);

                                        // A purchase already acknowledged is only logged, so
                                        // running recovery twice does not request a second
                                        // acknowledgement.
                                        if (!compra.isAcknowledged()) {

                                            if (acknowledgePurchaseResponseListener != null) {
                                                playBillingService.acknowledgePurchase(compra, acknowledgePurchaseResponseListener);
                                            } else {
                                                Log.i(TAG, "acknowledgePurchaseResponseListener is null");
                                            }
                                        } else {
                                            Log.w(TAG, "Purchase already acknowledged.");
                                        }


                                    } else if (compra.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        Log.i(TAG, "Pending purchase");
                                    } else if (compra.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                        Log.i(TAG, "Unspecified state");
                                    }
                                }

                                @Override
                                public void onImagesReady() {

                                }
                            })) {

                        }else{
                            errorMsg = "No se encontraron compras para esta aplicación.\nPor favor verifique que esta aplicación se haya descargado con la misma cuenta de Google Play con la que realizó la compra.";
                        }
                    }else {
                        errorMsg = "No se encontraron compras para esta aplicación.\nPor favor verifique que esta aplicación se haya descargado con la misma cuenta de Google Play con la que realizó la compra.";
                    }
                }else{
                    errorMsg = "Servicio de compras no disponible.";
                }

                if (errorMsg != null){
                    Utilities.showCustomToast(errorMsg, Toast.LENGTH_SHORT, 1, mActivity);
                }

                // Runs for every outcome of the delayed check, including after errors. For a
                // purchased item, the callback above may call it again.
                CierreApp.validarAccesoAsync(mActivity, false);

            }, 1000);
        }

        /**
         * Returns true when the URL was turned into a native action, so the WebView does not load
         * it; false lets the WebView navigate normally. The branches are tested in order and the
         * first match wins. The first three subscription markers act only when SwGHelper reports a
         * SwG build; otherwise they fall through and, unless a later marker matches, the page
         * loads normally.
         */
        private boolean overrideUrlLoading(WebView wView, String url){

            Log.d(TAG, "overrideUrlLoading(WebView webview, String url) url : " + url);
            boolean showOverride = true;
            final boolean isSWG = SwGHelper.isSwGVersion(mActivity);
            Log.d(TAG, "isSWG : "+isSWG);

            // Marker matching lowercases the URL for the markers from #suscribirme through
            // #cancelar, but #openbrowser, mailto and tel: are matched against the URL as given.
            if(url.toLowerCase().contains("#suscribirme") && isSWG ){
                SwGHelper.subscribe(mActivity, Cierre.getProductIdsSwg());
            }else if(url.toLowerCase().contains("#trial") && isSWG ){
                SwGHelper.subscribe(mActivity, Cierre.getProductIdsTrialSwg());
            }else if(url.toLowerCase().contains("#signinwithgoogle") && isSWG){
                SwGHelper.verifyAccess(mActivity);
            }else if(url.toLowerCase().contains("#registrogoogle")){
                SwGHelper.registerUser(mActivity);
            }else if(url.toLowerCase().contains("#asociagoogle")){
                String slot = Utilities.getQueryString(url, FP_USUARIO_SLOT);
                SwGHelper.asociaGoogle(mActivity, slot);

            }else if(url.toLowerCase().contains("#finalizar")){
                Log.i(TAG, "/*----------------------- #finalizar -------------------------------*/");
                SwGHelper.signOut(mActivity);
                // Sign-out happens first. The stored ticket is then kept for user type 3 and
                // deleted for any other type.
                if(Cierre.getCredentials(mActivity).getUserType() == 3 ) {
                    Log.w(TAG, "USUARIO REGISTRADO NO ELIMINA TICKETID");
                }else {
                    Cierre.deleteTicket(mActivity);
                    Log.w(TAG, "USUARIO NO ES REGISTRADO ELIMINA TICKETID");
                }

                int resultado;
                Uri uri 	= Uri.parse(url);
                // For a link like "...?estatus=1#finalizar", resultado is 1: the target trial id
                // is recorded and access is revalidated. With estatus=7 or 8, access is only
                // revalidated; with estatus=3, or a missing or non-numeric value, neither happens.
                resultado 	= Utilities.coarseInt(uri.getQueryParameter(STATUS_ID), STATUS_ERR_USR_PSW_INVALID);

                if(resultado == STATUS_LOGIN_SUCCESS) {
                    //la session fue activada de manera exitosa en el navegador y ahora debemos revalidar en cierreapp para obtener el nivel adecuado de acceso
                    CloseBehavior.sTargetTrialContentId = mTargetTrialContentId;
                    Log.i("TargetTrial", "sTargetTrialContentId: " + CloseBehavior.sTargetTrialContentId);
                }

                if ((resultado == STATUS_LOGIN_SUCCESS) || (resultado == STATUS_LOGOUT_SUCCESS) || (resultado == STATUS_LOGOUT_ERROR)) {
                    CierreApp.validarAccesoAsync(mActivity, false);
                }

            }else if(url.toLowerCase().contains("#cancelar")){
                CierreApp.validarAccesoAsync(mActivity, false);
            } else if(url.contains("#openbrowser")){
                Intent selectedInEBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(selectedInEBrowser);
            } else if (url.contains("mailto")) {
                Intent sendEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                mActivity.startActivity(Intent.createChooser(sendEmail, "Email:"));
            } else if (url.contains("tel:")) {
                // Asks before dialling. The dial intent only fills in the dialer and does not
                // place the call. If no app can handle it, the exception is caught and a toast
                // says the device has no phone support.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage("¿Desea realizar la llamada?").
                        setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    mActivity.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)));
                                } catch (Exception e) {
                                    NotificationsManager.sendToast(mActivity, "Su dispositivo no cuenta con soporte telefónico.", Toast.LENGTH_LONG);
                                }
                            }
                        }).setNegativeButton("No", null);
                builder.show();
            } else {
                // Any URL that matched no marker loads inside the WebView.
                showOverride = false;
            }

            return showOverride;
        }
        @Override
        public void onPageStarted(WebView viewInst, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted() url: " + url);
            super.onPageStarted(viewInst, url, favicon);
        }

        //Para SDK 24 y mayores
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            boolean showOverride = false;

            // Only the API 24+ path handles URLs in this overload. On older devices it returns
            // false, and the String overload below does the work instead.
            if (Build.VERSION.SDK_INT >= 24)
            {
                WebView wvCierre = view;
                String url = request.getUrl().toString();
                showOverride =	overrideUrlLoading(wvCierre, url);
                Log.d(TAG, "shouldOverrideUrlLoading(WebView view, WebResourceRequest request) url: " + request.getUrl().toString());
            }

            return showOverride;
        }

        //Para SDK 23 y menores, obsoleto a partir de API 24.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            boolean showOverride = false;

            // The mirror check of the request-based overload: only below API 24 does this overload
            // act, so each URL is handled through a single overload on any given device.
            if (Build.VERSION.SDK_INT < 24)
            {
                WebView wvCierre = view;
                showOverride =	overrideUrlLoading(wvCierre, url);
                Log.d(TAG, "shouldOverrideUrlLoading(WebView view, String url) url: " + url);
            }

            return showOverride;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Only a host-lookup failure swaps in the offline page; other load errors go to the
            // default handling alone.
            if (Build.VERSION.SDK_INT >= 23 && rerr.getErrorCode() == ERROR_HOST_LOOKUP) {
                view.loadUrl(URL_FALLBACK);
            }

            super.onReceivedError(view, req, rerr);
        }

        //Para API 22 y menores, deprecado a partir de la API 23
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Same fallback for devices below API 23, where only this older callback applies.
            if (Build.VERSION.SDK_INT < 23 && errorCode == ERROR_HOST_LOOKUP) {
                view.loadUrl(URL_FALLBACK);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView wView, String url) {
            Log.d(TAG, "onPageFinished() url:" + url);
            // Fires for every finished page, including the offline fallback, so the view is made
            // visible and the caller notified even when the real page failed.
            mWebviewCierreListener.onLoaded();

            if ( url.contains("AM_ListaSesiones") ||  url.contains("AM_Suscripcion")) {


            }
            // A URL containing #RecuperaCompra starts purchase recovery in either branch, unless
            // it is an AM_ComprarEnGoogle.aspx page that also contains #inapp, because that check
            // is made first.
            if ( url.contains("AM_ComprarEnGoogle.aspx") ) {
                if ( url.contains("#inapp") ) {
                    Uri myUri 			= Uri.parse(url);
                    String productID    = myUri.getQueryParameter("IdApp");
                    String appVersion   = myUri.getQueryParameter("Version");
                    String idProducto   = myUri.getQueryParameter("idProducto");
                    String IdPlaza      = myUri.getQueryParameter("IdPlaza");
                } else if ( url.contains("#RecuperaCompra") ) {
                    recuperarCompraPlayBillingService();
                }

            }
            else if ( url.contains("#RecuperaCompra") )
            {
                recuperarCompraPlayBillingService();
            }

            super.onPageFinished(wView, url);
        }
    }
}
