/*
 * Wraps the Play billing client for subscription products: it connects on construction, looks up
 * subscription details in a caller-given order, starts purchase flows, and handles the purchase
 * results the client reports back. A new purchase goes from onPurchasesUpdated to processPurchase,
 * which saves it, may register it through registerPurchase, and then validaAccesoReconoceCompra
 * validates access and acknowledges it. getSkuDetails and purchase store their work in
 * executeOnConnectedService and run it at once if the client is ready, or after a fresh
 * connection. The connected flag and the registration values in static fields are shared by these
 * paths.
 */
package com.tallevel.grdroid.playbilling;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.SwGDialogFragment;
import com.tallevel.grdroid.cierre.SwGHelper;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.conexion.RegisterPurchase;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the purchase-update listener and the connection-state listener for its own
 * client, so results of the billing flow and of the first connection both come back to this
 * object.
 */
public class PlayBillingService implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Only logs the outcome of an acknowledgement; validaAccesoReconoceCompra passes it to
     * acknowledgePurchase.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private BillingClient billingClient;
    private Context context;
    /**
     * Holds the most recent pending action; each call to getSkuDetails or purchase replaces it.
     */
    private Runnable executeOnConnectedService;
    /**
     * Set and cleared by the setup and disconnect callbacks of both connection listeners, so it
     * reflects whichever callback ran last.
     */
    private boolean connected;
    /**
     * These two flags decide whether a connection started in startServiceConnectionIfNeeded runs
     * its pending action or shows the unavailable toast instead.
     */
    private boolean queringSKUs;
    private boolean startingPurchase;
    /**
     * Filled by getSkuDetails with one detail string per matched SKU, in the order of the
     * requested list.
     */
    private ArrayList<String> lstOrderedSkus = new ArrayList<>();

    /**
     * Static, so every instance shares these values and each constructor call overwrites them;
     * registerPurchase sends the latest ones.
     */
    private static String urlRegistro;
    private static String idApp;
    private static String version;
    private static String idPlaza;
    private static String grid;
    private static String appPackage;
    private static final String TAG = "PlayBillingService";

    /**
     * Starts connecting right away with this object as the state listener; onBillingSetupFinished
     * later sets connected, so callers should not assume the client is ready when the constructor
     * returns.
     */
    public PlayBillingService(Context context, String urlRegistro, String idApp, String version, String idPlaza, String grid, String appPackage) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(this);

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Purchase acknowledged ");
                } else {
                    Log.e(TAG, "onAcknowledgePurchaseResponse - responseCode: " + billingResult.getResponseCode());
                }
            }
        };

        PlayBillingService.urlRegistro = urlRegistro;
        PlayBillingService.idApp = idApp;
        PlayBillingService.version = version;
        PlayBillingService.idPlaza = idPlaza;
        PlayBillingService.grid = grid;
        PlayBillingService.appPackage = appPackage;
    }

    /**
     * Sets queringSKUs before handing the query to startServiceConnectionIfNeeded, so a connection
     * opened for it will run the query.
     */
    public void getSkuDetails(final List<String> lstSkus, final SwGDialogFragment.SubsListener subsListener) {
        queringSKUs = true;
        executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(lstSkus)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();

                // Consulta al Playstore los detalles de las subscripciones
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        // Proceeds only on response code 0 with a non-empty result and a non-empty
                        // request list; otherwise just the code is logged and the listener is
                        // never called.
                        if (billingResult.getResponseCode() == 0 && !Utilities.isNullorEmptyList(skuDetailsList)
                                && !Utilities.isNullorEmptyList(lstSkus)) {
                            // Formatear respuesta en el orden de lstSkus
                            for (String sku : lstSkus) {
                                // The outer loop over the requested SKUs fixes the output order:
                                // for a request of [b, a] and a response of [a, b], b's details
                                // are added first. A requested SKU absent from the response adds
                                // nothing, and a SKU listed twice adds its details twice.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails.getSku().equals(sku)) {
                                        String strSkuDetails = skuDetails.toString();
                                        // Keeps only what follows the first colon of the details'
                                        // string form; if there is no colon, indexOf returns -1,
                                        // index becomes 0 and the whole string is kept.
                                        int index = strSkuDetails.indexOf(":") + 1;
                                        String resultDetails = strSkuDetails.substring(index);
                                        lstOrderedSkus.add(resultDetails);
                                    }
                                }
                            }
                            // Posts to the main looper so the listener always runs on the main
                            // thread, whatever thread delivered the query result.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (subsListener != null) {
                                        subsListener.onSubsReady(lstOrderedSkus, skuDetailsList);
                                    }
                                }
                            });
                        } else {
                            Log.e(TAG, "onSkuDetailsResponse - responseCode: " + billingResult.getResponseCode());
                        }
                    }
                });
            }
        };
        startServiceConnectionIfNeeded(executeOnConnectedService);
    }

    /**
     * Runs the action directly when the client is ready; otherwise it opens a new connection with
     * its own listener and runs the action from that listener's setup callback.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (billingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else { // Start a connection
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        Log.i(TAG, "startServiceConnectionIfNeeded : onBillingSetupFinished - Connected");
                        connected = true;
                        // Runs the action only if getSkuDetails or purchase set a flag, then
                        // clears both flags; a successful connection with neither flag set, or
                        // with a null action, shows the unavailable toast instead.
                        if (executeOnSuccess != null && (queringSKUs || startingPurchase)) {
                            executeOnSuccess.run();
                            queringSKUs = false;
                            startingPurchase = false;
                        } else {
                            Utilities.showCustomToast("Servicio de compra no disponible, por favor reinicie la aplicación.",
                                    Toast.LENGTH_LONG, Toast.LENGTH_LONG, context);
                        }
                    } else {
                        // On a failed setup the action is dropped and nothing retries; a later
                        // getSkuDetails or purchase call starts another attempt.
                        connected = false;
                        Log.w(TAG, "startServiceConnectionIfNeeded : onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(TAG, "startServiceConnectionIfNeeded : onBillingServiceDisconnected()");
                    connected = false;
                    // Try to restart the connection on the next request to Google Play by calling the startConnection() method.
                }
            });
        }
    }

    /**
     * Ends the connection only when it is connected and still has a context; clearing context
     * makes any later call do nothing. An IllegalArgumentException from endConnection is logged
     * and context is left in place.
     */
    public void disconnect() {
        if (context != null && billingClient != null && connected) {
            try {
                billingClient.endConnection();
                context = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IAE trying to finish connection " + e.getMessage());
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Sets startingPurchase so that a connection opened for this request launches the billing
     * flow; a null skuDetails launches nothing.
     */
    public void purchase(final Activity activity, final SkuDetails skuDetails) {
        startingPurchase = true;

        executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                if (skuDetails != null) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                }
            }
        };

        startServiceConnectionIfNeeded(executeOnConnectedService);
    }

    /**
     * Queries owned subscriptions synchronously; when the client is not ready it returns an empty
     * list and does not connect.
     */
    public List<Purchase> getPurchases() {
        List<Purchase> purchases = new ArrayList<>();

        if (billingClient.isReady()) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            purchases = purchasesResult.getPurchasesList();
        }
        return purchases;
    }

    /**
     * Returns true only when the code is OK, the purchase state is PURCHASED and the token is
     * non-empty. Every other case shows a toast and clears the stored Google id in Cierre and in
     * preferences.
     */
    public boolean processPurchase(int responseCode, final Map<String, String> responseContainer, Purchase p, DownloadListener downloadListener) {

        boolean result = false;
        final Context ctx = PlayBillingService.this.context;

        // The purchase is saved on the device before the token is checked, so even a purchase
        // whose token fails the check is still saved.
        if (responseCode == BillingClient.BillingResponseCode.OK && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Guardar compra nueva en el dispositivo
            SwGHelper.savePurchaseAsyncPlayBilling(ctx, p);

            if (!TextUtils.isEmpty(p.getPurchaseToken())) {

                CierreApp.clearToken(ctx);
                Utilities.showCustomToast("Compra exitosa.", Toast.LENGTH_LONG, Toast.LENGTH_LONG, ctx);
                boolean isSwG = SwGHelper.isSwGVersion(ctx);

                // Registration with the server through registerPurchase is skipped when SwGHelper
                // reports the SwG version; access validation and acknowledgement below run in both
                // cases.
                if (!isSwG) {
                    Log.i(TAG, "processPurchase() GuardarCompraAndroid (NO SE REALIZA PARA SwG). isSwG:: " + isSwG);
                    Log.e(TAG, "processPurchase() registerPurchase() /GuardarCompraAndroid (NO es SwG)");
                    registerPurchase(p, downloadListener, responseContainer);
                }

                // Passes the same responseContainer given to registerPurchase; the ticket loop in
                // validaAccesoReconoceCompra sees only the entries present when it runs.
                validaAccesoReconoceCompra(ctx, p, responseContainer);
                result = true;

            } else {
                // Mensaje de error en compra
                Utilities.showCustomToast("No se logró validar la compra.", Toast.LENGTH_LONG, Toast.LENGTH_LONG, ctx);
                Log.w(TAG, "No se logró validar la compra. response: " + result);
                Cierre.setIdGoogle(null);
                GRPreferences.setGoogleData(ctx, "idGoogle", null);
            }
        } else {
            // Compra cancelada
            Utilities.showCustomToast("Compra cancelada.", Toast.LENGTH_LONG, Toast.LENGTH_LONG, ctx);
            Cierre.setIdGoogle(null);
            GRPreferences.setGoogleData(ctx, "idGoogle", null);
        }

        return result;
    }

    /**
     * Handles a purchase fetched later rather than one just made: it only registers it, and only
     * when it is PURCHASED and has both an order id and a token. PENDING and unspecified states
     * are logged and return false.
     */
    public boolean processRetrievedPurchase(Purchase p, final Map<String, String> responseContainer, DownloadListener downloadListener) {
        boolean result = false;

        Log.e(TAG, "processRetrievedPurchase()");

        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Tiene una compra activa
            if (!Utilities.isNullorEmpty(p.getOrderId()) && !Utilities.isNullorEmpty(p.getPurchaseToken())) {
                Log.i(TAG, "processRetrievedPurchase() registerPurchase(p, listener, responseContainer)");
                registerPurchase(p, downloadListener, responseContainer);
                result = true;
            }
        } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i(TAG, "Pending Purchase");
        } else if (p.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.i(TAG, "Unspecified state");
        }
        return result;
    }

    /**
     * Sends the purchase and the static app values as form parameters to urlRegistro and parses
     * the XML reply with RegisterPurchase, which is given responseContainer; only the first SKU of
     * the purchase is sent as productId.
     */
    private void registerPurchase(final Purchase p, DownloadListener downloadListener, final Map<String, String> responseContainer) {

        final ContentValues params = Net.buildContentValues("idApp", idApp, "version", version, "idPlaza", idPlaza,
                "grid", grid, "orderId", p.getOrderId(), "packageName", appPackage, "productId", p.getSkus().get(0),
                "purchaseTime", String.valueOf(p.getPurchaseTime()), "purchaseState", String.valueOf(p.getPurchaseState()),
                "payLoad", p.getDeveloperPayload(), "token", p.getPurchaseToken());

        Log.d(TAG, "/*------------------------------------------------------------------------*/");
        Log.d(TAG, "registerPurchase() url: " + urlRegistro + " // idApp = " + idApp + " // version = " + version + " // idPlaza = " +
                idPlaza + " // grid = " + grid + " // orderId = " + p.getOrderId() + " // packageName = " + appPackage +
                " // productId = " + p.getSkus().get(0) + " // purchaseTime = " + p.getPurchaseTime() + " // purchaseState = " + p.getPurchaseState() +
                " // payLoad = " + p.getDeveloperPayload() + " // token = " + (p.getPurchaseToken() != null ? "***" : null));
        Log.d(TAG, "/*------------------------------------------------------------------------*/");

        Net.downloadXML(urlRegistro, Xml.Encoding.UTF_8, new RegisterPurchase(responseContainer), params, null, downloadListener);
    }

    /**
     * Builds the acknowledgement from the purchase token only when the purchase is not yet
     * acknowledged; with a null listener nothing is sent to the client.
     */
    public void acknowledgePurchase(Purchase p, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {

        if (!p.isAcknowledged()) {

            Log.i(TAG, "Acknowledging purchase");

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(p.getPurchaseToken())
                    .build();

            if (acknowledgePurchaseResponseListener != null) {
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                Log.i(TAG, "acknowledgePurchaseResponseListener is null");
            }
        } else {
            Log.w(TAG, "Purchase already acknowledged!.");
        }
    }

    /**
     * Only a PURCHASED state does anything beyond logging: it saves tickets, starts access
     * validation and then acknowledges the purchase.
     */
    public void validaAccesoReconoceCompra(Context ctx, Purchase p, Map<String, String> responseContainer) {
        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Compra aceptada
            String response = "";

            for (String key : responseContainer.keySet()) {
                response = response + key + " : " + responseContainer.get(key) + " \n";
                // Matches any key containing TicketId, so several matching keys each save their
                // non-empty value, in the map's iteration order.
                if (key.contains("TicketId")) {
                    if (!Utilities.isNullorEmpty(responseContainer.get(key))) {
                        Cierre.saveTicket(ctx, responseContainer.get(key));
                    }
                }
                Log.i(TAG, "onPurchasesUpdated() response.get(key): " + responseContainer.get(key));
            }
            CierreApp.validarAccesoAsync(ctx, false);
            // Uses the logging listener built in the constructor, so the outcome of this
            // acknowledgement is only written to the log.
            acknowledgePurchase(p, acknowledgePurchaseResponseListener);

        } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i(TAG, "Pending purchase");
        } else if (p.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.i(TAG, "Unspecified state");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Context ctx = this.context;
        int responseCode = billingResult.getResponseCode();
        // Read only for the debug log line below.
        int legacyStatusNav = CierreApp.getStatusNav(ctx);
        Log.d(TAG, "onPurchasesUpdated() StatusNavegacion: " + legacyStatusNav + ", responseCode : " + responseCode);
        // Ignore calls repeated too soon after a previous one
        if (!Utilities.timeElapsed(ctx, "onPurchasesUpdatedTriggered", 2)) {
            Log.e(TAG, "onPurchasesUpdated() was triggered previously... ");
            return;
        }
        Log.i(TAG, "onPurchasesUpdated() triggered!. ");
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // Compra realizada
                if (!Utilities.isNullorEmptyList(purchases)) {
                    // Only the first purchase in the list is processed; any others reported in the
                    // same callback are ignored.
                    Purchase p = purchases.get(0);
                    Map<String, String> responseContainer = new HashMap<>();
                    Log.i(TAG, "onPurchasesUpdated() se realizó una compra!.");
                    // Passes a fresh empty map and a listener that ignores its callbacks, so the
                    // outcome of the server registration does not reach this method.
                    boolean response = processPurchase(billingResult.getResponseCode(), responseContainer, p, new DownloadListener() {
                        @Override
                        public void onXMLReady(boolean responseOK) { }
                        @Override
                        public void onImagesReady() { }
                    });
                    // Reports whether processPurchase accepted the purchase.
                    Cierre.purchase(response);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Compra cancelada
                Utilities.showCustomToast("Compra cancelada.", Toast.LENGTH_LONG, Toast.LENGTH_LONG, context);
                Cierre.setIdGoogle(null);
                GRPreferences.setGoogleData(context, "idGoogle", null);
                break;
            // Each of the codes below is only logged; the purchase is not retried and no user
            // message is shown.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.e(TAG, "Service unavailable - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Log.e(TAG, "Service disconnected - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Log.e(TAG, "Service tiemout - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.e(TAG, "Featured not supported - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.e(TAG, "Billing Unavailable - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.e(TAG, "Item unavailable - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "Developer error - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "Error - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.e(TAG, "Item already owned - responseCode: " + responseCode);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.e(TAG, "Item not owned - responseCode: " + responseCode);
                break;
            default:
                Log.e(TAG, "Billing response code unknown - responseCode" + responseCode);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "onBillingSetupFinished()");
            connected = true;
        } else {
            connected = false;
            Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "onBillingServiceDisconnected()");
        connected = false;
    }
}
