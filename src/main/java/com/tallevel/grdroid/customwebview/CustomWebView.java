/*
 * Shows web pages inside the app in a WebView activity. The static openWeb overloads check
 * connectivity first, send URLs that carry the gropenbrowser marker to an external browser, and
 * otherwise start this activity with extras. onCreate reads those extras, may append the CierreApp
 * web parameters, picks a layer type from the query string and loads the page. The inner
 * CustomWebClient drives the spinner and title and the hand-offs to mail and browser apps. Toolbar
 * controls, the options menu and the MenuWidget popup all route through execute by integer command
 * code.
 */
package com.tallevel.grdroid.customwebview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.interfaces.VerificarAccesoListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Connectivity;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Deprecated
public class CustomWebView extends AppCompatActivity implements VerificarAccesoListener {
	public static final String KEY_URL = "web_url"; 
	public static final String KEY_TITULO = "web_title"; 
	public static final String TAG = "CustomWebView";
	public static final String KEY_LIBRE = "web_libre";
	public static final String KEY_CONCAT_PARAMS = "web_concat_params"; 
	private static final String URL_FALLBACK = "file:///android_asset/html/offlinepage_webview.html";
	/**
	 * Each openWeb overload looks for this marker, or its percent-encoded form below, anywhere in
	 * the raw URL string, so a marker nested inside an encoded parameter also sends the URL to the
	 * external browser.
	 */
	public static final String KEY_OPEN_EXTERNAL = "gropenbrowser=1";
	public static final String KEY_OPEN_EXTERNAL_ENC = "gropenbrowser%3D1";

	/**
	 * These are the values accepted for the layertype query parameter by getLayerType; a missing
	 * or unknown value leaves View.LAYER_TYPE_NONE.
	 */
	private static final String LAYER_TYPE_NONE = "none";
	private static final String LAYER_TYPE_SOFTWARE = "sw";
	private static final String LAYER_TYPE_HARDWARE = "hw";
	private static final String QS_LAYER_TYPE = "layertype";

	/**
	 * Carries the substring that CustomWebClient watches for in navigations and resource loads;
	 * onCreate falls back to "#browseoutapp" when the extra is absent.
	 */
	public static final String KEY_OPENBROWSER = "open_in_browser";

	/**
	 * Static, so it outlives the activity, and each onCreate with extras overwrites it; a launch
	 * without extras keeps the previous value. SHOW_BROWSER and openBrowser read it as the launch
	 * URL, not the page currently shown.
	 */
	private static String url;
	private String titulo;
	private String tagOpenBrowser;
	private ProgressBar progress;
	private MenuWidget menuWidget;
	private WebView webView;

	private Dialog dialogoCierre;

	/**
	 * Codes 0–3 line up with the positions in OPCIONES_MENU and ICONOS_MENU, so popup positions
	 * and options-menu item ids pass straight to execute; CLOSE has no menu entry.
	 */
	private static final int BACK 			= 0;
	private static final int FORWARD 		= 1;
	private static final int RELOAD 		= 2;
	private static final int SHOW_BROWSER 	= 3;
	private static final int OPEN_LIST 		= 4;
	private static final int CLOSE 			= 10;

	private static final int[] ICONOS_MENU 		= {R.drawable.navigation_back,
													R.drawable.navigation_forward,
													R.drawable.navigation_refresh,
													R.drawable.web_site};

	/**
	 * The tag of each of these views is parsed into an execute code by the click listener built in
	 * onCreate.
	 */
	private static final int[] CONTROLS 		= {R.id.refreshWebView,
													R.id.listaOpciones,
													R.id.backWebView
									};

	/**
	 * The order must stay BACK, FORWARD, RELOAD, SHOW_BROWSER, because a list position is used as
	 * the command code.
	 */
	private static final String[] OPCIONES_MENU = {"Atr\u00e1s", "Adelante", "Actualizar", "Explorador"};

	/**
	 * Only this overload sets KEY_CONCAT_PARAMS, so the caller chooses whether the CierreApp
	 * parameters are appended; no title is passed, so the page's own title is shown.
	 */
	public static void openWeb(String strUrl, Context context, boolean hasParams, boolean libre) {
		if (Connectivity.isOnline(context)) {
			if(strUrl.contains(KEY_OPEN_EXTERNAL) || strUrl.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context, strUrl);
			}
			else {
				context.startActivity(new Intent(context, CustomWebView.class).
						putExtra(KEY_URL, strUrl).
						putExtra(KEY_CONCAT_PARAMS, hasParams).
						putExtra(KEY_LIBRE, libre));
			}
		} else {
			// When offline, only a toast appears and no activity is started.
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}
	
