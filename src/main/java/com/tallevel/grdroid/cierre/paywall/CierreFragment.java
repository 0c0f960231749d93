/*
 * Overlays the fragment's root view with a semi-transparent, full-size web view paywall and shows
 * or hides it. The decision uses the stored credentials, the navigation status and the subclass's
 * CloseBehavior. createWebviewCierre builds the overlay; checkCierre then toggles it and is called
 * by subclasses or by 'credentialsUpdated' broadcasts received between onStart and onStop. Each
 * check is reported to the hosting activity through a 'contentStatusUpdated' broadcast and to the
 * subclass through onContentStatusUpdated. Paywall page loads are throttled by a timestamp in
 * preferences shared by all instances, and an optional listener lets the host turn left/right
 * swiping on or off.
 */
package com.tallevel.grdroid.cierre.paywall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.GrCierre;
import com.tallevel.grdroid.cierre.ValidaAcceso;
import com.tallevel.grdroid.cierre.WebviewCierre;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

public abstract class CierreFragment extends Fragment implements GrCierre {

    public static final String TAG = "CierreFragment";

    private FrameLayout mFrameCierre;
    private WebviewCierre mWebViewCierre;
    private TrialMgr.TrialListener mTrialListener;

    protected void hideCierreWebview(){
        if(mFrameCierre != null) {
            mFrameCierre.setVisibility(View.GONE);
        }
    }

    protected void validateCierre(){
        checkCierre(CierreApp.getStatusNav(getContext()));
    }

    /**
     * Told true when the paywall page path shows the overlay and false when access is granted in
     * automatic mode.
     */
    public interface DisableSwipeIfCierre {
        void disableSwipeLeftRight(boolean isDisable);
    }

    private DisableSwipeIfCierre disabledSwipeIfCierre;

    private int articuloId;

    public void setArticuloId(int articuloId) {
        this.articuloId = articuloId;
    }

    public int getArticuloId() {
        return articuloId;
    }

