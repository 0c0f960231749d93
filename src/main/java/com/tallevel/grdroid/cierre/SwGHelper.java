package com.tallevel.grdroid.cierre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.XmlDownloader;
import com.tallevel.grdroid.objects.AsociaGoogle;
import com.tallevel.grdroid.parsers.AsociaGoogleContentHanlder;
import com.tallevel.grdroid.playbilling.PlayBillingService;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Une la pagina de cierre con la cuenta de Google (Sign in with Google) y con Play Billing.
 * Cada actividad que lo usa crea una instancia y le pasa onStart, onActivityResult y onDestroy;
 * las acciones de la pagina (#suscribirme, #trial, #signinwithgoogle, #registrogoogle,
 * #asociagoogle, #finalizar) llegan por los metodos estaticos.
 * La cuenta de Google no otorga acceso por si misma: los entitlements de Google no se consultan
 * desde la app y el acceso lo decide solo la validacion de CierreApp.
 */
public class SwGHelper {

    private static final String TAG = "SwGHelper";

    /**
     * Results are matched only by equality with sPendingRequestCode, so any other result carrying
     * one of these codes while a sign-in is pending would be taken as this class's result.
     */
    private static final int RC_SUBSCRIBE = 9001;
    private static final int RC_VERIFY_ACCESS = 9002;
    private static final int RC_REGISTER_USER = 9003;
    private static final int RC_ASOCIA_GOOGLE = 9004;

    private static final String SEPARATOR = ",";

    /** Datos de la accion que espera el resultado del inicio de sesion. */
    private static String sPendingProductIds;
    /**
     * These are static because the helper that starts the sign-in may not be the one that receives
     * the result. Only one sign-in can be pending: a second call overwrites the product ids, slot
     * and code.
     */
    private static String sPendingSlot;
    private static int sPendingRequestCode;

    private Activity mActivity;
    private SwGHelperListener mListener;

    public interface SwGHelperListener {
        void onGoogleAccountUpdated(GoogleSignInAccount account);

        void onAccessVerified(boolean accessGranted);
    }

    public SwGHelper(Activity activity) {
        mActivity = activity;
        // Without the interface the helper reports nothing to the activity. Access checks then go
        // straight to CierreApp.
        mListener = activity instanceof SwGHelperListener ? (SwGHelperListener) activity : null;
    }

    /**
     * Recupera la cuenta de Google con la que se inicio sesion antes y la avisa al listener.
     */
    public void onStart() {
        // Null when no Google account has signed in before. The listener is still told, with null,
        // so it can show the signed-out state.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account != null) {
            saveGoogleData(mActivity, account);
        }
        if (mListener != null) {
            mListener.onGoogleAccountUpdated(account);
        }
    }

    public void onDestroy() {
        // Drops the references so the helper no longer holds the destroyed activity.
        mActivity = null;
        mListener = null;
    }

    /**
     * @return true si el resultado es de un inicio de sesion lanzado por esta clase
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isIllegalStateSafe) {
        // ParentActivity and CierreActivity both pass each result on: only the first call handles it
        if (requestCode != sPendingRequestCode) {
            return false;
        }
        // Reset before handling so the second activity receiving the same result returns false.
        sPendingRequestCode = 0;

        GoogleSignInAccount account = null;
        try {
            // getResult throws on cancel or failure. The account then stays null, which only the
            // subscribe case tolerates.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            Log.w(TAG, "onActivityResult() signIn failed code: " + e.getStatusCode());
        }
        Log.i(TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode + ", account: " + account);

        if (account != null) {
            saveGoogleData(mActivity, account);
            if (mListener != null) {
                mListener.onGoogleAccountUpdated(account);
            }
        }

        switch (requestCode) {
            case RC_SUBSCRIBE:
                // Sin cuenta el dialogo compra directo con la cuenta de Play
                if (isIllegalStateSafe) {
                    // The dialog is skipped, not deferred, when the caller reports its state is
                    // already saved. A null account makes the dialog buy with the Play account.
                    SwGDialogFragment.showSubscription(mActivity, sPendingProductIds, account);
                } else {
                    Log.w(TAG, "onActivityResult() state already saved, subscription dialog not shown");
                }
                break;
            case RC_VERIFY_ACCESS:
                // Without an account the verify, register and link actions do nothing further.
                if (account != null) {
                    onAccountVerified(mActivity);
                }
                break;
            case RC_REGISTER_USER:
                if (account != null) {
                    registerUser(mActivity, account);
                }
                break;
            case RC_ASOCIA_GOOGLE:
                if (account != null) {
                    asociaGoogle(mActivity, account, sPendingSlot);
                }
                break;
        }
        return true;
    }

    /**
     * Versiones de la app que usan suscripciones de Google, separadas por coma en la
     * configuracion.
     */
    public static boolean isSwGVersion(Context context) {
        String versiones = Cierre.getVersionesSwG();
        String version = GRPreferences.getAppVersion(context);
        if (Utilities.isNullorEmpty(versiones) || Utilities.isNullorEmpty(version)) {
            return false;
        }
        // Entries are trimmed and compared exactly. For example, "3.1, 3.2" matches version "3.2"
        // but not "3.2.1".
        for (String v : versiones.split(SEPARATOR)) {
            if (version.equals(v.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Muestra las suscripciones; sin sesion de Google la pide primero.
     */
    public static void subscribe(Activity activity, String productIds) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            SwGDialogFragment.showSubscription(activity, productIds, account);
        } else {
            // Kept until the sign-in result arrives, where it is passed to the dialog.
            sPendingProductIds = productIds;
            signIn(activity, RC_SUBSCRIBE);
        }
    }

    public static void verifyAccess(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            saveGoogleData(activity, account);
            onAccountVerified(activity);
        } else {
            signIn(activity, RC_VERIFY_ACCESS);
        }
    }

    public static void registerUser(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            registerUser(activity, account);
        } else {
            signIn(activity, RC_REGISTER_USER);
        }
    }

    public static void asociaGoogle(Activity activity, String slot) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            asociaGoogle(activity, account, slot);
        } else {
            sPendingSlot = slot;
            signIn(activity, RC_ASOCIA_GOOGLE);
        }
    }

    /**
     * Cierra la sesion de Google y borra los datos de la cuenta guardados.
     */
    public static void signOut(Context context) {
        // The client is signed out only if an account exists, but the stored Google data is
        // cleared in every case.
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {
            getClient(context).signOut();
        }
        Cierre.setIdGoogle(null);
        Cierre.setEmailSwG(null);
        Cierre.setNameSwG(null);
        Cierre.setUrlPhotoSwG(null);
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_ID, null);
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_EMAIL, null);
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_NAME, null);
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_URLIMG, null);
    }

    /**
     * Inicia la compra en Play Billing; el resultado lo procesa PlayBillingService.
     */
    public static void purchasePlayBilling(Activity activity, SkuDetails skuDetails) {
        // A new service is built for every purchase with the current group, version, plaza and
        // GRID.
        PlayBillingService billingService = new PlayBillingService(activity,
                Cierre.getPathRegistroCompra(),
                GRPreferences.getIdGrupo(activity),
                GRPreferences.getAppVersion(activity),
                GRPreferences.getPlazaId(activity),
                GRID.getStoredGRID(activity),
                activity.getPackageName());
        billingService.purchase(activity, skuDetails);
    }

    /**
     * Envia la compra nueva al servicio de compras SwG en un hilo aparte.
     */
    public static void savePurchaseAsyncPlayBilling(Context context, Purchase purchase) {
        final String url = Cierre.getUrlSavePurchaseSwg();
        // Without a URL the purchase is never sent or queued.
        if (Utilities.isNullorEmpty(url)) {
            Log.w(TAG, "savePurchaseAsyncPlayBilling() no url");
            return;
        }
        final JSONObject jBody = new JSONObject();
        try {
            jBody.put("TokenForBusiness", Cierre.getIdGoogle());
            jBody.put("idApp", GRPreferences.getIdGrupo(context));
            jBody.put("packageName", purchase.getPackageName());
            // Only the first SKU is sent. An empty SKU list sends an empty productId.
            jBody.put("productId", purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0));
            jBody.put("orderId", purchase.getOrderId());
            jBody.put("purchaseTime", purchase.getPurchaseTime());
            jBody.put("purchaseToken", purchase.getPurchaseToken());
        } catch (JSONException e) {
            // A JSONException leaves the fields put so far, and the request is still sent with
            // them.
            Log.e(TAG, "savePurchaseAsyncPlayBilling(): " + e.getMessage());
        }

        // Fire and forget: the response is only logged, with no retry and no report to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                JSONObject response = new JSONObject();
                Net.downloadSyncJSON(url, jBody, response);
                Log.i(TAG, "savePurchaseAsyncPlayBilling() response: " + response.toString());
            }
        }).start();
    }

    private static GoogleSignInClient getClient(Context context) {
        // Email is requested so getEmail is filled for linking and stored data. Sign-in and
        // sign-out build the same options.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(context, options);
    }

    private static void signIn(Activity activity, int requestCode) {
        // Set before launching so onActivityResult recognizes the result.
        sPendingRequestCode = requestCode;
        activity.startActivityForResult(getClient(activity).getSignInIntent(), requestCode);
    }

    private static void saveGoogleData(Context context, GoogleSignInAccount account) {
        Uri photo = account.getPhotoUrl();
        Cierre.setIdGoogle(account.getId());
        Cierre.setEmailSwG(account.getEmail());
        Cierre.setNameSwG(account.getDisplayName());
        Cierre.setUrlPhotoSwG(photo);
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_ID, account.getId());
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_EMAIL, account.getEmail());
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_NAME, account.getDisplayName());
        // The account may have no photo, in which case null is stored.
        GRPreferences.setGoogleData(context, Cierre.GOOGLE_URLIMG, photo != null ? photo.toString() : null);
    }

    /**
     * La cuenta de Google ya quedo guardada; no otorga acceso, el acceso se revalida con CierreApp
     * (que envia el id de Google) y el listener decide con el estatus de navegacion.
     */
    private static void onAccountVerified(Activity activity) {
        if (activity instanceof SwGHelperListener) {
            ((SwGHelperListener) activity).onAccessVerified(false);
        } else {
            CierreApp.validarAccesoAsync(activity, false);
        }
    }

    private static void registerUser(Activity activity, GoogleSignInAccount account) {
        saveGoogleData(activity, account);
        CierreApp.saveUserDataSwG(activity, account, 1);
        CierreApp.validarAccesoAsync(activity, false);
    }

    /**
     * Asocia la cuenta de Google al slot de la suscripcion y muestra la respuesta del servicio.
     */
    private static void asociaGoogle(final Activity activity, GoogleSignInAccount account, String slot) {
        saveGoogleData(activity, account);
        final String url = Cierre.getUrlAsociaFBSlotPrincipal();
        // The background thread uses only the application context, so it keeps no reference to the
        // activity.
        final Context context = activity.getApplicationContext();
        // The parameters travel as a URL-encoded form body built by Uri.Builder.
        final String params = new Uri.Builder()
                .appendQueryParameter("FPUsuarioslot", slot)
                .appendQueryParameter("tokenRS", account.getId())
                .appendQueryParameter("email", account.getEmail())
                .appendQueryParameter("IdAPP", GRPreferences.getIdGrupo(activity))
                .build().getEncodedQuery();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = new XmlDownloader().body(params)
                        .parser(new AsociaGoogleContentHanlder()).sync(url);
                AsociaGoogle asocia = (AsociaGoogle) result.get(AsociaGoogleContentHanlder.KEY_FB);
                // Null when the parser produced no entry under KEY_FB. The user then sees no
                // message.
                if (asocia == null) {
                    Log.e(TAG, "asociaGoogle() sin respuesta");
                    return;
                }
                Log.i(TAG, "asociaGoogle() estatus: " + asocia.getIdEstatus() + " " + asocia.getDescripcion());
                // The Spanish description is preferred when present.
                final String mensaje = Utilities.isNullorEmpty(asocia.getDescripcionSp()) ?
                        asocia.getDescripcion() : asocia.getDescripcionSp();
                // Toasts must be shown from the main thread, and this code runs on a worker.
                new Handler(Looper.getMainLooper()).post(() ->
                        Utilities.showCustomToast(mensaje, Toast.LENGTH_LONG, 1, context));
                // A non-numeric status counts as 0. Only the success status triggers a new access
                // validation.
                if (Utilities.coarseInt(asocia.getIdEstatus(), 0) == CierreApp.STATUS_FB_LINKING_SUCCESS) {
                    CierreApp.validarAccesoAsync(context, false);
                }
            }
        }).start();
    }
}