	/**
	 * KEY_CONCAT_PARAMS is not sent, so onCreate's default of true always appends the parameters;
	 * a non-empty titulo replaces the page title.
	 */
	public static void openWeb(String strUrl, Context context, String titulo, boolean libre) {
		if (Connectivity.isOnline(context)) {
			if(strUrl.contains(KEY_OPEN_EXTERNAL) || strUrl.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context, strUrl);
			}
			else {
				context.startActivity(new Intent(context, CustomWebView.class).
						putExtra(KEY_URL, strUrl).
						putExtra(KEY_LIBRE, libre).
						putExtra(KEY_TITULO, titulo));
			}
		} else {
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}

	/**
	 * Same as the titled overload, plus a custom browser-escape tag that replaces the
	 * "#browseoutapp" default.
	 */
	public static void openWeb(String strUrl, Context context, String titulo, boolean libre, String tag) {
		if (Connectivity.isOnline(context)) {
			if(strUrl.contains(KEY_OPEN_EXTERNAL) || strUrl.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context, strUrl);
			}
			else {
				context.startActivity(new Intent(context, CustomWebView.class).
						putExtra(KEY_URL, strUrl).
						putExtra(KEY_LIBRE, libre).
						putExtra(KEY_TITULO, titulo).
						putExtra(KEY_OPENBROWSER, tag));
			}
		} else {
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}
	private static void openExternal(Context context, String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	/**
	 * Runs a command code. BACK and FORWARD do nothing to the page when the history can't move,
	 * but they still close the popup. Unknown codes are ignored.
	 */
	private void execute(int index) {
		switch (index) {
			case BACK	:	if (webView.canGoBack()) {
								webView.goBack();
							}
	
							if (null != menuWidget) {
								menuWidget.dismiss();
							}
							break;
			case FORWARD:	if(webView.canGoForward()){
								webView.goForward();
							}
			
							if (null != menuWidget) {
								menuWidget.dismiss();
							}
							break;
			case RELOAD	:	webView.reload();
			
							if (null != menuWidget) {
								menuWidget.dismiss();
							}
							break;
			case SHOW_BROWSER:
								// With history, the current page opens unless it is null or the
								// offline fallback asset, in which case the launch URL is used.
								// Without history, the launch URL opens directly. An empty URL
								// opens nothing.
								if (webView.canGoBack()) {
									String urlBrowser = webView.getUrl();

									if (null == urlBrowser || urlBrowser.equalsIgnoreCase(URL_FALLBACK)) {
										urlBrowser = url;
									}

									if (!Utilities.isNullorEmpty(urlBrowser)) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser)));
									}
								} else {
									if (!Utilities.isNullorEmpty(url)) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}
	
							if (null != menuWidget) {
								menuWidget.dismiss();
							}
	
							break;
			// Unlike the other commands, this leaves any open popup alone and creates a new one.
			case OPEN_LIST:		openList();
								break;
			case CLOSE:			finish();
								break;
		}
	}
	
	/**
	 * Builds a new MenuWidget on each call and replaces the stored reference. A tapped row's
	 * position goes to execute, so tapping "Actualizar" (position 2) runs RELOAD. The popup is
	 * anchored to R.id.container.
	 */
	private void openList() {
		menuWidget = new MenuWidget(this, OPCIONES_MENU);
		
		ListView lista = menuWidget.getLista();
		
		lista.requestFocus(0);

		lista.setOnItemClickListener((parent, itemView, position, id) -> execute(position));
		
		menuWidget.show(findViewById(R.id.container));
	}

	/**
	 * Example: a URL whose layertype value is "sw" gives LAYER_TYPE_SOFTWARE, "hw" gives
	 * LAYER_TYPE_HARDWARE, and "none", any other value or no parameter gives LAYER_TYPE_NONE.
	 */
	private int getLayerType(String url){
		int layerType = View.LAYER_TYPE_NONE;
		String valorTipoLayer = Utilities.getQueryString(url, QS_LAYER_TYPE);
		if(valorTipoLayer != null) {
			switch (valorTipoLayer) {
				case LAYER_TYPE_SOFTWARE:
					layerType = View.LAYER_TYPE_SOFTWARE;
					break;
				case LAYER_TYPE_HARDWARE:
					layerType = View.LAYER_TYPE_HARDWARE;
					break;
				case LAYER_TYPE_NONE:
				default:
					break;
			}
		}
		return layerType;
	}

