// Plain stand-in for the AppNexus ad SDK's BannerAdView, for this project's build and tests under
// Robolectric. No ad server is reached: each valid request is filled with a placeholder creative of
// the asked size (a solid coloured view with the word "Publicidad").
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Banner ad view: holds the request, then loadAd() fills it and reports to the listener. */
public class BannerAdView extends AdView {

    public enum AdAlignment {
        CENTER
    }

    private static final int PLACEHOLDER_COLOR = Color.rgb(0xE8, 0xE2, 0xD0);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private int memberId;
    private String inventoryCode;
    // Kept with the request; the placeholder creative does not vary by them and has no landing page.
    private final List<Pair<String, String>> customKeywords = new ArrayList<>();
    private ANClickThroughAction clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER;
    // The stand-in never refreshes on its own; each loadAd() fills the view once.
    private int autoRefreshInterval;
    private int adWidth;
    private int adHeight;
    private boolean resizeAdToFitContainer;
    private boolean expandsToFitScreenWidth;
    private int gravity = Gravity.CENTER;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementID) {
        placementId = placementID;
    }

    public void setInventoryCodeAndMemberID(int memberID, String invCode) {
        memberId = memberID;
        inventoryCode = invCode;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public List<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    public void setClickThroughAction(ANClickThroughAction action) {
        clickThroughAction = action;
    }

    public void setResizeAdToFitContainer(boolean resize) {
        resizeAdToFitContainer = resize;
    }

    public void setExpandsToFitScreenWidth(boolean expand) {
        expandsToFitScreenWidth = expand;
    }

    public void setAutoRefreshInterval(int interval) {
        autoRefreshInterval = interval;
    }

    public void setAdAlignment(AdAlignment alignment) {
        // CENTER is the only alignment callers use.
        gravity = Gravity.CENTER;
    }

    /**
     * Requests an ad. The answer comes later on the main thread: a request with neither a
     * placement id nor an inventory code and member fails with INVALID_REQUEST; any other is filled
     * with the placeholder creative and reported through onAdLoaded.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed) return;
            boolean valid = !TextUtils.isEmpty(placementId) || (!TextUtils.isEmpty(inventoryCode) && memberId > 0);
            if (!valid) {
                if (adListener != null) adListener.onAdRequestFailed(this, ResultCode.INVALID_REQUEST);
                return;
            }
            removeAllViews();
            addView(buildPlaceholder());
            creativeId = "placeholder-" + adWidth + "x" + adHeight;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    private TextView buildPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        // Fitted to the container it fills it; otherwise it keeps the asked size in dp, stretched
        // across when it expands to the screen width.
        int width = resizeAdToFitContainer || expandsToFitScreenWidth ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adWidth * density);
        int height = resizeAdToFitContainer ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adHeight * density);
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = gravity;
        TextView creative = new TextView(getContext());
        creative.setLayoutParams(lp);
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(PLACEHOLDER_COLOR);
        creative.setTextColor(Color.DKGRAY);
        creative.setText("Publicidad");
        return creative;
    }

    /** Drops the creative and any answer still pending; the view loads nothing afterwards. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
