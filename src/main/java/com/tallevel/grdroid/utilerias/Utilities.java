/*
 * Gathers static helpers used across the app: string and number parsing, date reformatting in the
 * Mexican Spanish locale, URL building and query lookup, file copying, toasts, and image loading
 * through Picasso with an on-disk JPEG cache. Image loading runs from a public loadImage overload
 * into the private one. That method names a cache file from the URL's MD5, tag-driven suffixes and
 * the requested size. It shows the file when it exists; otherwise it fetches the URL built by
 * getTransformedURL and writes the result back on a background thread. The static fields
 * smallSize, bigSize and transformerUrl are filled on first use and kept for the life of the
 * process, so later changes to screen size or the stored transformer URL are not picked up.
 */
package com.tallevel.grdroid.utilerias;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.R;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.imagenes.CropCircleTransformation;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated from outside; most
 * members are static.
 */
public final class Utilities {

	@SuppressWarnings("unused")
	private static final String TAG = "Utilities";

	public static final String UTF_8 = "UTF-8";
    public static final String BASE64 = "base64";
    public static final String MIME_HTML = "text/html";
    public static final String USERAGENT_REFORMA = "greforma/iphonenoticias";

    public static final int ONE_SECOND = 1;
    public static final int WAIT_DEFAULT = 500; //0.5s
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    /**
     * Positions for showCustomToast, whose switch matches the literal values 0, 1 and 2; any other
     * value falls through to the bottom case.
     */
    public static final int TOAST_TOP = 0;
    public static final int TOAST_CENTER = 1;
    public static final int TOAST_BOTTOM = 2;

    /**
     * Chooses which cached screen-derived width getTransformedURL sends: SMALL is half the shorter
     * screen side, BIG is the longer side.
     */
    public enum SIZE {SMALL,BIG;}

	private static final String  STR_ZERO = "0";
	private static final String EMPTY = "";

    /**
     * Null means not yet computed; getSmall and getBig fill these once and reuse them.
     */
    private static Integer smallSize = null;
	private static Integer bigSize = null;
	/**
	 * Read from GRPreferences on the first getTransformedURL call and reused afterwards; an empty
	 * stored value is cached too, and then images load from their own URL.
	 */
	private static String transformerUrl = null;

    // Locale de espanol de Mexico para formateo de fechas y cadenas.
    public final static Locale LOCALE_MX = new Locale("es", "MX");
	
	private Utilities() {}

	/**
	 * Convierte la primera letra de la cadena en mayusculas.
	 * @param str cadena a manipular
	 * @return cadena resultante
	 */
	public static final String asUpperCaseFirstChar(final String str) {
		// Null, empty and blank strings come back unchanged; otherwise only the first char is
		// uppercased, e.g. "méxico" becomes "México" and "a" becomes "A".
		return isNullorEmpty(str) ? str : 
					new StringBuilder().append( Character.toUpperCase( str.charAt(0) ) ).append(
							str.length() > 1 ? str.substring(1) : EMPTY ).toString();
	}

	public static void loadImage(ImageView imageView, String imgUrl, String tipo, int mWidth, int mHeight, boolean isFitCenterCrop){
        // Both public overloads default the cache directory to external storage; this one passes
        // false for circle crop, though the view's tag can still request it.
        loadImage(imageView,imgUrl, AppStorage.getExternalStoragePath(imageView.getContext()), tipo, mWidth, mHeight, isFitCenterCrop,false);
    }
	public static void loadImage(ImageView imageView, String imgUrl, String tipo, int mWidth, int mHeight, boolean isFitCenterCrop, boolean isCropCircle){
		loadImage(imageView,imgUrl, AppStorage.getExternalStoragePath(imageView.getContext()), tipo, mWidth, mHeight, isFitCenterCrop,isCropCircle);
	}

