/*
 * Shows a web ad inside a RelativeLayout, with an optional close button above the page.
 * getInstance builds the container and close button, then load posts a task to the main looper
 * that creates the WebView, loads the tag URL, adds the children and reports success to the
 * ADListener. Callers later set the HTML size with changeDimensions and fit it to a box with
 * setDimens, which resizes the layout and sets the WebView's initial zoom through rescale. Taps on
 * the page are told apart from drags and sent either to a full web activity or to the web client.
 */
package com.tallevel.grdroid.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

@SuppressLint("ViewConstructor")
public final class Advertisement extends RelativeLayout implements BaseAdvertisement {
    /**
     * Shared by all instances; each getInstance takes the next value as internalId, which getId
     * returns.
     */
    private static int counter = 0;
    private static final int ID_CLOSE = 123987456;
    /**
     * The close button is aligned to the right edge of the view with this id, so the WebView must
     * carry it.
     */
    private static final int ID_WEBVIEW = 987564324;
    private static final int DFLT_HEIGHT = 0;
    private static final int DFLT_WIDTH = 0;

    private static final int MARGIN = 4, PADDING = 6;

    /**
     * htmlW and htmlH are the ad's native size from changeDimensions. buttonOverlap is the pixel
     * room kept above the web view for the close button, and is 0 when the ad is not closable.
     */
    private int htmlW, htmlH, buttonOverlap, internalId;
    private boolean ready, isInternal, addData;
    private AppCompatImageButton closeButton;
    private String homeUrl;
    private OnClickListener parentCloseListener;
    private AdConfig adCfg;
    private CustomBaseWebViewClient mWebClient;
    private ADListener listener;
    private String[] domains;

    /**
     * With a parent listener, the clicked view is tagged with the ad position before being passed
     * on, so the parent can tell which ad was closed. Without one, the button only hides itself.
     */
    private OnClickListener closeListener = view -> {
        if (parentCloseListener != null) {
            //Supress button
            view.setTag(adCfg.getPosicion());
            parentCloseListener.onClick(view);
        } else {
            view.setVisibility(GONE);
        }
    };

    /* Creation */
    private Advertisement(Context context, String advTag, AdConfig configuration, ADListener listener, String hostDomains,
                          boolean addData, CustomBaseWebViewClient webClient) {

        super(context);
        this.adCfg = (configuration == null) ? new AdConfig() : configuration;
        this.listener = listener;
        this.homeUrl = advTag;
        htmlH = DFLT_HEIGHT;
        htmlW = DFLT_WIDTH;
        // advTag must be non-null here. A tag containing "target=self" marks the ad as internal,
        // and that flag is passed on to the web client.
        isInternal = advTag.contains("target=self");
        this.addData = addData;
        this.mWebClient = webClient;

        // domains stays null when no host list is given, and StartParams then receives that null.
        if (!Utilities.isNullorEmpty(hostDomains)) {
            domains = hostDomains.split( "," );
        }
    }

    // Method that returns an ADW
    public static Advertisement getInstance(Context context, String advTag, AdConfig adCfg, ADListener listener,
                                     String hostDomains, boolean addData, CustomBaseWebViewClient webClient) {
        Advertisement result = new Advertisement(context, advTag, adCfg, listener, hostDomains,
                                                addData, webClient);
        // Both factories follow the same order: id, layout, then load. load only schedules the
        // WebView and returns before it exists.
        result.internalId = Advertisement.counter++;
        result.buildAdvertisement(context);
        result.load();
        return result;
    }

    public static Advertisement getInstance(Context context, String advTag, AdConfig adCfg, ADListener listener, String hostDomains,
                                     boolean addData) {
        Advertisement result = new Advertisement(context, advTag, adCfg, listener, hostDomains, addData, null);
        result.internalId = Advertisement.counter++;
        result.buildAdvertisement(context);
        result.load();
        return result;
    }

    private void buildWebViewClient() {

        // A supplied client is reused with this ad's parameters, otherwise a new one is made.
        // Either way it is started with the domain list.
        if(mWebClient != null) {
            mWebClient.updateBaseParams(this, isInternal, addData);
        }else{
            mWebClient =  new CustomBaseWebViewClient(this, isInternal, addData);
        }

        mWebClient.StartParams(domains, addData);
    }

    private void buildAdvertisement(Context context) {
        float density = Screen.getDensidad(context);
        int margen = (int) (MARGIN * density);
        int padding = (int) (PADDING * density);

        // 12 dp of button plus its padding; at density 2 that is 24 + 12 = 36 px.
        buttonOverlap = adCfg.isCerrable() ? (int) (density * 12) + padding : 0;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);

        // Close button
        RelativeLayout.LayoutParams rl2 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button to the top and to the web view's right edge. The button is created
        // hidden, and only load adds it to the layout.
        rl2.addRule(ALIGN_PARENT_TOP);
        rl2.addRule(ALIGN_RIGHT, ID_WEBVIEW);
        rl2.setMargins(margen, 0, 0, 0);

