/*
 * Static helpers for opening HTTP connections with form-encoded POST bodies, string and list
 * checks, file copying, installed-package lookup, screen height and density, tag lookup, building
 * ContentValues from key/value arguments, and draining a stream into bytes. On the HTTP path,
 * getConnection builds any body with buildParams and returns an open connection, which the caller
 * releases with disconnect. The only shared state is the cached screen density.
 */
package com.tallevel.grshare;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.xml.sax.ContentHandler;

public class Util {


    public static final String CONTENT_TYPE = "Content-type";

    public static final String ENCODING_BASE64 = "base64";
    public static final String USER_AGENT = "User-Agent";
    public static final String TAG = "Share-Util";

    private static final String REQUEST_METHOD_GET = "GET";
    private static final String REQUEST_METHOD_POST = "POST";

    /**
     * Default connect and read timeout, in milliseconds, used by the overloads that take no
     * timeout.
     */
    private static final int TIMEOUT_CONECTIONS = 6000;
    /**
     * Cached by getDensity. Zero means it has not been read yet.
     */
    private static double density;

    public static HttpURLConnection getConnection(String urlString, ContentValues params, String userAgent, String contentType) throws IOException{
        return getConnection(urlString, params, userAgent, contentType, TIMEOUT_CONECTIONS);
    }


    /**
     * Obtiene la conexion a partir del request indicado.
     * Si no existen parámetros, entonces es un request GET, de lo contrario es POST
     *
     * @param urlString url a conectar
     * @param params parametros del POST o null
     * @param userAgent user agent o null
     * @param contentType tipo de contenido o null
     * @param timeout tiempo de espera de conexion y lectura en ms
     * @return la conexion abierta
     * @throws IOException
     */
    public static HttpURLConnection getConnection(String urlString, ContentValues params, String userAgent,  String contentType, int timeout) throws IOException {

        URL url;
        HttpURLConnection con;


        url = new URL(urlString);
        con = (HttpURLConnection) url.openConnection();
        // The same value limits both the connection attempt and each read.
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);

        if (userAgent != null)
            con.setRequestProperty("User-Agent", userAgent);

        if (!Util.isNullorEmpty(contentType))
            con.setRequestProperty(CONTENT_TYPE, contentType);



        con.setDoInput(true);

        boolean hasParams = params != null && params.size() > 0;
        // A null or empty params map gives a GET with no body. Any entry makes it a POST.
        con.setRequestMethod(hasParams ? REQUEST_METHOD_POST : REQUEST_METHOD_GET);

        if (hasParams) {

            String sParams = buildParams(params);
            // Bytes use the platform default charset; values of named keys are URL-encoded as UTF-8.
            byte[] postData = sParams.getBytes();
            int postDataLength = postData.length;

            con.setDoOutput(true);
            con.setRequestProperty("Content-Length", String.valueOf(postDataLength));
            // Fixed-length streaming sends exactly postDataLength bytes without buffering the
            // whole body, so the header and the bytes written below must agree.
            con.setFixedLengthStreamingMode(postDataLength);

            // The body is fully written and the stream closed before returning, so the caller only
            // reads the response from the returned connection.
            OutputStream os = con.getOutputStream();
            os.write(postData, 0, postData.length);
            os.flush();
            os.close();
        }