	/**
	 * Each rendered image is cached as a file whose name encodes URL hash, tag variants and size,
	 * so one URL requested at two sizes gives two files.
	 */
	private static void loadImage(ImageView imageView, String imgUrl, final String path, String tipo,
								 int mWidth, int mHeight, boolean isFitCenterCrop, boolean isCropCircle){
		final Target target;

		// Returns after logging for a null view or blank URL; the view keeps whatever image it
		// already had.
		if(imageView == null || isNullorEmpty(imgUrl)) {
			Log.e(TAG, "loadImage() imageview null or empty url img");
			return;
		}
		String capa = "";
		if (imageView.getTag() != null)
			capa = imageView.getTag().toString();
		// The view's plain tag string selects variants: "circleImage" forces a circle crop, and
		// "blur" adds client blur only when isNotLollipop is true.
		boolean isTagCuadroCircular = !isNullorEmpty(capa) && capa.contains("circleImage");
		boolean mIsBlur = !isNullorEmpty(capa) && capa.contains("blur") && isNotLollipop();

        // For hash h, a blur-and-circle tag and 300x200 this gives "h-b-c_300x200"; path is
        // prefixed with no separator added, so it must already end with one.
        String nombreImg = Utilities.md5(imgUrl) + (mIsBlur ? "-b" : "") + (isTagCuadroCircular ? "-c" : "") + "_"
		        + mWidth + "x" + mHeight;
		final String imgName = nombreImg;

		File file = new File(path +  imgName);
		// Cache hit: the stored file already holds the transformed bitmap from the earlier network
		// load, so blur is not reapplied, while the circle crop is applied again when requested;
		// no fade animation runs on this path.
		if (file.exists()){
			RequestCreator request = Picasso.get().load(file);
			if (isFitCenterCrop)
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (isTagCuadroCircular || isCropCircle)
                request.transform(new CropCircleTransformation());
			request.into(imageView);
		} else {
			// Cache miss: this Target receives the downloaded bitmap, shows it with the load_image
			// animation, then saves it to the cache file.
			target = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {  }

				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {
					Log.e(TAG, "loadImage() onBitmapFailed " + e.getMessage());
				}

				@Override
				public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if (isFitCenterCrop)
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					imageView.setImageBitmap(bitmap);
					imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.load_image));

