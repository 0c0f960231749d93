/*
 * Decides whether to cover this activity with a paywall web dialog. It combines the navigation
 * status, the stored access credentials and the subclass's CloseBehavior. Local broadcasts
 * received between onStart and onStop trigger a re-evaluation, as does a trial listener that
 * reports status 1. Fragments with a matching activity tag send 'contentStatusUpdated' broadcasts,
 * which fill a per-content open map that subclasses read through isContentOpen. SwGHelper is
 * created in onCreate and receives the start, destroy and activity-result calls.
 */
package com.tallevel.grdroid.cierre.paywall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.GrCierre;
import com.tallevel.grdroid.cierre.SwGHelper;
import com.tallevel.grdroid.cierre.ValidaAcceso;
import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

public abstract class CierreActivity extends AppCompatActivity implements GrCierre, SwGHelper.SwGHelperListener {
    public static final String TAG = "CierreActivity";

    private WebviewCierreDialog mWebviewCierreDialog;
    protected SwGHelper mSwGHelper;
    /**
     * Set true in onStart and false when the two-argument onSaveInstanceState runs; its current
     * value goes along with every activity result forwarded to SwGHelper.
     */
    private boolean mIsIllegalStateSafe;

    /**
     * Filled only by broadcasts whose tag matches this activity's tag; an id never reported and an
     * id reported as false both read as closed.
     */
    private Map<String, Boolean> mapContentStatusOpen = new HashMap<String, Boolean>();

