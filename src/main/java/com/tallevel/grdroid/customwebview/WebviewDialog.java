/*
 * Shows a URL in a WebView inside a dialog with a transparent window and no title. newInstance
 * stores the URL in the arguments. onViewCreated appends the CierreApp WebView parameters,
 * configures the WebView and loads the URL. onStart then sizes the window from the "widthModal"
 * and "heightModal" query values, given in density-independent units. Back navigates WebView
 * history, and WebviewDialogClient hands marked resources to the system browser and closes the
 * dialog.
 */
package com.tallevel.grdroid.customwebview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.utilerias.Utilities;

public class WebviewDialog extends DialogFragment
        implements DialogInterface.OnKeyListener{

    public static final String TAG = "WebviewDialog";
    private static final String KEY_URL = "url";
    private static final String PARAM_DIALOG_WIDTH       = "widthModal";
    private static final String PARAM_DIALOG_HEIGHT = "heightModal";
    private String mUrl;
    private WebView mWebview;
    private ProgressBar mProgress;

    public WebviewDialog() {
    }

    /**
     * Instanciara el DialogFragment mostrando el url en WebView
     * @param url URL para mostrar en WebView
     * @return  fragmento para ser mostrado
     */
    public static WebviewDialog newInstance(final String url) {
        // Only the URL goes into the arguments, so the fragment can be rebuilt from them.
        WebviewDialog fragment = new WebviewDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_dialog,container,false);
        mWebview = (WebView) view.findViewById(R.id.webview);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide the window title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener(this);
        final Bundle args = getArguments();
        // The parameters are appended without checking for an existing "?". mUrl is set here,
        // before onStart reads it.
        mUrl = args.getString(KEY_URL,"").concat(CierreApp.getWebViewParams(getActivity(),true));
        WebSettings webSettings = mWebview.getSettings();
        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.setWebViewClient(new WebviewDialogClient());

        webSettings.setJavaScriptEnabled(true);
        //Para el uso de Storage en el Webview
        webSettings.setDomStorageEnabled(true);
        //Para el uso de Zoom en el WebView
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("AndroidWebView");
        // True on every version that has setLayerType, so the WebView always renders in software.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebview.loadUrl(mUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        final View dialog = getDialog().getWindow().getDecorView();
        // The sanitizer parses mUrl, so the size values can come from the caller's URL or from the
        // appended parameters.
        final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(mUrl);
        if (sanitizer.hasParameter(PARAM_DIALOG_WIDTH) && sanitizer.hasParameter(PARAM_DIALOG_HEIGHT)) {
            final String strWidth = sanitizer.getValue(PARAM_DIALOG_WIDTH);
            final String strHeight = sanitizer.getValue(PARAM_DIALOG_HEIGHT);
            // Both values must be numeric, or the dialog keeps its default size.
            if (Utilities.isNumeric(strWidth) && Utilities.isNumeric(strHeight)) {
                final int width = Integer.parseInt(strWidth);
                final int height = Integer.parseInt(strHeight);
                dialog.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Scales by screen density. For example widthModal=300 on a
                                // density-2.0 screen gives a 600-pixel window.
                                final float density = getActivity().getResources()
                                        .getDisplayMetrics().density;
                                getDialog().getWindow()
                                        .setLayout((int) (width * density), (int) (height * density));
                                mWebview.setBackgroundColor(Color.TRANSPARENT);
                                mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                // Removing itself makes the resize run once, on the first layout
                                // pass.
                                dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean response = false;
        // Acts only on ACTION_UP so one press goes back one page. When there is no history it
        // returns false, and the cancelable dialog closes.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mWebview.canGoBack()) {
            mWebview.goBack();
            response = true;
        }
        return response;
    }

    private class WebviewDialogClient extends WebViewClient {

        /**
         * Lowercase copy of WebviewActivity.KEY_OPEN_EXTERNAL_ENC, checked against lowercased
         * resource URLs.
         */
        private static final String OPEN_BROWSER = "#browseoutapp";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                                  final Bitmap favicon) {
            mProgress.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            mProgress.setVisibility(View.INVISIBLE);
            mWebview.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Unlike WebviewActivity, this opens the matching resource URL itself and dismisses
            // the dialog first.
            if (url.toLowerCase(Utilities.LOCALE_MX).contains(OPEN_BROWSER)){
                view.stopLoading();
                final String packageName = getActivity().getApplicationContext().getPackageName();
                dismiss();
                startActivity(
                        new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(url))
                                .putExtra(Browser.EXTRA_APPLICATION_ID, packageName));
            }
            super.onLoadResource(view, url);
        }
    }
}
