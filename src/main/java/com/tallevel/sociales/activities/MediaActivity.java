/*
 * Plays a single video or audio item and decides whether a paywall dialog must cover it. Access is
 * checked when a "credentialsUpdated" local broadcast arrives, which runs checkCierre with the new
 * navigation status. It is also checked again on every resume and after Google sign-in
 * verification. checkCierre combines stored credentials with the CloseBehavior built in
 * getCloseBehavior, then either loads the video or shows a WebView paywall dialog. The trial
 * listener can also load the video once a trial opens. The class also supplies player settings,
 * analytics hits and share data to the base media activity.
 */
package com.tallevel.sociales.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.GrCierre;
import com.tallevel.grdroid.cierre.SwGHelper;
import com.tallevel.grdroid.cierre.ValidaAcceso;
import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.cierre.paywall.TrialMgr;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.media.BaseMediaActivity;
import com.tallevel.grdroid.media.MediaVideo;
import com.tallevel.grdroid.media.Video;
import com.tallevel.grdroid.objects.MediaConfigs;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Share;
import com.tallevel.sociales.utils.Utils;

public class MediaActivity extends BaseMediaActivity implements GrCierre, SwGHelper.SwGHelperListener {

    /**
     * Holds the paywall dialog currently shown, so that the next access check dismisses it before
     * loading the video or showing a new one.
     */
    private WebviewCierreDialog mWebviewCierreDialog;
    protected SwGHelper mSwGHelper;
    /**
     * Set true in onStart and false once instance state is saved, and passed to the sign-in
     * helper's onActivityResult so it knows whether UI state changes are still allowed.
     */
    private boolean mIsIllegalStateSafe;

    public static void openVideo(Context context, MediaVideo mediaVideo) {
        startMediaActivity(context, MediaActivity.class, new Video(mediaVideo));
    }

    /**
     * Registered in onStart and unregistered in onStop, so status updates only reach the activity
     * while it is visible.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && "credentialsUpdated".equals(intent.getAction())) {
                // A missing or non-numeric "statusNav" falls back to 0, which counts as not
                // navigable in checkCierre.
                final int navStatus = Utilities.coarseInt(bundle.getString("statusNav"), 0);
                checkCierre(navStatus);
                Log.d("BaseMediaActivity", trialContentId() + "onReceiveBroadcast() new status: " + navStatus);
            }
        }
    };

    private void checkCierre(int navStatus) {
        CloseBehavior closeBehavior = getCloseBehavior();
        //Chequeamos status Cierre
        ValidaAcceso datosCred = CierreApp.getCredentials(this);
        // Navigation is allowed only when credentials exist and either the broadcast status is 1
        // or the app status is 0. For example, credentials with app status 2 and navStatus 0 give
        // false.
        boolean navegacionOk = datosCred != null
            && (navStatus == 1 || datosCred.getStatusApp() == 0);
        boolean isOpenByBehavior = closeBehavior.isOpenByBehavior(this, mTrialListener);
        // The paywall shows only when neither navigation nor the close behavior opens the content.
        // Continuing the example, a closed behavior makes showCierre true and the dialog opens.
        boolean showCierre = !(navegacionOk || isOpenByBehavior);
        // Both branches act only in close mode 1; in any other mode the result is just logged.
        if (closeBehavior.getCloseMode() == 1) {
            if(!showCierre){
                // Any earlier dialog is dismissed first so that at most one paywall stays on
                // screen.
                if(mWebviewCierreDialog != null) mWebviewCierreDialog.dismiss();
                loadVideo();
            }else{
                if(mWebviewCierreDialog != null) mWebviewCierreDialog.dismiss();
                String url = Cierre.getPathAccesoOpciones()
                    + CierreApp.getWebViewParams(this, true);
                mWebviewCierreDialog = new WebviewCierreDialog(this, url, false, true);
                mWebviewCierreDialog.show();
            }
        }
        Log.i("BaseMediaActivity", "[" + trialContentId() + "] checkCierre() Mode:" + closeBehavior.getCloseMode()
                + ", navStatus:" + navegacionOk
                + ", isOpenByBehavior:" + isOpenByBehavior
                + ", showCierre:" + showCierre
        );
    }

    /**
     * Passed to isOpenByBehavior; when the trial reports status 1 the video loads without waiting
     * for another access check.
     */
    private TrialMgr.TrialListener mTrialListener =
        (contentId, authorId, status) -> {
            if (status == 1) {
                loadVideo();
            }
        };

    @Override
    public String getYoutubeApiKey() {
        return "YOUR_YOUTUBE_API_KEY";
    }

    @Override
    public String getYoutubeErrorsWithoutFallback() {
        // Returns null when the "yt_err_wo_fallback" config is absent.
        return Utils.getDataManager(this).getConfig("yt_err_wo_fallback", null);
    }

    @Override
    public MediaConfigs getMediaConfigs() {
        return Utils.getMediaConfigs(this);
    }

    @Override
    public void sendGRCxenseHit(Video video) {

        // The site-group id is looked up by the video's site index, and the global
        // "CX_SITEGROUP_ID" config is used when that lookup is null or empty.
        String idSiteGroup = Utils.getDataManager(getApplicationContext()).getCXSitesId(String.valueOf(video.getCxSiteIndex()));
        Log.d("BaseMediaActivity","sendGRCxenseHit() Hit with IdSiteIndex : " + video.getCxSiteIndex());

        if(Utilities.isNullorEmpty(idSiteGroup)){
            idSiteGroup = Utils.getDataManager(getApplicationContext()).getConfig("CX_SITEGROUP_ID");
        }

        GRCxense.sendCXenseHit(
            Utils.getDataManager(getApplicationContext()).getConfig("CX_USER")
            , "YOUR_CXENSE_API_KEY"
            , idSiteGroup
            , video.getUrlCanonica()
            , Utilities.getReffpUser(getApplicationContext())
            , Utils.getDataManager(getApplicationContext()).getConfig("idgrupo"));

    }