    protected boolean isContentOpen(String contentId){
        Boolean isOpen = mapContentStatusOpen.get(contentId);
        return isOpen != null && isOpen == true;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if ("credentialsUpdated".equals(intent.getAction())) {
                    // statusNav arrives as a string extra and is parsed with a fallback of 0,
                    // which checkCierre does not treat as subscriber.
                    int statusNav = Utilities.coarseInt(bundle.getString("statusNav"), 0);
                    // The subclass hook runs before the paywall is re-evaluated with the new
                    // status.
                    onCredentialsUpdated();
                    checkCierre(statusNav);
                    com.tallevel.grdroid.log.Log.d(TAG, "trialContentId: " + trialContentId() + " onReceiveBroadcast() new statusNav: " + statusNav);
                } else if ("contentStatusUpdated".equals(intent.getAction())) {
                    String activityTag = bundle.getString("activityTag", "");
                    // The extra defaults to an empty string, so a null tag on this activity's
                    // CloseBehavior never matches and such updates are dropped.
                    if(activityTag.equals(getCloseBehavior().getActivityTag())){
                        String contentId = bundle.getString("contentId", "");
                        boolean contentStatusOpen = bundle.getBoolean("contentStatusOpen");
                        mapContentStatusOpen.put(contentId, contentStatusOpen);
                        onContentStatusUpdated(contentId, contentStatusOpen);
                    }
                }
            }
        }
    };

    protected void onContentStatusUpdated(String contentId, boolean contentStatusOpen){}
    protected void onCredentialsUpdated(){}
    protected void onExperienceUpdated(){}

    /**
     * Handed to isOpenByBehavior; a status of 1 rechecks the paywall using the statusNav currently
     * stored, not a broadcast value.
     */
    private TrialMgr.TrialListener mTrialListener = (trialContentId, trialNumber, status) -> {
        if (status == 1) {
            checkCierre(CierreApp.getStatusNav(this));
        }
    };

    /**
     * The paywall shows only when neither access nor behavior opens the content. Example: present
     * credentials with statusNav 0 and statusApp 0 give navStatus true, so showCierre is false.
     * Null credentials with a closed behavior give showCierre true.
     */
    private void checkCierre(int statusNav) {
        CloseBehavior closeBehavior = getCloseBehavior();
        ValidaAcceso credentials = CierreApp.getCredentials(this);
        // statusNav 1: subscriber; statusApp 0: access verified
        boolean navStatus = ((credentials == null ? false : true) &&
                (statusNav == 1 ||
                        credentials.getStatusApp() == 0));
        boolean isOpenByBehavior = closeBehavior.isOpenByBehavior(this, mTrialListener);
        boolean showCierre = !(navStatus || isOpenByBehavior);

        // close mode 1: automatic
        if (closeBehavior.getCloseMode() == 1) {
            // In automatic mode any existing dialog is dismissed in both branches, so this
            // activity holds at most one paywall dialog at a time.
            if (!showCierre) {
                if (mWebviewCierreDialog != null) {
                    mWebviewCierreDialog.dismiss();
                }
            } else {
                if (mWebviewCierreDialog != null) {
                    mWebviewCierreDialog.dismiss();
                }

                // Registered users get the member-options page and others get the access-options
                // page; web view parameters are appended in both cases.
                String url = (CloseBehavior.isRegistered(this.getApplicationContext())) ?
                        Cierre.getUrlOptMember() : Cierre.getPathAccesoOpciones();
                url += CierreApp.getWebViewParams(getApplicationContext(), true);
                mWebviewCierreDialog = new WebviewCierreDialog(this, url, false, true);
                mWebviewCierreDialog.show();
            }
        }

        // With no activity tag, the activity itself reports the content status to its subclass and
        // shows any pending status URL.
        if(closeBehavior.getActivityTag() == null) {
            onContentStatusUpdated(closeBehavior.getContentId(), !showCierre);

            // A status URL held in the credentials takes priority over the one kept in
            // preferences.
            String url = Utilities.isNullorEmpty(CierreApp.getCredentials(this).getUrlEstatus()) ?
                    GRPreferences.getUrlEstatus(this) : CierreApp.getCredentials(this).getUrlEstatus();
            if (!Utilities.isNullorEmpty(url)) {
                // This replaces any paywall dialog just opened above with the status page.
                if (mWebviewCierreDialog != null) {
                    mWebviewCierreDialog.dismiss();
                }
                // tkFB is added only when absent; appending with '&' expects the URL to already
                // carry a query string.
                if (Utilities.isNullorEmpty(Utilities.getQueryString(url, "tkFB"))) {
                    url += "&tkFB=" + Cierre.getIdGoogle();
                }
                Log.e(TAG, "* Loading urlEstatus : " + url);
                mWebviewCierreDialog = new WebviewCierreDialog(this, url, false, false);
                mWebviewCierreDialog.show();
                // Both stored copies are cleared after showing, so each status URL is displayed
                // once.
                CierreApp.getCredentials(this).setUrlEstatus("");
                GRPreferences.setUrlEstatus(this, "");
            }
        }

        com.tallevel.grdroid.log.Log.i(TAG, "[" + trialContentId() + "] checkCierre()"
                + " Mode:" + closeBehavior.getCloseMode() +
                ", navStatus:" + navStatus +
                ", isOpenByBehavior:" + isOpenByBehavior +
                ", showCierre:" + showCierre);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String trialContentId() {
        return TAG;
    }


    @Override
    public void onGoogleAccountUpdated(GoogleSignInAccount account) {
        Log.i(TAG, "onGoogleAccountUpdated() " + account);
    }

    @Override
    public void onAccessVerified(final boolean hasAccess) {
        Log.i(TAG, "onAccessVerified() accessGranted: " + hasAccess);
        CierreApp.validarAccesoAsync(this,false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String mensaje = "";
                if(hasAccess) {
                    mensaje = "¡Bienvenido, la cuenta tiene acceso!";
                } else {
                    if (CierreApp.getStatusNav(CierreActivity.this) == 1) {
                        mensaje = "¡Bienvenido suscriptor, la cuenta tiene acceso!";
                    } else {
                        SwGHelper.signOut(CierreActivity.this);
                        mensaje = "Lo sentimos, la cuenta no tiene acceso.";
                    }
                }
                Log.i(TAG, "onAccessVerified("+hasAccess+") CierreApp.getStatusNav(this)"+CierreApp.getStatusNav(CierreActivity.this));
                String msj = mensaje;
                // The toast is posted once more to the main looper, although the delayed runnable
                // already runs there.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Utilities.showCustomToast(
                            msj,
                            Toast.LENGTH_LONG,
                            Toast.LENGTH_LONG,
                            CierreActivity.this);
                });

            }
        }, 1000);
    }

    /**
     * Experiment settings read from the launching intent in onCreate; the booleans stay false and
     * the strings stay null when the extras are absent.
     */
    protected boolean mExpOpenByDef;
    protected boolean mShouldOpen;
    protected String mExpContentId;
    protected String mExpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwGHelper = new SwGHelper(this);


        Intent intent = getIntent();
        if (intent != null) {
            mExpOpenByDef = intent.getBooleanExtra("expOpenByDef", false);
            mShouldOpen = intent.getBooleanExtra("expShouldOpen", false);
            mExpContentId = intent.getStringExtra("expContentId");
            mExpType = intent.getStringExtra("expKey");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("credentialsUpdated");
        filter.addAction("contentStatusUpdated");
        // Registered here and removed in onStop, so broadcasts are handled only while the activity
        // is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
        mSwGHelper.onStart();
        mIsIllegalStateSafe = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CierreApp.validarAccesoAsync(this,true);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        mIsIllegalStateSafe = false;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        mSwGHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SwGHelper gets the result before the superclass does.
        mSwGHelper.onActivityResult(requestCode, resultCode, data, mIsIllegalStateSafe);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