//=== Ciclo de vida ================================================================================
	@Override
	public void finish(){
		// Result code 3 is set on every close, whether it comes from CLOSE, the back key,
		// onActivityResult or openBrowser.
		setResult(3, new Intent());

		// Cache, form data and history are cleared, so the next launch starts without the stored
		// state of this session.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An even result code closes the alert and also finishes this activity when
		// Cierre.getEstadoApp() returns 2. An odd code only closes the alert.
		if(resultCode % 2 == 0) {
			if (Cierre.getEstadoApp() == 2) {
				CierreApp.closeAlertDialog();
				finish();
			} else {
				CierreApp.closeAlertDialog();
			}
		}
		else{
			CierreApp.closeAlertDialog();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  
		boolean libre = false;
		boolean concatParams = true;

		// This must run before setContentView below, because a window feature can't be requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			url 			= bundle.getString(KEY_URL);
			titulo 			= bundle.getString(KEY_TITULO);
			libre 			= bundle.getBoolean(KEY_LIBRE);
			tagOpenBrowser	= bundle.getString(KEY_OPENBROWSER, "#browseoutapp");
			concatParams	= bundle.getBoolean(KEY_CONCAT_PARAMS, true);
		}

		setContentView(R.layout.custom_webview);

		// The parameters start with '?' when the URL has no query string of its own.
		String params = CierreApp.getWebViewParams(this, true);

		if(url == null){
			url = "";
		}

		if(url.contains("?")) {
			params = params.replace("?", "&");
		}

		Log.i(TAG, "url: " + url);

		progress	= (ProgressBar) findViewById(R.id.spinnerWebView);

		webView = (WebView)findViewById(R.id.webViewCustom);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CustomWebClient());
		// The page stays hidden until onPageFinished shows it, so only the spinner is seen while
		// it loads.
		webView.setVisibility(WebView.INVISIBLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// With LOAD_NO_CACHE, every load goes to the network; this pairs with the cache clearing
		// in finish.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(getLayerType(url), null);
		webView.loadUrl(url + (concatParams ? params : ""));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each control's tag must be an integer string equal to an execute code; a
				// non-numeric tag makes parseInt throw NumberFormatException.
				execute(Integer.parseInt(String.valueOf(v.getTag())));
			}
		};
		
		for (int item : CONTROLS) {
			findViewById(item).setOnClickListener(listener);
		}

		// The CierreApp web view is shown unless a subscription exists or the caller marked the
		// page libre.
		if( !CierreApp.existeSubscripcion(this) && !libre ) {
			CierreApp.mostrarWebViewCierre(this, true, false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are set to i, so onOptionsItemSelected hands the same index to execute.
		for (int i = 0 ; i < OPCIONES_MENU.length ; i++) {
			menu.add(i, i, Menu.NONE, OPCIONES_MENU[i]);
			menu.getItem(Menu.NONE).setIcon(ContextCompat.getDrawable(this, ICONOS_MENU[i]));
		}

		return true;
	}
	
	@Override
	protected void onDestroy() {
	    // The dialog was stored by setDialogoCierre; dismissing it here keeps it from outliving
	    // the activity's window.
	    if (dialogoCierre != null) 
	    	dialogoCierre.dismiss();
	    
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// The back key walks the WebView history first and closes the activity only when no
		// earlier page is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()){
				webView.goBack();
				ret = true;
			} else {
				finish();
				ret = super.onKeyDown(keyCode, event);
			}
		} else{
	        ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		execute(item.getItemId());
		
		return true;
	}
	
