/*
 * Hosts a full-screen WebView that loads a URL with the shared WebView parameters from CierreApp
 * appended, and offers back, forward, reload and open-in-browser actions. The static openWeb,
 * openExpContentWeb and openExpModuleWeb launchers check connectivity first. They send URLs that
 * carry an external marker straight to the system browser; otherwise they set the static expType
 * and start this activity with extras. onCreate reads those extras into fields, builds the final
 * URL and loads it. CustomWebClient watches navigation and hands mail, WhatsApp and marked links
 * to other apps. getCloseBehavior later reads expType to choose how the screen closes.
 */
package com.tallevel.grdroid.customwebview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.paywall.CierreActivity;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Connectivity;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebviewActivity extends CierreActivity {
	public static final String TAG = "WebviewActivity";

	public static final String KEY_URL = "web_url";
	public static final String KEY_TITULO = "web_title";
	/**
	 * Fragment marker that sends a URL to the external browser. The launchers check for it, and
	 * onCreate uses it as the default tagOpenBrowser.
	 */
	public static final String KEY_OPEN_EXTERNAL_ENC= "#browseoutapp";
	public static final String KEY_OPEN_EXTERNAL = "gropenbrowser";
	public static final String KEY_OPENBROWSER = "open_in_browser";
	public static final String KEY_CONCAT_PARAMS = "web_concat_params";
	public static final String KEY_LIBRE = "web_libre";
	private static final String URL_FALLBACK = "file:///android_asset/html/offlinepage_webview.html";
	/**
	 * Parallel to OPCIONES_MENU, and each index doubles as the action code passed to execute: 0
	 * back, 1 forward, 2 reload, 3 browser.
	 */
	private final static                  int[]  ICONOS_MENU = {R.drawable.navigation_back, R.drawable.navigation_forward, R.drawable.navigation_refresh, R.drawable.web_site};
	/**
	 * The click listener in onCreate parses each of these views' tags as an integer action code,
	 * so every tag must be a numeric string matching a code below.
	 */
	private final static                  int[]  CONTROLS    = new int[] {R.id.refreshWebView, R.id.listaOpciones, R.id.backWebView};
	private final static                  String[] OPCIONES_MENU = new String[] {"Atrás","Adelante","Actualizar","Explorador"};
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it with the newest
	 * launch URL plus parameters. openBrowser and SHOW_BROWSER read it later.
	 */
	private        static                 String   url;
	private              boolean mIsLibre = false;
	private         WebView webView;
	private        ProgressBar progress;
	private         String  titulo;
	private         String  tagOpenBrowser;
	/**
	 * Written by whichever launcher ran last (0 plain, 1 content, 3 module) and read by
	 * getCloseBehavior when the activity closes.
	 */
	private static int expType;
	/**
	 * Action codes for execute. Codes 0 to 3 match the positions in OPCIONES_MENU, so menu and
	 * list indexes map onto them directly.
	 */
	private static final int CLOSE = 10;
	private static final int BACK = 0;
	private static final int FORWARD = 1;
	private static final int RELOAD = 2;
	private static final int SHOW_BROWSER = 3;
	private static final int OPEN_LIST = 4;
	private static final int ARTICULO_WEB = 7;
	private MenuWidget menuWidget;
	private static final String QS_LAYER_TYPE   = "layertype";
	private static final String LAYER_TYPE_NONE = "none";
	private static final String LAYER_TYPE_HARDWARE = "hw";
	private static final String LAYER_TYPE_SOFTWARE = "sw";
	/**
	 * Routes page events to the activity: it shows and hides the progress spinner, sets the title,
	 * and diverts marked, mailto and WhatsApp URLs to other apps.
	 */
	private class CustomWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? request.getUrl().toString() : request.toString();
			boolean openedInBrowser = false;
			boolean shouldOverRide = true;
			if (!Utilities.isNullorEmpty(tagOpenBrowser)){
				if (!Utilities.isNullorEmpty(url) && url.contains(tagOpenBrowser)){
					openBrowser(view);
					openedInBrowser = true;
				}
			}
			// Any URL containing "mailto" becomes a send-email chooser. The subject is URL-decoded
			// and the body is passed as found; if decoding fails, the raw subject is kept and the
			// warning is logged.
			if (url.contains("mailto")){
				String subject ;
				String body;
				subject = Utilities.getQueryString(url, "subject");
				body = Utilities.getQueryString(url, "body");
				try {
					if (subject != null) subject = URLDecoder.decode(subject, "UTF-8");
				}catch (UnsupportedEncodingException uee){
					Log.w(TAG, "UEE " + uee.getMessage());
				}
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] recipients = new String[]{""};
				String[] ccs = new String[]{""};
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, "Email:"));
			}else{
				// Non-mail URLs are overridden only when the browser marker matched. Otherwise
				// false lets the WebView load the link itself.
				shouldOverRide = openedInBrowser;
			}
			return shouldOverRide;
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			progress.setVisibility(View.INVISIBLE);
			// The WebView starts INVISIBLE in onCreate and is first shown here, once a page has
			// fully loaded.
			webView.setVisibility(View.VISIBLE);
			final TextView txtTitulo = (TextView) findViewById(R.id.tituloWebView);
			// A title passed in the extras wins; without one, the page's own title is shown.
			txtTitulo.setText((Utilities.isNullorEmpty(titulo)) ? view.getTitle() : titulo);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// The URL is lowercased before the check, so only a lowercase tagOpenBrowser can
			// match.
			if (!Utilities.isNullorEmpty(tagOpenBrowser) &&
					url.toLowerCase(Utilities.LOCALE_MX).contains(tagOpenBrowser)){
				openBrowser(view);
			} else if (url != null && (url.startsWith("https://api.whatsapp.com/send") || url.startsWith("whatsapp://"))) {
					view.stopLoading();
					Intent whatsAppIntent = new Intent();
					whatsAppIntent.setAction(Intent.ACTION_SEND);
					String text = Utilities.getQueryString(url,"text");
					whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);
					whatsAppIntent.setType("text/plain");
					WebviewActivity.this.startActivity(whatsAppIntent);
			}
			super.onLoadResource(view, url);
		}
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			// WebResourceError.getDescription needs API 23, so on older versions nothing is logged
			// here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String msj = "onReceivedError() " + rerr.toString() + "" + " error: " + rerr.getDescription().toString() ;
				Log.e(TAG, msj + " Loading urlFallback: " + URL_FALLBACK);
			}

			super.onReceivedError(view, req, rerr);
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			String msj = "onReceivedError() " + "errorCode: " + errorCode + " description:" + description ;
			Log.e(TAG, msj);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			String message = "";
			switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
			}
			message += "\"SSL Certificate Error\"";

			Log.e(TAG, "onReceivedSslError() " + message );
			// Only logs the error; super handles it, which by default cancels the load.
			super.onReceivedSslError(view, handler, error);
		}
		/**
		 * Stops the load and finishes this activity, then opens the static starting URL (with its
		 * appended parameters), not the resource that matched. EXTRA_APPLICATION_ID lets the
		 * browser reuse the window tied to this app.
		 */
		private void openBrowser(WebView view){
			view.stopLoading();
			final String packageName = getApplicationContext().getPackageName();
			WebviewActivity.this.finish();
			WebviewActivity.this.startActivity(
					new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse(WebviewActivity.url))
							.putExtra(Browser.EXTRA_APPLICATION_ID, packageName));
		}
	}

	/**
	 * Permite determinar el tipo de capa que utilizara el WebView
	 * @param url  URL de destino del WebView
	 * @return	   {@link View#LAYER_TYPE_NONE} |
	 * 				{@link View#LAYER_TYPE_SOFTWARE} |
	 * 	            {@link View#LAYER_TYPE_HARDWARE} tipo de capa
	 * 				para utilizar en el WebView
	 */
	private int getLayerType(String url) {
		// Reads the "layertype" query parameter. For example "p.html?layertype=sw" gives
		// LAYER_TYPE_SOFTWARE, "hw" gives hardware, and any other value or a missing parameter
		// gives LAYER_TYPE_NONE.
		String qsp = Utilities.getQueryString(url, QS_LAYER_TYPE);
		final int layerType;
		if (qsp != null) {
			switch (qsp) {
				case LAYER_TYPE_NONE:
					layerType = View.LAYER_TYPE_NONE;
					break;
				case LAYER_TYPE_SOFTWARE:
					layerType = View.LAYER_TYPE_SOFTWARE;
					break;
				case LAYER_TYPE_HARDWARE:
					layerType = View.LAYER_TYPE_HARDWARE;
					break;
				default:
					layerType = View.LAYER_TYPE_NONE;
					break;
			}
		} else {
			// Conserva el tipo de capa como estaba antes de implementar QueryStringParam
			layerType = View.LAYER_TYPE_NONE;
		}
		return layerType;
	}

	/**
	 * Plain launcher that resets expType to 0 and passes the concat flag but no title, so onTitle
	 * falls back to the page title. Offline shows a toast and starts nothing.
	 */
	public static void openWeb(final String url,final Context context,final boolean concatParams, final boolean libre){
		expType = 0;
		if(Connectivity.isOnline(context)){
			if (url.contains(KEY_OPEN_EXTERNAL) || url.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context,url);
			}else {
				context.startActivity(
						new Intent(context,WebviewActivity.class)
								.putExtra(WebviewActivity.KEY_URL,url)
								.putExtra(WebviewActivity.KEY_CONCAT_PARAMS,concatParams)
								.putExtra(WebviewActivity.KEY_LIBRE,libre)
				);
			}
		}else{
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}
	/**
	 * Same as the other openWeb but passes a title and no concat flag, so onCreate falls back to
	 * concatenating parameters.
	 */
	public static void openWeb(final String urlIn, final Context context, final String titulo, final boolean libre){
		expType = 0;
		if(Connectivity.isOnline(context)){
			if (urlIn.contains(KEY_OPEN_EXTERNAL) || urlIn.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context,urlIn);
			}else {
				context.startActivity(
						new Intent(context, WebviewActivity.class)
								.putExtra(WebviewActivity.KEY_URL, urlIn)
								.putExtra(WebviewActivity.KEY_LIBRE, libre)
								.putExtra(WebviewActivity.KEY_TITULO, titulo)
				);
			}
		}else{
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}

	/**
	 * Content-experience launcher that sets expType 1. tagWebview becomes tagOpenBrowser; if it is
	 * null, Bundle.getString with a default yields the "#browseoutapp" marker.
	 */
	public static void openExpContentWeb(final String urlIn, final Context context, final String titulo,
									final boolean mShouldOpen, final String tagWebview, final String mExpContentId){
		expType = 1;
		if(Connectivity.isOnline(context)){
			if (urlIn.contains(KEY_OPEN_EXTERNAL) || urlIn.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context,urlIn);
			}else {
				context.startActivity(
						new Intent(context, WebviewActivity.class)
								.putExtra(WebviewActivity.KEY_URL, urlIn)
								.putExtra("expShouldOpen" , mShouldOpen)
								.putExtra(WebviewActivity.KEY_TITULO, titulo)
								.putExtra(WebviewActivity.KEY_OPENBROWSER, tagWebview)
								.putExtra("expContentId", mExpContentId)
								.putExtra("expKey", expType)

				);
			}
		}else{
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}

	/**
	 * Module-experience launcher that sets expType 3 and builds the intent step by step. The
	 * external-marker, online and offline branches match the other launchers.
	 */
	public static void openExpModuleWeb(final String urlIn, final Context context, final String titulo,
										 final String contentId, final boolean openByDef){
		expType = 3;
		if(Connectivity.isOnline(context)){
			if (urlIn.contains(KEY_OPEN_EXTERNAL) || urlIn.contains(KEY_OPEN_EXTERNAL_ENC)){
				openExternal(context,urlIn);
			}else {
				Intent i = new Intent(context, WebviewActivity.class);
				i.putExtra(WebviewActivity.KEY_URL, urlIn);
				i.putExtra(WebviewActivity.KEY_TITULO, titulo);
				i.putExtra("expContentId", contentId);
				i.putExtra("expOpenByDef", openByDef);
				i.putExtra("expKey", expType);
				context.startActivity(i);
			}
		}else{
			Utilities.showCustomToast(context.getString(R.string.no_connection), Toast.LENGTH_SHORT, 1, context);
		}
	}

	private static void openExternal(Context context,String urlIn){
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlIn));
		context.startActivity(openBrowser);
	}



	/**
	 * Shared dispatcher for toolbar buttons, popup list items and options menu items. Each
	 * navigation action closes the popup list if it has been created.
	 */
	private void execute(int accion){
		switch (accion){
			case BACK:
				if (webView.canGoBack())
					webView.goBack();
				if (menuWidget != null) menuWidget.dismiss();
				break;
			case FORWARD:
				if (webView.canGoForward())
					webView.goForward();
				if (menuWidget != null) menuWidget.dismiss();
				break;
			case RELOAD:
				webView.reload();
				if (menuWidget != null) menuWidget.dismiss();
				break;
			case SHOW_BROWSER:
				// With history, the current page opens in the browser unless it is null or the
				// offline fallback page, in which case the starting URL is used. Without history,
				// the starting URL opens directly.
				if (webView.canGoBack()) {
					String urlPage = webView.getUrl();
					if (urlPage == null || urlPage.equalsIgnoreCase(URL_FALLBACK)) {
						urlPage = WebviewActivity.url;
					}
					if (!Utilities.isNullorEmpty(urlPage)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPage)));
					}
				} else if (!Utilities.isNullorEmpty(WebviewActivity.url)){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebviewActivity.url)));
				}

				if (menuWidget != null) menuWidget.dismiss();
				break;
			case OPEN_LIST:
				openList();
				break;
			case CLOSE:
				finish();
				break;
		}
	}

	/**
	 * Builds a new popup each time and stores it in menuWidget so execute can dismiss it. A list
	 * position equals its action code.
	 */
	private void openList(){
		menuWidget = new MenuWidget(this,OPCIONES_MENU);
		ListView lista = menuWidget.getLista();
		lista.requestFocus(0);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				execute(pos);
			}
		});
		menuWidget.show(findViewById(R.id.container));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes this screen only when the returned code is even and Cierre reports state 2; the
		// CierreApp alert is closed in both branches.
		if (resultCode % 2 ==  0 && Cierre.getEstadoApp() == 2){
			CierreApp.closeAlertDialog();
			finish();
		}else{
			CierreApp.closeAlertDialog();
		}
		super.onActivityResult(requestCode,resultCode,data);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean TAGConcatParams = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			WebviewActivity.url = extras.getString(WebviewActivity.KEY_URL);
			titulo = extras.getString(WebviewActivity.KEY_TITULO);
			mIsLibre = extras.getBoolean(WebviewActivity.KEY_LIBRE);
			// Without this extra the default marker applies. If extras is null, tagOpenBrowser
			// stays null and the marker checks in CustomWebClient are skipped.
			tagOpenBrowser = extras.getString(WebviewActivity.KEY_OPENBROWSER,KEY_OPEN_EXTERNAL_ENC);
			// Only matters when the URL already had a query; otherwise the parameters are already
			// in url below. For example "a.html?y=2" with "?x=1" loads "a.html?y=2&x=1" when true
			// and "a.html?y=2" when false.
			TAGConcatParams = extras.getBoolean(WebviewActivity.KEY_CONCAT_PARAMS,true);
		}
		setContentView(R.layout.custom_webview);

		String mParams = CierreApp.getWebViewParams(this, true);
		String tmpUrl = (WebviewActivity.url == null) ? "" : WebviewActivity.url; // para evitar url nula
		WebviewActivity.url = tmpUrl;
		// When the url already has a query, only the "?" in mParams is turned into "&" and nothing
		// is appended here. Without a query, mParams is appended now and loadUrl appends nothing
		// more. For example "a.html" + "?x=1" loads "a.html?x=1".
		if (WebviewActivity.url.contains("?")){
			mParams = mParams.replace("?","&");
		}else{
			WebviewActivity.url += mParams;
			mParams = "";
		}
		Log.i(TAG ,"url: " +WebviewActivity.url);

		progress = (ProgressBar) findViewById(R.id.spinnerWebView);

		webView = (WebView) findViewById(R.id.webViewCustom);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CustomWebClient());
		webView.setVisibility(View.INVISIBLE);

		WebSettings webSettings = webView.getSettings();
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
		webSettings.setTextZoom(100);
		// Uses the URL after any parameters were appended, so a layertype value in those
		// parameters also counts.
		webView.setLayerType(getLayerType(WebviewActivity.url), null);
		webView.loadUrl(WebviewActivity.url + ((TAGConcatParams) ? mParams : "") );

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the clicked view's tag into an action code; a non-numeric tag would
				// make Integer.valueOf throw.
				WebviewActivity.this.execute(Integer.valueOf(String.valueOf(v.getTag())));
			}
		};

		for (int bton : CONTROLS)
			findViewById(bton).setOnClickListener(onClickListener);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < OPCIONES_MENU.length;  i++) {
			// Item id and group equal the index, so onOptionsItemSelected can pass getItemId
			// straight to execute.
			menu.add(i, i, Menu.NONE, OPCIONES_MENU[i]);
			menu.getItem(i).setIcon(ContextCompat.getDrawable(this,ICONOS_MENU[i]));
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		execute(item.getItemId());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back walks the WebView history first and leaves the screen only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()){
				webView.goBack();
				result = true;
			}else{
				finish();
				result = super.onKeyDown(keyCode,event);
			}
		}else{
			result = super.onKeyDown(keyCode,event);
		}
		return result;
	}
	@Override
	public void finish() {
		// Every close, whether by key, menu or Cierre, reports result 3 and clears the WebView
		// cache, form data and history before finishing.
		setResult(3, new Intent());

		// limpiar poor cache WebView
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		super.finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { return true;}

	@Override
	public CloseBehavior getCloseBehavior() {
		// Uses the static expType set by the launcher: 3 builds a module-experience close, 1 a
		// content-experience close that also notifies by TAG, and anything else builds type 2 when
		// the page is free (libre) and type 1 otherwise.
		switch (expType) {
			case 3:
				return CloseBehavior.build(1)
						.moduleExperience(mExpContentId, mExpOpenByDef || mIsLibre);
			case 1:
				return CloseBehavior.build(1)
						.contentExperience(mShouldOpen, String.valueOf(ARTICULO_WEB), String.valueOf(mExpContentId), null)
						.notifyActivity(TAG, String.valueOf(mExpContentId));
			default:
				return CloseBehavior.build(mIsLibre ? 2 : 1);
		}
	}
}