    /**
     * Runs even before the overlay exists; the frame and swipe steps are then skipped by their
     * null checks.
     */
    public void checkCierre(int statusNav) {
        CloseBehavior closeBehavior = getCloseBehavior();
        ValidaAcceso credentials = CierreApp.getCredentials(getContext());

        // statusNav 1: subscriber; statusApp 0: access verified
        boolean navStatus = ((credentials == null) ? false : true) &&
                (statusNav == 1 ||
                        credentials.getStatusApp() == 0);

        // No trial listener is passed here; trials are requested further down instead.
        boolean isOpenByBehavior = closeBehavior.isOpenByBehavior(getContext(), null);
        boolean showCierre = !(navStatus || isOpenByBehavior);


        // close mode 1: automatic
        if (closeBehavior.getCloseMode() == 1) {
            if (!showCierre) {
                if (mFrameCierre != null) {
                    mFrameCierre.setVisibility(View.GONE);
                }
                if (disabledSwipeIfCierre != null) {
                    disabledSwipeIfCierre.disableSwipeLeftRight(false);
                }
            } else {
                // A pending status URL takes priority over the paywall page. It is loaded once and
                // then cleared to null, and swiping is not disabled on this path.
                String urlEstatus = CierreApp.getCredentials(getContext()).getUrlEstatus();
                if (!Utilities.isNullorEmpty(urlEstatus)) {
                    // tkFB is added only when absent; appending with '&' expects an existing query
                    // string.
                    if (Utilities.isNullorEmpty(Utilities.getQueryString(urlEstatus, "tkFB"))) {
                        urlEstatus += "&tkFB=" + Cierre.getIdGoogle();
                    }
                    Log.e(TAG, "* Loading urlEstatus : " + urlEstatus);
                    mWebViewCierre.loadUrl(urlEstatus);
                    CierreApp.getCredentials(getContext()).setUrlEstatus(null);
                } else {
                    // The URLs prepared in onAttach are used here; registered users get the
                    // member-options page.
                    String url = (CloseBehavior.isRegistered(getContext())) ? mUrlCierreReg : mUrlCierre;
                    if (disabledSwipeIfCierre != null) {
                        disabledSwipeIfCierre.disableSwipeLeftRight(true);
                    }
                    // Reloads happen at most about once a second across fragments. When throttled,
                    // the overlay still becomes visible with whatever the web view already holds.
                    if (timeElapsedForCierre(getContext())) {
                        Log.e(TAG, "* Loading urlCierre : " + url);
                        if (mWebViewCierre != null)
                            mWebViewCierre.loadUrl(url);
                    }
                }

                if(mFrameCierre != null) {
                    mFrameCierre.setVisibility(View.VISIBLE);
                }
            }

            Log.i(TAG, "[" + trialContentId() + "] checkCierre()"
                    + " Mode:AUTO"
                    + ", navStatus:" + navStatus
                    + ", isOpenByBehavior:" + isOpenByBehavior
                    + ", showCierre:" + showCierre);
        } else {
            // Any other close mode leaves the overlay as it is and only logs, leaving display to
            // the subclass.
            Log.w(TAG, "[" + trialContentId() + "] checkCierre()"
                    + " Mode:CUSTOM"
                    + ", navStatus:" + navStatus
                    + ", isOpenByBehavior:" + isOpenByBehavior
                    + ", showCierre:" + showCierre);
        }

        Context context = getContext();
        // A trial is requested only by the fragment whose trial content id equals the static
        // target. The target is then reset to an empty string, so the request fires once.
        if (context != null && closeBehavior.getTrialListener() != null && closeBehavior.getTrialContentId().equals(CloseBehavior.sTargetTrialContentId)) {
            Log.i("TargetTrial", "requesting trial, trialContentId:" + closeBehavior.getTrialContentId() + ", sTargetTrialContentId:" + CloseBehavior.sTargetTrialContentId);
            CloseBehavior.requestTrial(context, closeBehavior.getExpContentId(), closeBehavior.getTrialContentId(), closeBehavior.getTrialListener());
            CloseBehavior.sTargetTrialContentId = "";
        }

        FragmentActivity activity = getActivity();
        // Fragments tagged for an activity report their open state there; CierreActivity stores it
        // only when the tag matches its own.
        if (activity != null && !Utilities.isNullorEmpty(closeBehavior.getActivityTag())) {
            Intent intent = new Intent("contentStatusUpdated");
            intent.putExtra("activityTag", closeBehavior.getActivityTag());
            intent.putExtra("contentId", closeBehavior.getContentId());
            intent.putExtra("contentStatusOpen", !showCierre);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        onContentStatusUpdated(!showCierre);
    }

    public void showCierreWebView() {
        checkCierre(CierreApp.getStatusNav(getContext()));
    }

    protected void createWebviewCierre(@NonNull View rootView, boolean isContainerOnly) {
        // The overlay is built only when the stored statusNav is not 1 and the root view can hold
        // children.
        if (CierreApp.getStatusNav(getActivity()) != 1 && rootView instanceof ViewGroup) {
            String url = (CloseBehavior.isRegistered(getContext())) ? mUrlCierreReg : mUrlCierre;
            // Padding is 5% of the screen's smaller side, truncated to int: a 1080 by 1920 screen
            // gives 54 on each edge.
            final int PADDING_USED = (int) (Math.min(Screen.getHeight(rootView.getContext()), Screen.getWidth(rootView.getContext())) * PADDING_SCALE);

            // A container-only overlay starts with an empty URL; checkCierre loads a page into it
            // later.
            url = isContainerOnly ? "" : url;

            Log.i(TAG, "createWebviewCierre() url: " + url);

            // The web view and frame are reused across calls until onDestroyView clears them, so a
            // new view hierarchy gets a new overlay.
            if(mWebViewCierre == null) {
                mWebViewCierre = WebviewCierre.getInstance(getActivity(), url, null, getCloseBehavior().getTrialContentId());
            }

            if(mFrameCierre == null) {
                mFrameCierre = new FrameLayout(rootView.getContext());
                mFrameCierre.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mFrameCierre.setForegroundGravity(Gravity.CENTER);
                // It starts hidden until checkCierre shows it. Being clickable, the frame takes
                // touches on the dimmed margin so they do not reach the content beneath.
                mFrameCierre.setVisibility(View.GONE);
                mFrameCierre.setBackgroundColor(Color.parseColor("#CC000000"));
                mFrameCierre.setPadding(PADDING_USED, PADDING_USED, PADDING_USED, PADDING_USED);
                mFrameCierre.addView(mWebViewCierre);
                mFrameCierre.setClickable(true);
                ((ViewGroup) rootView).addView(mFrameCierre);
            }
        }
    }

    protected boolean isMember() {
        return CierreApp.getCredentials(getContext()).getUserType() == 3;
    }

    private String mUrlCierreReg;
    private String mUrlCierre;

    public static final int ONE_SECOND = 1;
    public static final String CHECK_CIERRE_TIME = "CheckCierreTimeElapsed";
    private static final float PADDING_SCALE = 0.05f; // 5% of the smallest dimension

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both paywall URLs need a Context for their parameters, so they are built on attach and
        // are null before then.
        mUrlCierreReg = Cierre.getUrlOptMember() + CierreApp.getWebViewParams(context, true);
        mUrlCierre = Cierre.getPathAccesoOpciones() + CierreApp.getWebViewParams(context, true);
        Log.i(TAG, "mUrlCierre(): " + mUrlCierre);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Ignored until the overlay exists, so a credentials change before createWebviewCierre
            // triggers no check.
            if ("credentialsUpdated".equals(intent.getAction()) && bundle != null && mFrameCierre != null) {
                int statusNav = Utilities.coarseInt(bundle.getString("statusNav"), 0);

                Log.d(TAG, trialContentId() + " onReceiveBroadcast() new statusNav: " + statusNav);
                checkCierre(statusNav);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        if(context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("credentialsUpdated");
            // Paired with the unregister in onStop.
            LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        Context context = getContext();
        if(context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dropping the views lets createWebviewCierre build a fresh overlay for the next view and
        // avoids holding the old hierarchy.
        mFrameCierre = null;
        mWebViewCierre = null;
        super.onDestroyView();
    }

    public void setDisableSwipeIfCierreListener(DisableSwipeIfCierre disabledSwipeIfCierre) {
        this.disabledSwipeIfCierre = disabledSwipeIfCierre;
    }

    /**
     * Returns true and stores the current time only when strictly more than one second has passed
     * since the stored time. For example, 1500 ms gives 1.5 > 1 and loads, while exactly 1000 ms
     * gives 1.0 and does not. All instances share the one preference key.
     */
    private boolean timeElapsedForCierre(Context context) {
        long lastTime = GRPreferences.getLongValue(context, CHECK_CIERRE_TIME);
        long timeDelta = System.currentTimeMillis() - lastTime;

        if ((timeDelta / 1000.0) > ONE_SECOND) {
            GRPreferences.setLongValue(context, CHECK_CIERRE_TIME, System.currentTimeMillis());
            return true;
        } else {
            return false;
        }
    }

    protected void onContentStatusUpdated(boolean contentStatusOpen){}
    protected void onExperienceUpdated(){}

}