        return con;
    }

    public static HttpURLConnection getConnection(String urlString) throws MalformedURLException, IOException {
        return Util.getConnection(urlString, null, null, null);
    }


    private static String buildParams(ContentValues values) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> param : values.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");

            // Keys are appended without encoding. A blank key gets no "=", and its value is
            // appended unencoded. For example, {"q": "a b"} gives "q=a+b", while an empty key with
            // value "x=1" adds "x=1" as it is.
            result.append(param.getKey());

            boolean hasKey = !Util.isNullorEmpty(param.getKey());
            if (hasKey)
                result.append("=");

            // A null value becomes an empty string, so key k yields "k=".
            String value = param.getValue() != null ? param.getValue().toString() : "";
            result.append(hasKey ? URLEncoder.encode(value, "UTF-8") : value);
        }

        return result.toString();
    }

    public static void disconnect(URLConnection con) {

        // Only HTTP connections are disconnected. Any other URLConnection, or null, is ignored.
        if (con instanceof HttpURLConnection) {
            HttpURLConnection c = (HttpURLConnection) con;
            c.disconnect();
        }
    }

    public static boolean isNumeric(String str) {
        boolean result = false;
        try {
            if (str != null) {
                // Anything Double.parseDouble accepts counts as numeric, including "1e3", "NaN" or
                // a value with surrounding spaces. A null string returns false without logging.
                Double.parseDouble(str);
                result = true;
            }

        } catch (NumberFormatException nfe) {
            Log.w("Utils", "NFException value: " + str);
        }
        return result;
    }

    /**
     * Indica si un String es nulo o vacio
     *
     * @param str cadena
     * @return boolean
     */
    public static boolean isNullorEmpty(String str) {
        // trim() makes a string of only whitespace count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNullorEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }




    /********* Tools **********/

    public static boolean copyFile(String from, String to) {
        boolean result = true;
        try {
            File fromFile;
            File toFile;

            // The part before the last "/" is the target folder and is created if missing. A
            // target with no "/" makes substring throw, and the catch turns that into false.
            File f = new File(to.substring(0, to.lastIndexOf("/")));
            f.mkdirs();
            toFile = new File(f, to.substring(to.lastIndexOf("/") + 1));
            fromFile = new File(from);
            // A missing source file copies nothing and still returns true. Any exception while
            // copying returns false.
            if (fromFile.exists()) {
                InputStream in = new FileInputStream(from);
                OutputStream out = new FileOutputStream(toFile);

                byte[] buf = new byte[1444];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    public static boolean isPackageInstalled(Context ctx, String packagename)  {
    	try {
            // Success of the package lookup means installed. Not found gives false, and any other
            // runtime failure is logged and also gives false.
            ctx.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        catch (RuntimeException e){
    		Log.e(TAG, "RE " + e.getMessage());
    		return false;
    	}
    }

    public static int getHeight(Context ctx){

        int height;
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // From Android R the current window bounds are used. Older versions read the default
        // display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            height = manager.getCurrentWindowMetrics().getBounds().height();
        }else{
            Point size = new Point();
            manager.getDefaultDisplay().getSize(size);
            height = size.y;
        }

        return height;
    }
    
	@SuppressWarnings("deprecation")
	private static Display getDisplay(Context ctx) {

		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

    public static double getDensity(Context ctx) {
        // The density is read once per process from the first context passed, and later calls
        // return the cached value.
        if (density == 0)
        	density = ctx.getResources().getDisplayMetrics().density;
        return density;
    }

	public static void downloadXML(String fileName, Xml.Encoding encoding, ContentHandler parser, String userAgent, DownloadXML.DownloadListener listener) {
		// Every argument goes to a new DownloadXML, then start is called on it. This method
		// returns nothing.
		DownloadXML download = new DownloadXML(fileName, encoding, parser, userAgent, listener);
		download.start();
	}



	public static int findTag(final String[] tags, String value){
		// Matching ignores case and returns the first matching index. For example, {"a","B"} with
		// "b" gives 1. No match gives -1, and a null value throws.
		for(int i = 0; i < tags.length; i++)
			if(value.equalsIgnoreCase(tags[i]))
				return i;
		return -1;
	}

	public static ContentValues buildContentValues(String...values){
        ContentValues cv = new ContentValues();
        // Arguments are read as key, value pairs, and a trailing unpaired key is skipped. For
        // example, ("k1","v1","k2") yields only k1=v1. A repeated key keeps its last value.
        for(int i = 0, j = 1; j < values.length; i+=2, j+=2)
            cv.put(values[i], values[j]);
        return cv;
    }

	
	public static byte[] getStreamAsBytes(InputStream originalInputStream){
        byte[] result = new byte[] {};
        int count = 0;
        byte bufferBytes[] = new byte[1024];

        ByteArrayOutputStream bufferOS = new ByteArrayOutputStream();

        if(originalInputStream != null) {
            try {
                do {
                    // The first pass writes zero bytes because count starts at 0. Each later pass
                    // writes what the previous read returned, and the loop stops on the first read
                    // that yields no bytes.
                    bufferOS.write(bufferBytes, 0, count);
                } while ((count = originalInputStream.read(bufferBytes)) > 0);
                // If reading throws, result stays the empty array and the bytes already read are
                // dropped.
                result = bufferOS.toByteArray();
            }
            catch (Exception e) {
                Log.w(TAG, "Ex getting stream as bytes " + e.getMessage());
            }finally{
                try {
                    bufferOS.close();
                    // The input stream is closed here whether or not reading succeeded, so the
                    // caller must not use it afterwards.
                    originalInputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOE closing buffer " + e.getMessage());
                }
            }
        }

        return result;
    }
}
