/*
 * Intercepts navigation and resource requests inside an ad WebView so that a tap on an ad opens
 * its link in an outside app instead of inside the view. OnClick arms the click flag and
 * StartParams supplies the domains to leave alone. The next qualifying http URL seen by
 * shouldOverrideUrl or shouldIntercept clears the flag, stops the page, steps back and fires an
 * ACTION_VIEW intent. Resource URLs containing resize.jpg carry size and click settings that
 * resize the Advertisement and can set disableClick, which both paths check.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallevel.grdroid.utilerias.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomBaseWebViewClient extends WebViewClient implements Advertisement.AdWebViewListener {

    protected static final String GR_HEIGHT  = "grheight";
    protected static final String GR_WIDTH = "grwidth";
    protected static final String GR_CLICK = "grclick";
    protected static final String GR_RESIZE = "resize.jpg";
    protected static final String GR_RESIZE_HTM = "resize.htm";

    private static final String HTTP = "http";

    /**
     * Ad that receives new dimensions and refresh calls from onLoadResource; the no-argument
     * constructor leaves it and pattern unset, so updateBaseParams must run before use.
     */
    protected Advertisement advertisementIntance;

    protected boolean isInternal;
    protected boolean addData;
    protected boolean disableClick;
    /**
     * Armed by OnClick and cleared by the first URL that is redirected or swallowed, so one tap
     * leads to one redirect.
     */
    protected boolean click;
    private String[] domains;

    private Pattern pattern;

    public CustomBaseWebViewClient(Advertisement adv, boolean isHouse, boolean all){
        advertisementIntance = adv;
        isInternal = isHouse;
        addData = all;
        pattern = Pattern.compile(":\\/\\/(.*?)\\/");
    }

    public void updateBaseParams(Advertisement adv, boolean isHouse, boolean all){
        advertisementIntance = adv;
        isInternal = isHouse;
        addData = all;
        pattern = Pattern.compile(":\\/\\/(.*?)\\/");
    }

    public CustomBaseWebViewClient(){}

    /**
     * True when the URL's host contains any entry of domains as a substring, so entry b.com
     * matches host a.b.com; with no domains set or no host match the result is false.
     */
    public boolean shouldIgnoreUrl(String uri){
        if(domains != null && domains.length > 0){
            Matcher matcher = pattern.matcher(uri);
            if(matcher.find()){
                String host = matcher.group(1);
                for (String ignore : domains) {
                    if(host.contains(ignore)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cuts the value at its first colon, so abc:def gives abc, and a value with no colon comes
     * back unchanged.
     */
    public String getAppName(String value){
        if(value.contains(":")){
            int index = value.indexOf(":");
            return value.substring(0, index);
        }
        return value;
    }

    public boolean shouldOverrideUrl(WebView view, String url){
        if(url != null){
            if(isInternal){
                click = false;
                return false;
            }
            else{
                if(url.contains(GR_RESIZE_HTM)){
                    view.stopLoading();
                    return true;
                }

                if(url.toLowerCase().startsWith("grapp://")){
                    disableClick = true;
                    return true;
                }

                // Only an armed tap on a URL starting with http, outside the ignored domains,
                // leaves the view; goBack undoes the navigation that had begun.
                if(click && !disableClick && url.startsWith(HTTP) && !shouldIgnoreUrl(url)){
                    click = false;
                    view.stopLoading();
                    view.goBack();

                    if(addData){
                        url = Utilities.addUrlParams(view.getContext(), url);
                    }

                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean overrideUrlLoading;
        // From API 24 the framework calls this overload, whose default implementation forwards to
        // the String overload; that one returns false there, so shouldOverrideUrl runs once per
        // URL.
        if (Build.VERSION.SDK_INT >= 24) {
            overrideUrlLoading = shouldOverrideUrl(view, request.getUrl().toString());
            if (!overrideUrlLoading) {
                overrideUrlLoading = super.shouldOverrideUrlLoading(view, request);
            }
        } else {
            overrideUrlLoading = super.shouldOverrideUrlLoading(view, request);
        }
        return overrideUrlLoading;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overrideUrlLoading;
        if (Build.VERSION.SDK_INT < 24) {
            overrideUrlLoading = shouldOverrideUrl(view, url);
            if (!overrideUrlLoading) {
                overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            overrideUrlLoading = false;
        }
        return overrideUrlLoading;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.contains(GR_RESIZE)) {
            Uri u = Uri.parse(url);

            // coarseInt is given -1 as the fallback for grwidth and grheight and 1 for grclick;
            // e.g. resize.jpg?grwidth=320&grheight=50&grclick=0 turns clicks off and resizes the
            // ad to 320 by 50.
            int width = Utilities.coarseInt(u.getQueryParameter(GR_WIDTH), -1);
            int height = Utilities.coarseInt(u.getQueryParameter(GR_HEIGHT), -1);
            int hasClick = Utilities.coarseInt(u.getQueryParameter(GR_CLICK), 1);

            if (hasClick == 0) {
                disableClick = true;
                view.setOnClickListener(v -> {});
                view.setClickable(false);
                view.setOnClickListener(v -> {});
            }

            // Both sizes must be present and non-negative; the refresh is posted to the main
            // thread half a second later.
            if (width >= 0 && height >= 0) {
                advertisementIntance.changeDimensions(width, height);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    advertisementIntance.refreshView();
                }, 500);
            }

            String clk = Uri.parse(url).getQueryParameter(GR_CLICK);
            if(clk != null){
                if (Utilities.coarseInt(clk, 1) == 0) {
                    disableClick = true;
                }
            }
        }
        super.onLoadResource(view, url);
    }

    public WebResourceResponse shouldIntercept(WebView view, String url){
        WebResourceResponse response = null;
        // shouldInterceptRequest runs off the main thread, so view calls are posted to the main
        // looper; the empty WebResourceResponse gives the request no content.
        if(click && !disableClick && url != null && url.contains(HTTP) && !shouldIgnoreUrl(url)){
            click = false;

            Context context = view.getContext();

            new Handler(Looper.getMainLooper()).post(() -> {
                Context ctx = view.getContext();
                view.stopLoading();
                view.goBack();

                String target = addData ? Utilities.addUrlParams(ctx, url) : url;

                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(target)));
            });
            response = new WebResourceResponse(null, null, null);
        } else if(click && disableClick) {
            click = false;
            response = new WebResourceResponse(null, null, null);
            new Handler(Looper.getMainLooper()).post(() -> {
                view.stopLoading();
                view.goBack();
            });
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse;
        // The request overload exists from API 21 and by default forwards to the String one, which
        // then skips shouldIntercept, so each URL is checked once.
        if (Build.VERSION.SDK_INT >= 21) {
            webResourceResponse = shouldIntercept(view, request.getUrl().toString());
            if (webResourceResponse == null) {
                webResourceResponse = super.shouldInterceptRequest(view, request);
            }
        } else {
            webResourceResponse = super.shouldInterceptRequest(view, request);
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse;
        if (Build.VERSION.SDK_INT < 21) {
            webResourceResponse = shouldIntercept(view, url);
            if (webResourceResponse == null) {
                webResourceResponse = super.shouldInterceptRequest(view, url);
            }
        } else {
            webResourceResponse = super.shouldInterceptRequest(view, url);
        }
        return webResourceResponse;
    }

    /**
     * IMPLEMENTS
     **/
    @Override
    public void OnClick(boolean hasClick) {
        click = hasClick;
    }

    @Override
    public void StartParams(String[] domains, boolean all) {
        // Replaces the ignored-domain list used by shouldIgnoreUrl and whether
        // Utilities.addUrlParams is applied to redirected URLs.
        this.domains = domains;
        addData = all;
    }
}