    @Override
    public void share(int networkCode, Video video, MediaConfigs configs) {

        Bundle data = new Bundle();
        data.putInt("SHARE_ID", video.getIdVideo());
        // Type code is 5 for audio, 4 for TV and 3 for any other video; audio wins when both flags
        // are set.
        data.putInt("SHARE_TYPE", video.isAudio() ? 5 : (video.isTv() ? 4 : 3));

        data.putString("SHARE_TITLE", video.getTitulo());
        data.putString("SHARE_RESUME", video.getResumen());
        data.putString("SHARE_CONTENT", video.getResumen());
        data.putString("SHARE_URL", video.getUrlCompartir());
        data.putString("SHARE_SHORT", video.getUrlCompartir());
        data.putString("SHARE_IS3IDFP", video.getIs3idfp());
        data.putString("SHARE_IS3FECHA", video.getIs3fechapub());

        data.putString("SHARE_GRID", configs.getGrid());
        data.putString("SHARE_USER", configs.getNombreCuenta());
        data.putString("SHARE_TIPOWSS", video.getTipowss());

        data.putString("SHARE_EXTRA3", configs.getAppName());
        String programa = video.getPrograma();
        if (programa != null) {
            data.putString("SHARE_EXTRA1", programa);
        }
        // For TV items with a channel, SHARE_EXTRA3 is overwritten, so the channel replaces the
        // app name set above.
        if (video.isTv() && video.getCanal() != null)
            data.putString("SHARE_EXTRA3", video.getCanal());

        String imagen = video.getUrlImagen();
            if (imagen != null) {
                // The cached image file is named by the MD5 of its URL. A ".jpg" copy is made so
                // the share target gets a file with an image extension.
                String filePath = configs.getExternalStoragePath() + Utilities.md5(imagen);

                String pathImageShare = filePath + ".jpg";
                Utilities.copyFile(filePath, pathImageShare);

                data.putString("SHARE_FILE", pathImageShare);
            }

        data.putString("SHARE_APP", configs.getAppName());
        data.putString("SHARE_APPURL", configs.getUrlConcentradora());
        data.putString("SHARE_APPDOWN", configs.getUrlConcentradora());
        data.putString("SHARE_URLMARCA", configs.getUrlAppDownload());

        int net;
        // Codes 0 to 4 pass through unchanged and every other code maps to 5. For example, 7
        // becomes 5.
        switch (networkCode) {
            case 0:
                net = 0;
                break;
            case 1:
                net = 1;
                break;
            case 2:
                net = 2;
                break;
            case 3:
                net = 3;
                break;
            case 4:
                net = 4;
                break;
            default:
                net = 5;
        }

        Share.shareBy(this, data, net);
    }

    @Override
    public CloseBehavior getCloseBehavior() {
        Video video = getVideo();
        // Content counts as free for a registered user when the video is free for registered
        // users, for anyone when it is free, or when the global navigation status is "1".
        boolean libre = (CloseBehavior.isRegistered(this) && video.isLibreReg())
                || video.isLibre()
                || CierreApp.getStatusNavegacion().equals("1");

        return CloseBehavior
                .build(1)
                .contentExperience(libre, String.valueOf(2),String.valueOf(video.getIdVideo()),null);
    }

    @Override
    public String trialContentId() {
        return String.valueOf(getVideo().getIdVideo());
    }

    @Override
    public void onGoogleAccountUpdated(GoogleSignInAccount googleSignInAccount) {
        Log.i("BaseMediaActivity", "onGoogleAccountUpdated() " + googleSignInAccount);
    }

    @Override
    public void onAccessVerified(boolean accessGranted) {
        Log.i("BaseMediaActivity", "onAccessVerified() accessGranted: " + accessGranted);
        // Access is revalidated immediately, and the message is chosen one second later so that
        // the refreshed navigation status can be read.
        CierreApp.validarAccesoAsync(this, false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String message;
            if (accessGranted) {
                message = "¡Bienvenido, la cuenta tiene acceso!";
            } else {
                // A denied sign-in is still accepted when the navigation status is 1; otherwise
                // the account is signed out again.
                boolean provisionedUser = CierreApp.getStatusNav(this) == 1;
                if (provisionedUser) {
                    message = "¡Bienvenido suscriptor, la cuenta tiene acceso!";
                } else {
                    SwGHelper.signOut(this);
                    message = "Lo sentimos, la cuenta no tiene acceso.";
                }

            }
            new Handler(Looper.getMainLooper()).post(() ->
                    Utilities.showCustomToast(message,
                            Toast.LENGTH_SHORT, 1, this));

        }, 1000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared Share configuration is created only once, and later activities reuse it.
        if (!Share.hasConfigs()) {
            Share.getInstance(Utils.getShareConfigs(this),
                    Utils.getShareKeys(this,
                            Utils.getDataManager(this).getConfig("tw_id")));
        }
        // Created here because onStart, onActivityResult and onDestroy all call into it.
        mSwGHelper = new SwGHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("credentialsUpdated");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        mSwGHelper.onStart();
        mIsIllegalStateSafe = true;
    }

    @Override
    protected void onResume() {
        // Access is revalidated on every resume, so changes made elsewhere are picked up when the
        // user returns.
        CierreApp.validarAccesoAsync(this, true);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSwGHelper.onActivityResult(requestCode, resultCode, data, mIsIllegalStateSafe);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        mIsIllegalStateSafe = false;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mSwGHelper.onDestroy();
        super.onDestroy();
    }
}