        closeButton = new AppCompatImageButton(context);
        closeButton.setId(ID_CLOSE);
        closeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_close_dialog));
        closeButton.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_cross_white, null));
        closeButton.setVisibility(GONE);
        closeButton.setLayoutParams(rl2);
        closeButton.setOnClickListener(closeListener);
        closeButton.setPadding(padding, padding , padding, padding);
        ViewCompat.setElevation(closeButton , 2.f);
    }

    public void setCloseListener(OnClickListener listener) {
        parentCloseListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView buildWebView(Context context) {
        Log.d("Advertisement","buildWebView(): "+ homeUrl);
        WebView webView = new WebView(context);
        webView.setId(ID_WEBVIEW);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        RelativeLayout.LayoutParams rl = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(ALIGN_PARENT_BOTTOM);
        rl.addRule(CENTER_HORIZONTAL);
        rl.setMargins(0, buttonOverlap, 0, -(int) (Screen.getDensidad(context) * 1)); // Overlap a little bit:
        webView.setLayoutParams(rl);

        buildWebViewClient();
        webView.setWebViewClient(mWebClient);
        webView.setOnTouchListener(new OnTouchListener() {
            float x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float x1 = event.getRawX();
                        float y1 = event.getRawY();

                        // A press and release within 15 raw pixels on both axes counts as a tap;
                        // larger moves are treated as scrolling and ignored here.
                        if (Math.abs(x - x1) < 15 && Math.abs(y - y1) < 15) {
                            // Tags with "layertype=none" open in WebviewActivity, and the event is
                            // consumed. Other taps are reported to the web client and still reach
                            // the WebView, since false is returned.
                            if (homeUrl.contains("layertype=none")) {
                                WebviewActivity.openWeb(homeUrl, getContext(), homeUrl, true);
                                ((WebView) v).stopLoading();
                                return true;
                            } else {
                                mWebClient.OnClick(true);
                            }
                        }
                        break;

                    default:
                        break;
                }

                return false;
            }
        });
        return webView;
    }

    public int getHtmlWidth() {
        return htmlW;
    }

    public int getHtmlHeight() {
        return htmlH;
    }

    public boolean isReady() {
        return ready;
    }

    public int getButtonOverlap() {
        return adCfg.isCerrable() ? buttonOverlap : 0;
    }


    private void load() {

        // Deferred with zero delay, so the task runs on a later main-loop pass. As a result, a
        // close listener set right after getInstance on the main thread is still seen by the check
        // below.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(this.getContext() != null) {
                WebView webview = buildWebView(this.getContext());
                webview.loadUrl(homeUrl);
                addView(webview);

                if (parentCloseListener != null && adCfg.isCerrable()) {
                    addView(closeButton);

                    // The button appears one second after the web view is added.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> closeButton.setVisibility(VISIBLE), 1000);
                }

                // ready is set only when a listener exists, so without one isReady stays false.
                if (listener != null) {
                    ready = true;
                    listener.onADSuccess((Advertisement) getView());

                }
            }
        }, 0);
    }

    /**
     * Sets the WebView's box to w by h and its initial zoom as a percentage that fits the HTML
     * size, limited by whichever side is tighter. With htmlW 320, htmlH 50, w 640 and h 100 the
     * ratios are equal, giving 100 / 0.5 = 200 and a scale of 199.
     */
    private void rescale(int w, int h, boolean adjust) {
        // Get inner webview element to set the initial scale:
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof WebView) {
                WebView wv = (WebView) v;
                wv.getLayoutParams().width = w;
                wv.getLayoutParams().height = h;
                double scaleW = 100D, scaleH = 100D;
                double escalaPerc = (h / (double) w < htmlH / (double) htmlW) ?
                                                (scaleH / (htmlH / (double) h)) : (scaleW / (htmlW / (double) w));

                wv.setInitialScale((int) (escalaPerc - 1));

                if (adjust && listener != null) {
                    listener.refreshView(this);
                }
                break;
            }
        }
    }

    /**
     * Needs a nonzero html size from changeDimensions. Height follows width at the HTML aspect
     * ratio unless a smaller positive h is given, in which case width is cut instead. For 320 by
     * 50 with w 640: h 0 gives 640 by 100, and h 80 gives 512 by 80.
     */
    public void setDimens(int w, int h) {
        float density = Screen.getDensidad(getContext());
        int h1 = (int) Math.round(w * (htmlH / (double) htmlW));

        if (h > 0 && h < h1) {
            w = (int) Math.round(h * (htmlW / (double) htmlH));
        } else {
            h = h1;
        }
        ViewGroup.LayoutParams layParams = getLayoutParams();

        // Layout and zoom are only touched when the size actually changes, and rescale is called
        // without asking the listener to refresh.
        if (layParams.width != w || layParams.height != h) {
            layParams.width = w;

            // Reserve room for the close button above the web view
            if (parentCloseListener != null && adCfg.isCerrable()) {
                // The container is taller than the web view by the button room, less 1 dp, the
                // same amount the web view's bottom margin extends below it.
                layParams.height = h + buttonOverlap - (int) (density * 1);
            } else {
                layParams.height = h;
            }
            rescale(w, h, false);
        }
    }

    /**
     * Overrides View.getId, so it returns the factory sequence number, not an id set with setId.
     */
    public int getId() {
        return this.internalId;
    }

    public ViewParent getViewParent() {
        return this.getParent();
    }

    public void refreshView() {
        if (listener != null) {
            listener.refreshView((Advertisement) getView());
        }
    }

    /**
     * Only stores the size; it takes effect on the next setDimens call.
     */
    public void changeDimensions(int w, int h) {
        htmlW = w;
        htmlH = h;
    }

    public View getView() {
        return this;
    }


    /**
     * Declares StartParams and OnClick with the same names and parameters the ad calls on its web
     * client.
     */
    public interface AdWebViewListener {
        void StartParams(String[] domains, boolean addData);
        void OnClick(boolean clicabble);
    }
}