					// Compression and file writing run off the main thread; JPEG at quality 60
					// drops any alpha channel and some detail compared with the shown bitmap.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							File file = new File(path + imgName);
							try {
								FileOutputStream ostream = new FileOutputStream(file);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
								byte[] byteArray = stream.toByteArray();
								stream.close();
								ostream.write(byteArray, 0, byteArray.length);
								ostream.flush();
								ostream.close();
							} catch (IOException ex) {
								Log.e(TAG, "IOE loading image " + ex.getMessage());
							}
						}
					});
					t.start();
				}
			};

			// tipo "3" adds a server-side blur parameter, separate from the tag-driven client
			// BlurTransformation below.
			String urlImage = getTransformedURL(imageView.getContext(), imgUrl, tipo, mWidth, mHeight);
			RequestCreator request = Picasso.get().load(urlImage);

			if (isTagCuadroCircular || isCropCircle)
			    request.transform(new CropCircleTransformation());
			if (mIsBlur)
				request.transform(new BlurTransformation(imageView.getContext()));

			request.into(target);

	        // Picasso holds Targets weakly, so storing the target under a keyed tag keeps it
	        // reachable until the callback runs; the keyed tag does not replace the plain tag read
	        // above.
	        imageView.setTag(R.id.targetPicasso, target);
		}
	}

	/**
	 * Accepts anything Double.parseDouble accepts, including "1e3", " 7 " with surrounding spaces,
	 * "NaN" and "Infinity"; null and non-numeric input return false.
	 */
	public static boolean isNumeric(final String str) {
		boolean value = false;
		if (str != null) {
			try {
				Double.parseDouble(str);
				value = true;
			} catch (NumberFormatException e) {
				Log.w(TAG,"NFException value: "+str);
			}
		}
		return value;
   }

	/**
	 * Aplica un md5 el url de imagen enviado.
	 * @param urlImg String que contiene el url de la imagen
	 * @return String md5 del url enviado
	 */
	public static String md5(String urlImg) {

		MessageDigest digest = null;
		String hash = "";
		
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset; a null argument throws inside the try,
			// so the method returns an empty string.
			digest.update(urlImg.getBytes());	 
		    
			byte[] messageDigest = digest.digest();
		    StringBuilder hexString = new StringBuilder();
			for (byte b : messageDigest) {
				// Each byte is masked to 0..255 and left-padded to two hex digits, e.g. 0x0A gives
				// "a" which becomes "0a", so a successful hash is 32 lowercase hex chars.
				String tmp = Integer.toHexString(0xFF & b);
				int length = tmp.length();
				while( length++ < 2 ) hexString.append(STR_ZERO);
			    hexString.append(tmp);
			}

			hash = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "md5() NoSuchAlgorithmException: " + e.getMessage() );
		} catch (Exception e) {
			Log.e(TAG, "md5() Exception: " + e.getMessage() );
		}
		
		return hash;
	}
	
	/**
	 * Returns the last 8 digits of the current epoch milliseconds, e.g. 1700000012345 gives
	 * "00012345"; values repeat within one millisecond and cycle every 10^8 ms, about 27.8 hours.
	 */
	public static String getRandom(){
		String millis = String.valueOf(System.currentTimeMillis());
		return millis.substring(millis.length()- 8, millis.length());
	}

	private static int getSmall(Context ctx){
		if (smallSize == null){
			// For reported dimensions 1080 and 1920 this stores 540; getBig would store 1920.
			smallSize =  Math.min(Screen.getWidth(ctx), Screen.getHeight(ctx)) / 2;
		}
		return smallSize;
	}
	private static int getBig(Context ctx){
		if (bigSize == null){
			bigSize = Math.max(Screen.getWidth(ctx), Screen.getHeight(ctx));
		}
		return bigSize;
	}
	
	/**
	 * The aspectRatio value is sent as maxheight and the size-derived value as maxwidth, e.g. base
	 * "b", image "i", BIG 1920, aspectRatio 0 and propiedad "&q=1" give
	 * "b?img=i&maxwidth=1920&q=1".
	 */
	public static String getTransformedURL(Context context, String url, String imgUrl, SIZE size, int aspectRatio, String propiedad) {
		int tamano = size == SIZE.BIG ? getBig(context) : getSmall(context);
		
		return getTransformedURL(context, url, imgUrl, tamano, aspectRatio, propiedad);
	}
	
	private static String getTransformedURL(Context context, String url, String imgUrl, int tamano, int aspectRatio, String propiedad) {
		StringBuilder mUrl = new StringBuilder();
		
		// A null base yields "", an empty base yields imgUrl as is; imgUrl is inserted without URL
		// encoding and propiedad is appended raw, so it must carry its own leading '&'.
		if(url != null) {
			mUrl.delete(0, mUrl.length());
			if( !TextUtils.isEmpty(url) ){
				mUrl.append(url);
				mUrl.append("?img=");
				mUrl.append(imgUrl);
				mUrl.append( (aspectRatio > 0 ) ? "&maxheight=" + aspectRatio : "");
				mUrl.append( ( tamano > 0 ) ? "&maxwidth=" + tamano : "" );
				if ( !TextUtils.isEmpty(propiedad) )
					mUrl.append( propiedad );
			} else 
				mUrl.append(imgUrl);
		}

		return mUrl.toString();
	}

	public static String getTransformedURL(Context context, String url, String tipo, int mWidth, int mHeight) {

		if(transformerUrl == null) {
			transformerUrl = GRPreferences.getTransformerUrl(context);
		}

		StringBuilder mUrl = new StringBuilder();
		mUrl.delete(0, mUrl.length());
			
		// When either the base or the image URL is blank, the image URL is returned as is, and a
		// null url becomes the text "null" through StringBuilder.append.
		if(isNullorEmpty(transformerUrl) || isNullorEmpty(url)) {
			mUrl.append(url);
        } else {
			mUrl.append(transformerUrl);
			mUrl.append("?img=");
			mUrl.append(url);
			// Example: base "t", url "u", width 300, height 0 and tipo "3" give
			// "t?img=u&maxwidth=300&blur=1"; zero or negative sizes are left out.
			mUrl.append( (mHeight > 0 ) ? "&maxheight=" + mHeight : "");
			mUrl.append( (mWidth > 0 ) ? "&maxwidth=" + mWidth : "" );
			if ("3".equalsIgnoreCase(tipo)) {
				mUrl.append( "&blur=1" );
			}
		}

		return mUrl.toString();
	}
	
	public static Spanned fromHtml(String html) {
		return fromHtml(html, null, null);
	}

	public static Spanned fromHtml(String html, Html.ImageGetter imgGetter, Html.TagHandler tagHandler) {
		Spanned result = null;
		
        // Null input returns null; from Android N, FROM_HTML_MODE_LEGACY keeps the same block
        // spacing as the older two-argument call.
        if(html != null) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imgGetter, tagHandler);
    		} else {
    		     result = Html.fromHtml(html, imgGetter, tagHandler);
    		}
        }
		
		return result;
	}
	
	/**
	 * Verifica si el evento es por enter o search
	 * @param mEvent evento KeyEvent
	 * @return boolean
	 */
	public static boolean detectEnterOrSearch(KeyEvent mEvent) {
		// Only key-down events count, so one press triggers once rather than again on key-up.
		return (mEvent != null) && ((mEvent.getAction() == KeyEvent.ACTION_DOWN) && ((mEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (mEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)));		
	}
	
	/**
	 * Copia el archivo origen al directorio destino
	 * @param origen ruta absoluta y el nombre del archivo
	 * @param destino ruta absoluta de donde se guarda el archivo
	 * @return boolean
	 */
	public static boolean copyFile(String origen, String destino) {
		// Only an exception sets false, so a missing source still returns true after the
		// destination directories are created; data is copied in 1444-byte chunks.
		boolean res = true;
		try {
			int read = 0;
			byte[] bFile = new byte[1444];
			
			// destino must contain a '/'; otherwise lastIndexOf gives -1, substring throws, and
			// the catch returns false.
			File directorioDestino = new File(destino.substring(0,destino.lastIndexOf("/")));
			directorioDestino.mkdirs();
			File archivoDestino = new File(directorioDestino, destino.substring(destino.lastIndexOf("/") + 1));
			
			File archivoOrigen = new File(origen);
			if(archivoOrigen.exists()){
				InputStream is = new FileInputStream(origen);			
				FileOutputStream fo = new FileOutputStream(archivoDestino);
			
				while((read = is.read(bFile)) != -1) {
					fo.write(bFile, 0, read);
				}
			
				is.close();
				fo.close();
			}			
		} catch ( Exception e ) {
			res = false;
			Log.w(TAG, "Ex copying file " + e.getMessage());
		}

		return res;
	}
	
	/**
	 * Valida si una cadena es nula o vacia
	 * @return boolean
	 */
	public static boolean isNullorEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  \t" returns true, because trim removes
		// every char up to the space character.
		return (str == null || str.trim().length() == 0 || str.trim().isEmpty());
	}

	/**
	 * Valida si una colección es nula o vacia
	 * @param lst
	 * @return boolean
	 */
	public static boolean isNullorEmptyList(List<?> lst) {
		return (lst == null || lst.isEmpty());
	}

	public static String dateFormatter(String datePattern, String dateTimePattern, String strDate) {
		return dateFormatter(datePattern, dateTimePattern, strDate, true);
	}

	public static String dateFormatter(String datePattern, String dateTimePattern, String strDate, boolean returnOriginalOnError) {
		// On any failure, including a null strDate or text that does not fit datePattern, the
		// original string or "" is returned, depending on returnOriginalOnError.
		String resp = strDate;

		if (isNullorEmpty(datePattern))
			datePattern = "yyyy-MM-dd hh:mm:ss";

		if (isNullorEmpty(dateTimePattern)) //Patron de fecha con locale especifico.
			dateTimePattern = "d 'de' MMMM 'del' yyyy"; // 1 de enero del 2016

		try {
			// parse reads from the start of strDate and ignores trailing text; both formatters use
			// LOCALE_MX, so month names come out in Spanish.
			SimpleDateFormat formater = new SimpleDateFormat(datePattern, LOCALE_MX);
			Date date = formater.parse(strDate);
			formater = new SimpleDateFormat(dateTimePattern, LOCALE_MX);
			resp = formater.format(date);
		} catch (Exception e) {
			Log.e(TAG, "formateDateFromstring(): " + e.getMessage());
			if (!returnOriginalOnError) {
				resp = "";
			}
		}

		return resp;
	}

	/**
	 * Valida si el modulo es de Acceso Libre
	 * @param ctx contexto
	 * @param esquemaModulo esquema del modulo
	 * @return boolean
     */
	public static boolean isModuloLibre(Context ctx, String esquemaModulo) {
		// The schema is recovered through Cierre before CierreApp.getEsquema is read for the
		// containment test.
		Cierre.recuperarEsquema(ctx);
		return CierreApp.getEsquema().contains(esquemaModulo);
	}
	
	/**
	 * Pulls the leading digits out of text, skipping a single non-digit between digits and
	 * dropping any sign; a null value throws.
	 */
	public static int parseToInt(String value){
		int result;
		boolean stop = false;
		char[] charValue = value.toCharArray();
		char[] valueResult = new char[value.length()];
		
		int i = 0;	
		int j = 0;
		// Caracteres no numericos consecutivos desde el ultimo digito
		int noDigitCount = 0;
		boolean isDigit = false;
		// Trace "$1,234.56": '$' is skipped, '1' kept, the single ',' skipped, "234" kept, and '.'
		// stops the loop, giving 1234; two non-digits in a row after a digit also stop it.
		while( i < value.length() && stop == false ){
			
			if( charValue[i] > '/' && charValue[i] < ':' ){
				valueResult[j] = charValue[i];
				j++;
				noDigitCount = 0;
				isDigit = true;
				i++;
			}else if (charValue[i] == '.' || noDigitCount >= 1 && isDigit){
				stop = true;
			}else{
				noDigitCount++;
				i++;
			}
		}
		
		// The unfilled tail of valueResult holds code-0 chars, which parseDouble trims as
		// whitespace; with no digits at all the text trims to empty and NumberFormatException
		// propagates, and values beyond int range are clamped by the cast.
		result = (int) Double.parseDouble(String.valueOf(valueResult));
		
		return result;
	}
	
	public static boolean isPackageInstalled(String packagename, Context context) {
		boolean res = true;
		
		try{
			// Only NameNotFoundException yields false; the GET_ACTIVITIES flag is used for the
			// lookup, and the returned info is discarded.
			context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		}catch(PackageManager.NameNotFoundException e){
			Log.i(TAG, "NNFE validating package " + e.getMessage());
			res = false;
		}
		
		return res;
		
	}
	
	public static boolean checkPermission(Context context, String permission) {
		// checkCallingOrSelfPermission passes if either this app or the caller of a current IPC
		// holds the permission.
		int res = context.checkCallingOrSelfPermission(permission);
		boolean pass = res == PackageManager.PERMISSION_GRANTED;
		
		return pass;
	}
	
	public static int coarseInt(String str, int defaultValue) {
		int value = defaultValue;
		
		if(str != null) {
			try {
				// Integer.parseInt does not trim, so " 5" falls back to defaultValue, unlike
				// coarseDouble, where surrounding spaces are accepted.
				value = Integer.parseInt(str);
			} catch(NumberFormatException ex) {
				Log.i(TAG, "NFE coarsing int");
			}
		}
		
		return value;
	}

	public static long coarseLong(String str, long defaultValue) {
		long value = defaultValue;

		if(str != null) {
			try {
				// Out-of-range text such as "9223372036854775808" also falls back to defaultValue.
				value = Long.parseLong(str);
			} catch(NumberFormatException ex) {
				Log.i(TAG, "NFE coarsing int");
			}
		}

		return value;
	}

	public static double coarseDouble(String str, double defaultValue) {
		double value = defaultValue;

		if(str != null) {
			try {
				value = Double.parseDouble(str);
			} catch(NumberFormatException ex) {
				Log.i(TAG, "NFE coarsing double");
			}
		}

		return value;
	}
	
	public static String addUrlParams(Context ctx, String url) {

		String params = CierreApp.getWebViewParams(ctx,true);

		// When url already has a query, every '?' in params becomes '&', e.g. "a?x=1" with "?p=2"
		// gives "a?x=1&p=2"; a null url throws.
		if(url.contains("?")) {
			params = params.replace("?", "&");
		}

		url += params;

		return url;
	}

	/*
	Elimina etiquetas html de enlaces e imagenes de la cadena recibida
	 */
	public static String removeHTML(String tag) {
		String resp = "";
		if(tag != null) {
			// Removes anchor open and close tags and img tags in lower or all-caps form but keeps
			// link text; matching is non-greedy to the first '>', any tag name starting with 'a'
			// also matches, and tags spanning lines stay.
			resp = tag.replaceAll("\\<a.*?>", "")
					.replaceAll("\\</a.*?>", "")
					.replaceAll("\\<img.*?>", "")
					.replaceAll("\\<IMG.*?>", "");
		}
		return resp;
	}

	/*
	Obtiene la altura en pixeles de la notification bar del
	activity que lo invoca.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int statusHeight = 0;

		if (Build.VERSION.SDK_INT > 12 && activity != null) {
			Rect rectangle = new Rect();
			Window window = activity.getWindow();
			// The top of the window's visible frame is taken as the status bar height; SDK 12 and
			// below or a null activity give 0.
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusHeight = rectangle.top;
		}

		return statusHeight;
	}

	public static String getQueryString(String url, String queryString) {

		String result = "";

		if (isNullorEmpty(url)) {
			return result;
		}

		try {
			String decodedUrlString = url;
			// The whole URL is decoded first, so encoded '&' or '=' inside values act as
			// separators; malformed escapes throw and return null.
			decodedUrlString = URLDecoder.decode(url, "UTF-8");

			// The prefix makes Uri.parse see a hierarchical URI, e.g. "site.com/a?id=5" with "id"
			// gives "5"; an absent parameter gives null rather than "".
			if (!decodedUrlString.contains("https://")) {
				decodedUrlString = "https://" + decodedUrlString;
			}

			Uri decodedUri = Uri.parse(decodedUrlString);
			result = decodedUri.getQueryParameter(queryString);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getQueryString() " + e.getMessage());
		} catch(Exception e) {
			Log.e(TAG, "getQueryString() " + e.getMessage());
		}

		return result;
	}

	public static String removeAccents(String str){
        // Only lowercase accented vowels and ñ are replaced; uppercase forms stay, and '#' and
        // spaces are removed, so "Año nuevo" gives "Anonuevo"; null gives "".
        return str != null ? str.replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u")
                .replace("ñ","n")
                .replace("#", EMPTY)
                .replace(" ", EMPTY) : EMPTY;
    }

    public static void showCustomToast(String msg, int lenght, int position, Context ctx){
	    try{
            if (!isNullorEmpty(msg)) {
                // From API 30 a plain Toast is shown and position is ignored, since custom toast
                // views are not shown for background toasts there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11
                    Toast.makeText(ctx, msg, lenght).show();
                } else {
                    TextView txtMsg;
                    View customLayout = LayoutInflater.from(ctx).inflate(R.layout.lyt_custom_toast, null);
                    txtMsg = customLayout.findViewById(R.id.textToShow);
                    txtMsg.setText(msg);
                    // The toast is built with the application context; a blank msg shows nothing,
                    // and failures are logged rather than thrown.
                    Toast toastCustom = new Toast(ctx.getApplicationContext());
                    switch (position) {
                        case 0:
                            toastCustom.setGravity(Gravity.TOP, 0, 0);
                            break;
                        case 1:
                            toastCustom.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            break;

                        case 2:
                        default:
                            toastCustom.setGravity(Gravity.BOTTOM, 0, 0);
                            break;
                    }
                    toastCustom.setDuration(lenght);
                    toastCustom.setView(customLayout);
                    toastCustom.show();
                }
            }
        } catch (IllegalStateException e) {
		    Log.e(TAG,"ise showCustomToast(), " + e.getMessage());
        } catch (Exception e){
            Log.e(TAG,"e showCustomToast(), " + e.getMessage());
        }
    }

    /**
     * Método para obtener la primera letra en mayuscula en cada una de las palabras de una cadena
     * @param str
     * @return str formateada
     */
    public static String capitalize(String str) {
        String[] arrTempStr;
        StringBuilder result = new StringBuilder();

        if (str != null) {
            str = str.trim();
        } else {
            str = "";
        }

        // Splits on single spaces, so internal runs of spaces survive as empty words; one-char
        // words keep their case, e.g. " hola MUNDO a " gives "Hola Mundo a".
        arrTempStr = str.split(" ");
        for (String tempStr : arrTempStr) {
            if (tempStr.length() > 1) {
                tempStr = tempStr.substring(0, 1).toUpperCase(LOCALE_MX) +
                        tempStr.substring(1).toLowerCase(LOCALE_MX);
            }

            result.append(tempStr).append(" ");
        }

        return result.toString().trim();
    }

    public static boolean isActivityAlive(Activity activity){
        // Activity.isDestroyed is available only from API 17.
        return (activity != null && !activity.isFinishing() && !activity.isDestroyed());
    }

    public void savePurchasePreferences(Context ctx, String bodyPost){
        SharedPreferences preferences =
                ctx.getSharedPreferences("SWG_PURCHASE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bodyPost", bodyPost);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    public String getPurchasetoPreferences(Context ctx){
        SharedPreferences preferences = ctx.getSharedPreferences("SWG_PURCHASE",
                Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved.
        return preferences.getString("bodyPost","");
    }

    public static String encodeUTF8(String str) {
        try {
            // URLEncoder uses form encoding, so spaces become '+' rather than "%20"; a null str
            // throws, and that exception is not caught here.
            str = URLEncoder.encode(str, UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"encode()" + e.getMessage());
        }

        return str;
    }

    public static boolean isNotLollipop(){
        boolean bandera = false;
        // Returns true only above LOLLIPOP_MR1 (API 22), so API 23 and up; loadImage uses this to
        // gate client blur, and every call logs.
        if (Build.VERSION_CODES.LOLLIPOP_MR1 >= android.os.Build.VERSION.SDK_INT){
            bandera = false;
            Log.e(TAG,"isLollipop() NO hace uso de BlurTransformation");
        } else {
            bandera = true;
            Log.i(TAG,"isLollipop() hace uso de BlurTransformation");
        }
        return bandera;
    }

    public static String getReffpUser(Context ctx){
        String reffp = "";
        try {
            // The upper-cased value is split on '+' and the third field kept, e.g. "a+b+c" gives
            // "C"; fewer fields or a null in the chain is caught and yields "".
            String usuarioInfostats = Cierre.getCredentials(ctx).getUsuarioInfostats().toUpperCase();
            if ( usuarioInfostats != null && usuarioInfostats.contains("+") )
                reffp = Cierre.getCredentials(ctx).getUsuarioInfostats().toUpperCase().split("\\+")[2];
        } catch (Exception e){
            Log.e(TAG, "CXense no se pudo obtener usuario, getReffpUser() " + e.getMessage());
        }
        return reffp;
    }

    public static boolean timeElapsed(Context ctx, String keyPref, int timeInSeconds){
        boolean result = false;
        long timeSaved = GRPreferences.getLongValue(ctx,keyPref);
        // Example: saved 10000, now 15500 and timeInSeconds 5 give 5.5 s, so it stores 15500 and
        // returns true; calls inside the window return false and keep the old timestamp.
        double diff = System.currentTimeMillis() - timeSaved;
        if ((diff/1000) > timeInSeconds){
            GRPreferences.setLongValue(ctx, keyPref, System.currentTimeMillis());
            result = true;
        }
        return result;
    }

    public static String getAdsConfTodosByProfile(Context ctx){
        // Settings are keyed by the subscriber profile from the stored credentials; the getters
        // read the preference twice, once for the log and once for the result.
        String cveSuscriptor = Cierre.getCredentials(ctx).getPerfilSuscriptor();
        Log.i(TAG, "GRPreferences.getAdsConfTodosByProfile(ctx, perfilSuscriptor) "
                +GRPreferences.getConfig_ANUNCIOS_DESACTIVADOS(ctx, cveSuscriptor));
        return GRPreferences.getConfig_ANUNCIOS_DESACTIVADOS(ctx, cveSuscriptor);
    }

    public static String getAdsConfArranqueByProfile(Context ctx){
        String cveSuscriptor = Cierre.getCredentials(ctx).getPerfilSuscriptor();
        Log.i(TAG, "GRPreferences.getAdsConfArranqueByProfile(ctx, perfilSuscriptor) "
                + GRPreferences.getConfig_ANUNCIOS_ARRANQUE(ctx, cveSuscriptor));
        return GRPreferences.getConfig_ANUNCIOS_ARRANQUE(ctx, cveSuscriptor);
    }

    public static void setAdsConfTodosByProfile(Context ctx, String valor){
        // Writes under the current subscriber profile, so the matching getter sees the value only
        // while the same profile is stored.
        String cveSuscriptor = Cierre.getCredentials(ctx).getPerfilSuscriptor();
        Log.i(TAG, "GRPreferences.setAdsConfTodosByProfile(ctx, perfilSuscriptor : "
                +cveSuscriptor+" , value: " + valor +" ) ");
        GRPreferences.setConfig_ANUNCIOS_DESACTIVADOS(ctx, cveSuscriptor, valor);
    }

    public static void setAdsConfArranqueByProfile(Context ctx, String valor){
        String cveSuscriptor = Cierre.getCredentials(ctx).getPerfilSuscriptor();
        Log.i(TAG, "GRPreferences.setAdsConfArranqueByProfile(ctx, perfilSuscriptor : "
                +cveSuscriptor+" , value: " + valor +" ) ");
        GRPreferences.setConfig_ANUNCIOS_ARRANQUE(ctx, cveSuscriptor, valor);
    }

    public static String eliminaIdCuenta(String cveSuscriptor){

        try {
            // Keeps the text before the first '_', e.g. "ABC_123" gives "ABC" and "_123" gives "";
            // "_" alone splits to no parts, and a null input makes contains throw, so either is
            // caught and returned unchanged.
            if (cveSuscriptor.contains("_")){
                String[] arrCve = cveSuscriptor.split("_");
                cveSuscriptor = arrCve[0];
            }
        }catch (Exception e){
            Log.e(TAG, "eliminaIdCuenta() " + e.getMessage());
        }
        return cveSuscriptor;
    }
}