//=== Sobreescritos ================================================================================
	@Override
	public void setDialogoCierre(Dialog dialogo) {
		this.dialogoCierre = dialogo;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	private class CustomWebClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			boolean overrideUrl = false;

			String strUrl;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				strUrl = request.getUrl().toString();

			} else
				strUrl = request.toString();


			// This match is case-sensitive, unlike the lowercased check in onLoadResource.
			if(!Utilities.isNullorEmpty(tagOpenBrowser) && !Utilities.isNullorEmpty(strUrl) && strUrl.contains(tagOpenBrowser) ){

				openBrowser(view);
				overrideUrl = true;
			}
			else{
				overrideUrl = false;
			}

	        // Any URL containing "mailto" is turned into an ACTION_SEND intent instead of being
	        // loaded.
	        if(strUrl.contains("mailto")) {


				String asunto = Utilities.getQueryString(strUrl, "subject");
				String body = Utilities.getQueryString(strUrl, "body");
				// Only the subject is URL-decoded as UTF-8; if decoding throws, the subject stays
				// encoded and the error is logged. The body is passed as getQueryString returns
				// it.
				try {
					if (asunto != null) asunto = URLDecoder.decode(asunto,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, "UEE " + e.getMessage());
				}


				Intent email = new Intent(Intent.ACTION_SEND);
				String email_to = "";

				// Both the To and CC arrays hold a single empty address.
				String[] strEmailAddresses = {email_to};
				String[] strCC = {email_to};

				email.putExtra(Intent.EXTRA_EMAIL, strEmailAddresses);
				email.putExtra(Intent.EXTRA_CC, strCC);
				email.putExtra(Intent.EXTRA_SUBJECT, asunto);
				email.putExtra(Intent.EXTRA_TEXT, body);

				// The message/rfc822 type narrows the chooser to apps that handle that MIME type.
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, "Email:"));
				overrideUrl = true;
	        }

			return overrideUrl;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The spinner reappears on every page start, including redirects and pages opened from
			// links.
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished() " + url);
			progress.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);

			TextView txtTitulo = (TextView)findViewById(R.id.tituloWebView);

			// A caller-supplied title always wins; otherwise the loaded page's title is used.
			txtTitulo.setText(!Utilities.isNullorEmpty(titulo) ? titulo : view.getTitle());

			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String urlorTag) {
			// Each resource URL is lowercased with Utilities.LOCALE_MX before the check, while
			// tagOpenBrowser is not, so only a lowercase tag can match here.
			if(!Utilities.isNullorEmpty(tagOpenBrowser) && urlorTag.toLowerCase(Utilities.LOCALE_MX).contains(tagOpenBrowser)){
				openBrowser(view);
			}

			super.onLoadResource(view, urlorTag);
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {

			// WebResourceError.getDescription needs API 23, so older versions log nothing from
			// this callback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e(TAG, "onReceivedError() " + rerr.toString() + " error: " + rerr.getDescription().toString() + " Loading urlFallback: " + URL_FALLBACK);
			}
			super.onReceivedError(webView, req, rerr);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This deprecated callback is the one older WebView versions call, so both overloads
			// log.
			Log.e(TAG, "onReceivedError() errorCode: " + errorCode + " description:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			String message = "";

		    // Any other primary error, such as SSL_DATE_INVALID or SSL_INVALID, gets only the
		    // generic suffix.
		    switch (error.getPrimaryError()) {
		        case SslError.SSL_NOTYETVALID:
		            message += "The certificate is not yet valid.";
		            break;
		        case SslError.SSL_EXPIRED:
		        	message += "The certificate has expired.";
		            break;
		        case SslError.SSL_IDMISMATCH:
		        	message += "The certificate Hostname mismatch.";
		            break;
		        case SslError.SSL_UNTRUSTED:
					message += "The certificate authority is not trusted.";
		            break;
		    }

			message += " \"SSL Certificate Error\"";

		    Log.e(TAG, "onReceivedSslError() " + message);

		    //Cancelamos la peticion
		    super.onReceivedSslError(view, handler, error);
		}

		/**
		 * Stops the current load and finishes this activity, then opens the launch URL held in the
		 * static url field, not the resource that matched. The extra names this app's package for
		 * the browser.
		 */
		private void openBrowser(WebView view) {
			view.stopLoading();

			String packageNmae = getApplicationContext().getPackageName();

			finish();

			Intent myIntent = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(url))
					.putExtra("com.android.browser.application_id", packageNmae);
			startActivity(myIntent);
		}
	}
}
