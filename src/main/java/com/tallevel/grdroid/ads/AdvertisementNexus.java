/*
 * Wraps an AppNexus banner in a ConstraintLayout and, when the config is closable, adds a
 * transparent strip with a close button above it. getInstance runs the private constructor and
 * then buildAdvertisement. buildAdvertisement reads the Placement from AdConfig, builds the banner
 * with its keywords, lays out the children with a ConstraintSet, and calls loadAd after a delay.
 * CustomAdListener shows the ad on its first load, and the close button or an optional timer hides
 * it again. Showing and hiding act on the parent ViewGroup, not on this view, so the view must
 * already be attached to a parent.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.appnexus.opensdk.ANClickThroughAction;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.utils.Settings;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.R;
import com.tallevel.grdroid.cierre.paywall.AppExpMgr;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.List;

public class AdvertisementNexus extends ConstraintLayout {
    /**
     * Tag put on the banner after its first successful load, so later loads skip the show
     * animation.
     */
    private static final String TAG_RELOAD = "reload";
    /**
     * Padding in dp; it is multiplied by the screen density before use as pixels.
     */
    private static final int PADDING = 6;
    /**
     * Base delay in ms before loadAd; with random delay it is multiplied by getRandom's result.
     */
    private static final int WAIT_SHORT = 500;
    /**
     * Delay in ms before the show animation starts; hiding starts at once.
     */
    private static final int ANIM_START_OFFSET = 1000;
    public static final String TAG = "AdvertisementNexus";
    /**
     * Sent together with the placement's inventory code when one is set.
     */
    private static final int GR_MEMBER_ID = 8125;

    /**
     * When true, a failed request is also passed to onAdLoaded, so the close button and visibility
     * logic still run.
     */
    public static boolean debugMode;
    //para hacer zoom
    private float densidad;
    //ancho del anunciu
    private int adBaseWidth;
    //alto del anunciu sin zoom
    private int adBaseHeight;
    /**
     * Pixel height of the strip above the banner that holds the close button; 0 when the ad is not
     * closable. With density 2: 12 + 24 = 36.
     */
    private int buttonOverlap;

    /**
     * Listener attached to the close button; it forwards to parentCloseListener and then hides and
     * destroys the ad.
     */
    private View.OnClickListener closeListener;
    private View.OnClickListener parentCloseListener;
    private AppCompatImageButton closeButton;
    private AdConfig adConfig;
    private BannerAdView bav;
    /**
     * Set by destroy(); the delayed load checks it so a destroyed ad never calls loadAd.
     */
    private boolean destroyed;
    private AdvertisementListener adListener;

    private class CustomAdListener implements AdListener {

        public void onAdLoaded(AdView adView) {
            Log.d(TAG, "Ad AppNexus onAdLoaded(AdView adView)");
            // Runs on every load, so the close button appears only once an ad is actually loaded
            // and only for closable configs.
            closeButton.setVisibility(adConfig.isCerrable() ? View.VISIBLE : View.INVISIBLE);
            // Only the first load shows the parent with animation; the tag keeps later loads from
            // replaying it.
            if (!TAG_RELOAD.equals(adView.getTag())) {
                changeVisibility(true, false);
                adView.setTag(TAG_RELOAD);
            }
            if (null != adListener) adListener.onAdLoaded(AdvertisementNexus.this);
        }

        public void onAdLoaded(NativeAdResponse resp) {
            Log.d(TAG, "Ad AppNexus onAdLoaded() : " + resp.getTitle() + " : " + resp.getDescription() + " : " + resp.getAdditionalDescription() + " : " + resp.getCreativeId() + " : " + resp.getCallToAction());
        }

        public void onAdExpanded(AdView adView) {
        }

        public void onAdCollapsed(AdView adView) {
        }

        public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
            Log.e(TAG, "Ad AppNexus Failed: " + errorCode);

            // The background colour marks the failure type: light grey for no fill, dark grey for
            // a network error, black for an invalid request.
            if (ResultCode.UNABLE_TO_FILL == errorCode) {
                setBackgroundColor(Color.LTGRAY);
            } else if (ResultCode.NETWORK_ERROR == errorCode) {
                setBackgroundColor(Color.DKGRAY);
            } else if (ResultCode.INVALID_REQUEST == errorCode) {
                setBackgroundColor(Color.BLACK);
            }
            if (null != adListener) adListener.onAdFailed();
            // In debug mode the failure is treated as a load, which also shows the container.
            if (debugMode) onAdLoaded(adView);
        }

        public void onAdClicked(AdView adView) {
            Log.i(TAG, "onAdClicked() adView getCreativeId(): " + adView.getCreativeId());
        }

        public void onAdClicked(AdView adView, String clickUrl) {
            Log.i(TAG, "onAdClicked() clickUrl: " + clickUrl);
            // With RETURN_URL click-through the SDK hands back the URL; only URLs containing a
            // scheme separator are opened in the in-app web view.
            if (clickUrl.contains("://"))
                WebviewActivity.openWeb(clickUrl, getContext(), false, true);
        }
    }

    /**
     * Stores the config and builds the close listener but adds no child views; buildAdvertisement
     * must follow, as getInstance does. It also sets the SDK's user agent to the device's default
     * WebView user agent.
     */
    private AdvertisementNexus(Context context, AdConfig adc) {
        super(context);
        Log.i(TAG, "AdvertisementNexus(Context context, AdConfig adConfig)");
        adConfig = adc;
        Settings.getSettings().ua = android.webkit.WebSettings.getDefaultUserAgent(context);
        closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View potus) {
                if (null != parentCloseListener) {
                    // Tags the clicked view with the ad position so the parent listener can tell
                    // which ad was closed.
                    potus.setTag(adConfig.getPosicion());
                    parentCloseListener.onClick(potus);
                }
                // Hides and destroys even when no parent listener is set.
                changeVisibility(false, true);
            }
        };
    }

    /**
     * Exists only for the layout editor; at runtime it throws, because no config is available
     * here.
     */
    public AdvertisementNexus(Context context) {
        this(context, null);
        Log.i(TAG, "AdvertisementNexus(Context context)");
        if (!isInEditMode())
            throw new IllegalArgumentException("AdvertisementNexus class should be instantiated using getInstance(Context, AdConfig) method.");
    }

    public static AdvertisementNexus getInstance(Context context, AdConfig adc) {
        Log.i(TAG, "AdvertisementNexus  getInstance(Context context, AdConfig adc) ");
        AdvertisementNexus res = new AdvertisementNexus(context, adc);
        res.buildAdvertisement(context);
        return res;
    }

    /**
     * Records the placement size, sets the id and placement ID, and may append segment keywords to
     * the placement's own list. It then copies every placement keyword onto the banner and
     * configures size, click-through and alignment. The listener is attached last.
     */
    private BannerAdView buildBanner(Context context, Placement placement, int pSegmentation) {
        Log.i(TAG, "AdvertisementNexus  buildBanner(Context context, Placement placement) ");
        BannerAdView adv = new BannerAdView(context);
        adBaseWidth = placement.getWidth();
        adBaseHeight = placement.getHeight();

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        adv.setId(R.id.Nexus_web_banner);
        adv.setLayoutParams(lp);

        if (!Utilities.isNullorEmpty(placement.getId())) {
            adv.setPlacementID(placement.getId());
            Log.i(TAG, "buildBanner() Loading placementId: " + placement.getId());

            try {
                Log.i(TAG, "buildBanner() Load Keywords?  " + (GRPreferences.getLoadCXAds(context).equals("1")) + " GRPreferences.getLoadCXAds(context) :: " + GRPreferences.getLoadCXAds(context));
                Log.i(TAG, "buildBanner() pSegmentation: " + pSegmentation);

                // Segments are added only when the stored preference equals "1".
                if (GRPreferences.getLoadCXAds(context).equals("1")) {
                    String cxSegmentos = GRCxense.retrieveCXenseSegments(context);

                    if (!Utilities.isNullorEmpty(cxSegmentos)) {
                        // A comma list gives one "app_segs" keyword per segment, so "a,b" gives
                        // app_segs=a and app_segs=b. With pSegmentation 1 one more "app_segs"
                        // entry carries the ad contexts.
                        if (cxSegmentos.contains(",")) {
                            String[] segmentosList = cxSegmentos.split(",");

                            for (String seg : segmentosList) {
                                Keyword c = new Keyword();
                                c.setKey("app_segs");
                                c.setValue(seg);
                                placement.addCustomKeyword(c);
                            }

                            if (pSegmentation == 1) {
                                String keywords = AppExpMgr.get().getAdContexts();
                                Keyword c = new Keyword();
                                c.setKey("app_segs");
                                c.setValue(keywords);
                                placement.addCustomKeyword(c);
                            }
                        } else {
                            // A single segment without commas becomes one keyword; the same
                            // optional ad-context keyword follows.
                            Keyword c = new Keyword();
                            c.setKey("app_segs");
                            c.setValue(cxSegmentos);
                            Log.i("AdvertisementNexus", "* Inserting segments2 \"app_segs\" : " + cxSegmentos);
                            Log.i("AdvertisementNexus", "* Inserting CustomKeyword1 : " + c);
                            placement.addCustomKeyword(c);

                            if (pSegmentation == 1) {
                                String keywords = AppExpMgr.get().getAdContexts();
                                Keyword c2 = new Keyword();
                                c2.setKey("app_segs");
                                c2.setValue(keywords);
                                placement.addCustomKeyword(c2);
                            }
                        }
                    } else {
                        Log.e(TAG, "No existen SEGMENTOS configurados!");
                    }
                }
            } catch (Exception e) {
                // Any error while adding segments is only logged, and the banner is still built
                // without them.
                Log.e(TAG, "Error al insertar segmentos CXense: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "buildBanner() No se tiene placementId.");
        }

        if (!Utilities.isNullorEmpty(placement.getInventoryCode())) {
            // An inventory code is sent with the fixed member ID, together with any placement ID
            // set above.
            adv.setInventoryCodeAndMemberID(GR_MEMBER_ID, placement.getInventoryCode());
        }
        // Copies keywords from the placement list, which includes the segment keywords appended
        // above.
        List<Keyword> currentKeywords = placement.getLstCustomKeywords();
        if (null != currentKeywords)
            for (Keyword custKeys : currentKeywords) {
                adv.addCustomKeywords(custKeys.getKey(), custKeys.getValue());
            }

        // The base size comes from the placement; setResizeAdToFitContainer below scales the
        // creative into the container.
        adv.setAdSize(adBaseWidth, adBaseHeight);
        // Opens the device browser, or returns the URL to onAdClicked(AdView, String) so it can
        // open in the in-app web view.
        adv.setClickThroughAction(adConfig.isOpenExBrowser() ? ANClickThroughAction.OPEN_DEVICE_BROWSER : ANClickThroughAction.RETURN_URL);

        Log.i(TAG, "buildBanner() adConfig.isOpenExBrowser()?: " + adConfig.isOpenExBrowser() + " , adConfig.isUseAllWidth()?: " + adConfig.isUseAllWidth());
        adv.setResizeAdToFitContainer(true);
        adv.setExpandsToFitScreenWidth(adConfig.isUseAllWidth());
        // An interval of 0 turns off SDK auto-refresh, so each ad is loaded only by the explicit
        // loadAd call.
        adv.setAutoRefreshInterval(0);
        adv.setAdAlignment(BannerAdView.AdAlignment.CENTER);
        adv.setAdListener(new CustomAdListener());
        return adv;
    }

    /**
     * Builds the close button with 6dp padding around a white cross. It starts invisible until an
     * ad loads, and its elevation of 2 draws it above the banner.
     */
    private AppCompatImageButton buildCloseButton(Context context) {
        int padding = (int) (Screen.getDensidad(context) * PADDING);
        AppCompatImageButton res = new AppCompatImageButton(context);
        res.setId(R.id.Nexus_btn_close);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT);
        res.setLayoutParams(lp);
        res.setVisibility(View.INVISIBLE);
        res.setOnClickListener(closeListener);
        res.setPadding(padding, padding, padding, padding);
        res.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_cross_white, null));
        res.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_close_dialog));
        ViewCompat.setElevation(res, 2);
        return res;
    }

    private View buildMargin(Context context) {
        LinearLayout v = new LinearLayout(context);
        v.setId(R.id.Nexus_lyt_margin);
        // The height here is whatever buttonOverlap holds at call time; the ConstraintSet in
        // buildAdvertisement sets the strip's real height.
        v.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, buttonOverlap));
        return v;
    }

    /**
     * Sizes the overlap strip from the density, builds the banner from the config's placement, and
     * adds and constrains the children. It then schedules the load on the main looper.
     */
    private void buildAdvertisement(Context context) {
        setId(R.id.Nexus_ctl_container);
        densidad = Screen.getDensidad(context);
        int padding = (int) (densidad * PADDING);
        View v = buildMargin(context);
        v.setBackgroundColor(Color.TRANSPARENT);
        // Overlap equals padding plus twice the padding; at density 3: 18 + 36 = 54 px.
        buttonOverlap = adConfig.isCerrable() ? padding + (int) (densidad * 2 * PADDING) : 0;

        setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        Placement p = adConfig.getPlacement(context);

        if (p != null) {
            Log.i(TAG, "Requesting position " + adConfig.getPosicion() + " and placement " + p.getIndex() + " | " + p.getId() + " Personalized segmentation? " + adConfig.getpSegmentation());
            bav = buildBanner(context, p, adConfig.getpSegmentation());
        } else {
            Log.e(TAG, "No placement info for this configuration.");
        }

        // Without a placement no banner exists, so no children are added and nothing is loaded.
        if (bav != null) {
            closeButton = buildCloseButton(context);
            // The banner is added before the close button, so the button is drawn over it.
            addView(bav);
            if (adConfig.isCerrable()) {
                //espacio por arriba del banner donde se pone la X de cerrado
                addView(v);
                addView(closeButton);
            }
            ConstraintSet cSet = new ConstraintSet();
            // clone copies the constraints of the children just added, which needs their ids set.
            cSet.clone(this);

            if (adConfig.isCerrable()) {
                //es cerrable
                cSet.connect(R.id.Nexus_lyt_margin, ConstraintSet.LEFT, R.id.Nexus_ctl_container, ConstraintSet.LEFT);
                cSet.connect(R.id.Nexus_lyt_margin, ConstraintSet.RIGHT, R.id.Nexus_ctl_container, ConstraintSet.RIGHT);
                cSet.connect(R.id.Nexus_lyt_margin, ConstraintSet.TOP, R.id.Nexus_ctl_container, ConstraintSet.TOP);
                cSet.constrainHeight(R.id.Nexus_lyt_margin, buttonOverlap);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.LEFT, R.id.Nexus_ctl_container, ConstraintSet.LEFT);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.RIGHT, R.id.Nexus_ctl_container, ConstraintSet.RIGHT);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.TOP, R.id.Nexus_ctl_container, ConstraintSet.TOP);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.BOTTOM, R.id.Nexus_ctl_container, ConstraintSet.BOTTOM);
                // The top margin equal to buttonOverlap leaves the strip for the button above the
                // banner.
                cSet.setMargin(R.id.Nexus_web_banner, ConstraintSet.TOP, buttonOverlap);
                // The button sits at the banner's right edge, at the top of the strip.
                cSet.connect(R.id.Nexus_btn_close, ConstraintSet.RIGHT, R.id.Nexus_web_banner, ConstraintSet.RIGHT);
                cSet.connect(R.id.Nexus_btn_close, ConstraintSet.TOP, R.id.Nexus_lyt_margin, ConstraintSet.TOP);
            } else {
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.LEFT, R.id.Nexus_ctl_container, ConstraintSet.LEFT);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.RIGHT, R.id.Nexus_ctl_container, ConstraintSet.RIGHT);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.TOP, R.id.Nexus_ctl_container, ConstraintSet.TOP);
                cSet.connect(R.id.Nexus_web_banner, ConstraintSet.BOTTOM, R.id.Nexus_ctl_container, ConstraintSet.BOTTOM);
                // MATCH_CONSTRAINT_SPREAD stretches the banner across the container between its
                // left and right anchors.
                cSet.constrainWidth(R.id.Nexus_web_banner, ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            }
            cSet.applyTo(this);

            //delay para mostrar el anuncio
            int timeReload = (adConfig.useRandomDelay() ? (getRandom(bav.toString()) * WAIT_SHORT) : WAIT_SHORT);
            // The delay is WAIT_SHORT, or getRandom × WAIT_SHORT with random delay on; a random
            // value of 2 gives 1000 ms.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    () -> {
                        // Skips the load if the view was destroyed or detached during the delay.
                        if (bav != null && !destroyed && getParent() != null) {
                            int containerWidth = ((ViewGroup) getParent()).getMeasuredWidth();
                            int containerHeight = ((ViewGroup) getParent()).getMeasuredHeight();

                            // An unmeasured parent falls back to the ad's base height in pixels.
                            if (containerHeight == 0) {
                                containerHeight = (int) (adBaseHeight * densidad);
                                Log.e(TAG, "CERO HEIGTH !");
                            }

                            // If the container is wider than the ad's aspect ratio, the ad is
                            // height-bound and centred, so the button is moved inward. Example:
                            // container 1080×150, ad 300×50, overlap 36 gives 0.139 ≤ 0.167 and a
                            // margin of (1080 − 114 × 6) / 2 = 198.
                            if (adConfig.isCerrable() && ((double) containerHeight / (double) containerWidth) <= ((double) adBaseHeight / (double) adBaseWidth)) {
                                int horizontalMargin = (int) (containerWidth - (containerHeight - buttonOverlap) * ((double) adBaseWidth / (double) adBaseHeight)) / 2;
                                ConstraintSet cSet2 = new ConstraintSet();
                                cSet2.clone(this);
                                cSet2.setMargin(R.id.Nexus_btn_close, ConstraintSet.RIGHT, horizontalMargin);
                                cSet2.applyTo(this);
                            }
                            // The load happens only after layout, so the container size above is
                            // known.
                            bav.loadAd();
                        } else {
                            Log.e(TAG, "Ad cant be loaded, prematurely removed from parent view.");
                        }
                    }, timeReload);
        }
    }

    //obtiene un valor entre los dígitos del hashcode del anuncio (o de la hora actual si falla)
    private int getRandom(String ad) {
        String ultimoVal;
        try {
            // Takes the text between the first "{" and the first space, parses it as hex, and
            // keeps the last decimal digit.
            String pub = ad.substring(ad.indexOf("{") + 1, ad.indexOf(" "));
            String numDec = String.valueOf(Long.parseLong(pub, 16));
            ultimoVal = numDec.substring(numDec.length() - 1);
        } catch (Exception e) {
            // A missing "{" or space, or text that is not hex, falls back to the last digit of the
            // current time in ms.
            Log.e(TAG, "Exeption creating random value " + e.getMessage());
            String nowMillis = String.valueOf(System.currentTimeMillis());
            ultimoVal = nowMillis.substring(nowMillis.length() - 1);
        }
        // The digit is passed to coarseInt with 3, and the result is used as the delay multiplier.
        return Utilities.coarseInt(ultimoVal, 3);
    }

    /**
     * Shows or hides the parent, animating only when getAnimacion is above 0. The destroy flag
     * takes effect only through the hide animation's end listener. Showing with getTiempo above 0
     * schedules an automatic close.
     */
    private void changeVisibility(boolean show, boolean destroy) {

        ViewGroup parent = (ViewGroup) getParent();
        Animation anim;
        //obtiene el tipo de animación (pudiera no existir)
        if (parent != null) {
            if (adConfig.getAnimacion() > 0) {
                anim = AnimationUtils.loadAnimation(getContext(),
                        (show ? R.anim.ad_slide_up : R.anim.ad_slide_down));
                if (!show) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The parent is read again because the view may have been detached
                            // while the animation ran.
                            ViewGroup currentParent = (ViewGroup) getParent();
                            if (destroy && currentParent != null) {
                                ((AdvertisementNexus) currentParent.getChildAt(0)).destroy();
                                currentParent.removeAllViews();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                //cuando es automática, espera a que termine la animación de aparición y cierra el anuncio
                if (show && adConfig.getTiempo() > 0) {
                    // Starts the auto-close countdown only after the show animation ends.
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                    () -> {
                                        ViewGroup pNexus = (ViewGroup) getParent();
                                        // Closes only if the parent is still visible, so an ad
                                        // hidden earlier is not closed again.
                                        if (null != pNexus && View.VISIBLE == pNexus.getVisibility()) {
                                            changeVisibility(false, true);
                                            if (null != parentCloseListener) {
                                                // The "automated" tag tells the parent listener the
                                                // close came from the timer; a manual close tags the
                                                // ad position instead.
                                                closeButton.setTag("automated");
                                                parentCloseListener.onClick(closeButton);
                                            }
                                        }
                                    }, 1000 * adConfig.getTiempo());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // Show waits ANIM_START_OFFSET, 1000 ms, before animating; hide starts at once.
                anim.setStartOffset(show ? ANIM_START_OFFSET : 0);
                parent.startAnimation(anim);
                // Visibility is set at once while the animation plays on the parent.
                parent.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
            } else {
                parent.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Marks the view destroyed before releasing the banner, so a pending delayed load does
     * nothing.
     */
    public void destroy() {
        destroyed = true;
        if (bav != null)
            bav.destroy();
    }

    /**
     * None of the show/hide entry points destroy the ad.
     */
    public void show(boolean show) {
        changeVisibility(show, false);
    }

    public void show() {
        changeVisibility(true, false);
    }

    public void hide() {
        changeVisibility(false, false);
    }

    //calculando el alto basado en un alto fijo (no más grande de allWidth)
    public int getAdHeight(int containerWidth) {

        // Returns the smaller of the fixed and width-scaled heights, or always the scaled one when
        // using the full width. Example: ad 300×50, density 2, overlap 36 gives fixed 137, and
        // width 1080 gives 217, so 137. Width 240 gives 77, so 77.
        int fixedHeight = (int) (adBaseHeight * densidad) + buttonOverlap + 1;
        int percentalHeight = (int) (containerWidth * ((double) adBaseHeight / (double) adBaseWidth)) + buttonOverlap + 1;
        int myAdHeigth = (adConfig.isUseAllWidth() || percentalHeight < fixedHeight) ? percentalHeight : fixedHeight;
        Log.i(TAG, "containerWidth : " + containerWidth + " myAdHeigth: " + myAdHeigth);
        return myAdHeigth;
    }

    public int getButtonOverlap() {
        return buttonOverlap;
    }

    /**
     * Called on both manual and automatic close.
     */
    public void setCloseListener(View.OnClickListener crhl) {
        parentCloseListener = crhl;
    }

    public void setAdvertisementListener(AdvertisementListener adl) {
        adListener = adl;
    }

    /**
     * Acts only when the container's first child is an AdvertisementNexus; it removes all views
     * before destroying that ad.
     */
    public static void destroyNexus(ViewGroup container) {
        if (container != null && container.getChildCount() > 0) {
            View child = container.getChildAt(0);
            if (child instanceof AdvertisementNexus) {
                container.removeAllViews();
                ((AdvertisementNexus) child).destroy();
            }
        }
    }

    /**
     * onAdFailed fires on each failed request; onAdLoaded fires on each load, including failures
     * passed on in debug mode.
     */
    public interface AdvertisementListener {
        void onAdFailed();

        void onAdLoaded(AdvertisementNexus advertisement);
    }
}
