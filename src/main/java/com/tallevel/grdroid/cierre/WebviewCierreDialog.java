/*
 * Hosts a WebviewCierre inside a full-screen translucent dialog with a progress bar and a close
 * button. onCreate builds the web view hidden, and the dialog's listener hides the progress bar
 * when a page loads, while the web view makes itself visible. The close button, the back key and a
 * page-driven dismissal all go through closeWebView.
 */
package com.tallevel.grdroid.cierre;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.log.Log;

public class WebviewCierreDialog extends Dialog {
    private static String TAG = "WebviewCierreDialog";
    private WebView mWebView;
    private Activity mActivity;
    private String mUrl;
    private boolean mCloseApp;
    private boolean mCloseActivityOnDismiss;
    private ProgressBar mProgressBar;
    private WebviewCierre.WebviewCierreListener wvcListener;
    private ImageView mCrossImage;

    /**
     * Only stores the arguments; the views are created later in onCreate, so nothing can be loaded
     * before the dialog is shown.
     */
    public WebviewCierreDialog(Activity activity, String url, boolean closeApp, boolean closeActivityOnDismiss){
        super(activity,android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        mActivity = activity;
        mCloseApp = closeApp;
        mCloseActivityOnDismiss = closeActivityOnDismiss;
    }

    /**
     * When the navigation status is anything other than 1 and the caller asked for it, this also
     * finishes the host activity. The dialog is dismissed in every case.
     */
    private void closeWebView(){
        if (CierreApp.getStatusNav(getContext()) != 1) {
            if ((mActivity != null) && (mCloseActivityOnDismiss) ) {
                mActivity.finish();
            }
        }
        dismiss();
    }

    /**
     * Must only be called after onCreate has run, since both views are assigned there. The web
     * view stays invisible until the next page finishes loading.
     */
    public void loadUrl(String targetUrl){

        mProgressBar.setVisibility( View.VISIBLE );
        mWebView.setVisibility( View.INVISIBLE );
        Log.e(TAG, "* loadUrl()  : " + targetUrl);
        mWebView.loadUrl(targetUrl);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview_cierre);

        wvcListener = new WebviewCierre.WebviewCierreListener() {

            @Override
            public void onLoaded() {
                mProgressBar.setVisibility( View.GONE );
            }

            @Override
            public void onDismissed() {
                closeWebView();
            }
        };

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarCierre);
        mProgressBar.setVisibility( View.VISIBLE );

        mCrossImage = (ImageView) findViewById(R.id.closeWebView);
        mCrossImage.setImageResource(R.drawable.close);
        mCrossImage.setOnClickListener( v -> closeWebView() );

        Log.i(TAG, "onCreate() loading url:" + mUrl);

        // No target trial content is passed, so a login finished in this dialog records a null
        // target.
        mWebView = WebviewCierre.getInstance(mActivity, mUrl, wvcListener,null);
        mWebView.setVisibility( View.INVISIBLE );

        LinearLayout layoutWV = (LinearLayout)findViewById(R.id.container_webview);
        layoutWV.addView(mWebView);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the dialog and is still passed on to the default handling. The search key is
        // consumed, so it does nothing while the dialog is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebView();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
