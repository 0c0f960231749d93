/*
 * Shows the Twitter sign-in web flow and closes when the user touches outside it. The URL comes
 * from the "urlShare" intent extra, and cookies are cleared before it loads. TwitterWebViewClient
 * watches each navigation until the callback scheme appears, hands that URI to
 * Share.saveAccessToken, and finishes. A load error shows a toast and finishes too. A progress
 * spinner covers each page load.
 */
package com.tallevel.grshare;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TwitterDialog extends AppCompatActivity {
    
    private WebView mWebView;
    private ProgressDialog mSpinner;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_twitter);
        mWebView = findViewById(R.id.webview);
        Bundle extras = getIntent().getExtras();
        // mUrl stays null when the intent carries no extras, and setUpWebView loads it as it is.
        if (extras != null)
            mUrl = extras.getString("urlShare");

        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Cargando...");
        // Runs last because it loads mUrl, and the client it installs uses mSpinner.
        setUpWebView();
    }

    private void setUpWebView() {
        ///Forzar que se muestre la pantalla de login y no loguearse con la sesión activa.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = mWebView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The rectangle and getRawX/getRawY both use screen coordinates. For example, a
            // WebView at (40, 200) sized 400x600 gives (40,200)-(440,800), so a press at (20, 300)
            // lies outside and finishes the activity.
            Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

            if(!rect.contains((int) event.getRawX(), (int) event.getRawY()))
            {
                finish();
            }
        }

        // The event is still dispatched after finish(), so the views receive the press either way.
        return super.dispatchTouchEvent(event);
    }


    private class TwitterWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the callback URL itself. Every other
            // URL returns false and loads normally.
            if (url.contains("x-oauthflow-twitter://twitterlogin")) {
                Uri uri = Uri.parse(url);
                Share.saveAccessToken(TwitterDialog.this, uri);
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(TwitterDialog.this, "Ha ocurrido un error en el servicio.\n Por favor intente más tarde.", Toast.LENGTH_LONG).show();
            TwitterDialog.this.finish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Showing a dialog for an activity that is finishing or destroyed would fail, hence
            // these checks.
            if (!TwitterDialog.this.isFinishing() && !TwitterDialog.this.isDestroyed())
                mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mSpinner.isShowing() && !TwitterDialog.this.isFinishing() && !TwitterDialog.this.isDestroyed())
                mSpinner.dismiss();
            // Runs after every finished page, so the WebView is visible from the first completed
            // load, whatever its state in the layout.
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
