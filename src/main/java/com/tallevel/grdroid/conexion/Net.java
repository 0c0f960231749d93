/*
 * Opens HTTP connections and downloads remote content as files, unzipped archives, XML fed to a
 * SAX handler, strings, bitmaps or JSON. Most download paths go through getConnection, which
 * applies the shared static timeout, sets the request headers and, when params are given, writes
 * them as a fixed-length body; disconnect releases each connection afterwards. The async download
 * methods only build a helper and call start(), while the Sync variants run on the calling thread
 * and report success as a boolean. Most failures are caught and logged, so callers usually see
 * false, null or an unfilled container instead of an exception.
 */
package com.tallevel.grdroid.conexion;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Xml;

import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.interfaces.DownloadPdfFileListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public final class Net {
	private final static String TAG = "Net";
	
	private static final String HANDLER = "\n by handler: ";
	private static final String POST = "POST";
	private static final String GET = "GET";
	/**
	 * Both suffixes are matched anywhere in the URL by downloadSyncXML, and ZIP also names the
	 * temporary archive written by downloadZip.
	 */
	private static final String ZIP = ".zip";
	private static final String GZIP = ".gz";
	private static final int    ONE_KB = 1024; 
	
	private static final int TIMEOUT_DEFAUT = 10000;
	/**
	 * Shared by all threads and read each time getConnection opens a connection, so a new value
	 * only affects connections opened after the change; the value is in milliseconds, used for
	 * both connect and read.
	 */
	private static int timeout = TIMEOUT_DEFAUT;
	
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String USER_AGENT = "User-Agent";
	public static final String CONTENT_LENGTH = "Content-Length";
	
	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String ENCODING_GZIP = "gzip";
	
	public static final String APPLICATION_JSON = "application/json";
	
	private Net() {
	}
	
	/**
	 * Header values must be Strings because of the cast below, and null values are skipped with a
	 * warning. When params is non-empty the body is written here, which also connects, so headers
	 * cannot be added afterwards and a later connect() call does nothing. With params null or
	 * empty nothing is sent and the caller chooses when to connect. No Content-Type is set here,
	 * so callers that need one pass it in headers.
	 */
	public static HttpURLConnection getConnection(String url, ContentValues params, ContentValues headers) throws IOException {
		HttpURLConnection conn = null;
		URL urlConexion = new URL(url);
			
		conn = (HttpURLConnection) urlConexion.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
			
		if(headers != null)
			for(Map.Entry<String, Object> header : headers.valueSet()){
				if(header.getValue() != null)
				  	conn.setRequestProperty(header.getKey(), (String) header.getValue());
				else
					Log.w(TAG, "Header: Ignoring key " + header.getKey() + " with null value" );
			}
		
		if(params != null && params.size() > 0){
			// getBytes() uses the platform default charset, and the length comes from the bytes,
			// not the characters: "a=ñ" is 3 characters but 4 bytes in UTF-8. Content-Length and
			// the fixed-length mode must both match this count.
			byte[] postDataBytes = buildParams(params).getBytes();
		
			// Turning on output makes HttpURLConnection send a POST instead of the default GET.
			conn.setDoOutput(true);
			conn.setRequestProperty(CONTENT_LENGTH, String.valueOf(postDataBytes.length));
			conn.setFixedLengthStreamingMode(postDataBytes.length);
			OutputStream os = conn.getOutputStream();
			os.write(postDataBytes, 0, postDataBytes.length);
			os.flush();
			os.close();
		}
		return conn;
	}
	
	/**
	 * Joins entries as key=value separated by '&', without URL-encoding. A null or empty key
	 * contributes only its value, and a null value becomes empty. For example {a:"1", b:null}
	 * gives "a=1&b=", with the order set by valueSet() iteration.
	 */
	private static String buildParams(ContentValues params) throws UnsupportedEncodingException {
		boolean flag = true;
		StringBuilder request = new StringBuilder();
		for(Map.Entry<String, Object> entry : params.valueSet()){
			// The flag makes '&' go only between entries, never before the first one.
			if(flag)
				flag = false;
			else 
				request.append("&");
			
			if(!Utilities.isNullorEmpty(entry.getKey())){
				request.append(entry.getKey());
				request.append("=");
			}
			
			request.append((entry.getValue() != null) ? entry.getValue() : "");
		}
		return request.toString();
	}
	
	/**
	 * Takes alternating key and value arguments. ("a","1","b") stops once i reaches 3, so it
	 * stores only a=1 and drops the unpaired trailing key. No arguments give an empty set.
	 */
	public static ContentValues buildContentValues(String... params) {
		ContentValues cv = new ContentValues();

		int j = 0;
		for(int i = 1; i < params.length; j+=2, i+=2)
			cv.put(params[j], params[i]);
		
		return cv;
	}
	
	/**
	 * Copies the response body into toFile in 1 KB chunks. Both streams are closed only when the
	 * copy completes, and the connection is disconnected in every case.
	 */
	public static void downloadFile(FileOutputStream toFile, String url) throws IOException {
		InputStream is;
		URLConnection con = null;
		try {
			
			byte[] buffer = new byte[ONE_KB];
			con = getConnection(url, null, null);
			is = con.getInputStream();
			
			for(int i = 0; (i = is.read(buffer)) >= 0;)
				toFile.write(buffer, 0, i);
			
			is.close();
			toFile.close();
		} finally {
			disconnect(con);
		}
	}

	/**
	 * Returns true only when a non-empty body was saved and fully extracted. A null or empty url
	 * or destDir returns false without any network access. The destination folder is cleared
	 * before the download, so a failed download leaves it empty.
	 */
	public static boolean downloadZip(Context context, String url, String destDir) {
		boolean res = false;
		try {
			if(!Utilities.isNullorEmpty(url) &&
					!Utilities.isNullorEmpty(destDir)){
					
				if(!AppStorage.deleteFilesinDirectory(context, destDir))
					Log.e(TAG, "Error deleting files in folder "+destDir+"!");
				
				final URLConnection con = getConnection(url, null, null);
				// The archive is saved under external storage, named by the MD5 of the URL plus
				// ".zip", and is later extracted to that storage path with destDir appended.
				String destZip = AppStorage.getExternalStoragePath(context)+
							Utilities.md5(url)+ZIP;

				// The storage folder must exist before FileOutputStream can create the archive
				// inside it.
				File directory = new File(AppStorage.getExternalStoragePath(context));
				directory.mkdirs();
				
				
				con.connect();
				InputStream in = con.getInputStream();

				// The whole archive is held in memory. If the read fails this is null, and reading
				// its length throws into the generic catch, so the method returns false.
				byte[] buffer = getStreamAsBytes(in);
				
				if( buffer.length > 0 ){
					OutputStream saveFile = new FileOutputStream(destZip, false);
					saveFile.write(buffer);
					saveFile.flush();
					saveFile.close();
					UnZipper zipper = new UnZipper(destZip, 
							AppStorage.getExternalStoragePath(context)+ destDir);
					if(zipper.unzip())
						res = true;
				}
				disconnect(con);
			} 
		} catch (IllegalStateException ise) {
			Log.e(TAG, "IllegalStateException: Message:"+ ise.getMessage() +
					" URL: "+ url);
		} catch (AssertionError ae){
			Log.e(TAG, "AssertionError: Message:"+ ae.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception downloadZip : "+ e.getMessage());
		}
		return res;
	}

	/**
	 * Asks for gzip and returns the connected connection when the response has no content type or
	 * one that mentions "image"; otherwise it returns null. A returned connection belongs to the
	 * caller, who reads it and must disconnect it.
	 */
	static URLConnection  getImageStream(String url) throws IOException {
		final URLConnection con = getConnection(url, null, buildContentValues(ACCEPT_ENCODING, ENCODING_GZIP));
		con.connect();
		String contentType = con.getContentType();
		if(TextUtils.isEmpty(contentType) || contentType.contains("image"))
			return con;
		return null;
	}
	
	/**
	 * Same check as getImageStream, but it accepts content types that mention "pdf" and sends no
	 * extra headers.
	 */
	static URLConnection getPdfFileStream(String url) throws IOException {
		final URLConnection con = getConnection(url, null, null);
		con.connect();
		String contentType = con.getContentType();
		if(TextUtils.isEmpty(contentType) || contentType.contains("pdf"))
			return con;
		return null;
	}
	
	/**
	 * The four overloads differ only in which of params, requestMethod and fromServer are passed
	 * as null.
	 */
	public static void downloadXML(String url, Xml.Encoding encoding, ContentHandler handler, ContentValues params, String requestMethod, String fromServer, DownloadListener listener) {
		new DownloadXML(url, encoding, handler, params, requestMethod, fromServer, listener).start();
	}

	public static void downloadXML(String url, Xml.Encoding encoding, ContentHandler handler, ContentValues params, String requestMethod, DownloadListener listener) {
		new DownloadXML(url, encoding, handler, params, requestMethod, null, listener).start();
	}
	
	public static void downloadXML(String url, Xml.Encoding encoding, ContentHandler handler, String fromServer, DownloadListener listener) {
		new DownloadXML(url, encoding, handler, null, null, fromServer, listener).start();
	}
	
	public static void downloadXML(String url, Xml.Encoding encoding, ContentHandler handler, DownloadListener listener) {
		new DownloadXML(url, encoding, handler, null, null, null, listener).start();
	}
	
	/**
	 * Returns true only when the parse completes. A null or empty url returns false without
	 * connecting. Errors are logged with the handler class, and the connection is always
	 * disconnected.
	 */
	public static boolean downloadSyncXML(String url, Xml.Encoding encoding, ContentHandler handler) {
		boolean seEjecuto = false;
		URLConnection connection = null;
		try {
			if(!Utilities.isNullorEmpty(url)){
				connection = getConnection(url, null, buildContentValues(ACCEPT_ENCODING, ENCODING_GZIP));
				connection.connect();
				InputStream input;
				// Decompresses with gzip when the server reports gzip content encoding or the URL
				// contains ".gz". That test comes first, so a URL with both ".gz" and ".zip" is
				// read as gzip.
				if(ENCODING_GZIP.equalsIgnoreCase(connection.getContentEncoding()) ||
									url.contains(GZIP))
					input = new GZIPInputStream(connection.getInputStream());
				else if(url.contains(ZIP)){
					input = new ZipInputStream(connection.getInputStream());
					((ZipInputStream)input).getNextEntry();
				} else
					input = connection.getInputStream();
					
				Xml.parse(input, encoding, handler);
				seEjecuto = true;
			}
		} catch (ArrayIndexOutOfBoundsException aiooe) {
			Log.e(TAG, "AIOOBE downloading on Sync "+ HANDLER + handler.getClass());
		} catch (AssertionError ae) {
			Log.e(TAG, "AE downloading on Sync "+ HANDLER + handler.getClass());
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "IAE downloading on Sync "+ HANDLER + handler.getClass());
		} catch (SAXException saxe) {
			Log.e(TAG, "SAXE downloading on Sync "+ HANDLER + handler.getClass());
		} catch (SocketTimeoutException ste) {
			Log.e(TAG, "STE downloading onSync "+ HANDLER + handler.getClass());
		} catch (IOException ioe) {
			Log.e(TAG, "IOE downloading on Sync "+ HANDLER + handler.getClass() + " Cause: " + ioe.getMessage());
		} catch (IllegalStateException isee) {
			Log.e( TAG, "ISE downloading onSync "+ HANDLER + handler.getClass());
		} finally {
			disconnect(connection);
		}
		
		return seEjecuto;
	}
	
	/**
	 * Same stream selection and result as the other overload, but it sends params, which makes the
	 * request a POST. requestMethod is sent as the User-Agent header value and does not set the
	 * HTTP verb; when it is null, that header is skipped.
	 */
	public static boolean downloadSyncXML(String url, Xml.Encoding encoding, ContentHandler handler, ContentValues params, String requestMethod) {
		boolean seEjecuto = false;
		URLConnection connection = null;
		
		try {
			if(!Utilities.isNullorEmpty(url)){
				connection = getConnection(url, params, buildContentValues(USER_AGENT, requestMethod, ACCEPT_ENCODING, ENCODING_GZIP));
				connection.connect();
				
				InputStream input;
				if(ENCODING_GZIP.equalsIgnoreCase(connection.getContentEncoding()) || 
								url.contains(GZIP))
					input = new GZIPInputStream(connection.getInputStream());
				else if(url.contains(ZIP)) {
					input = new ZipInputStream(connection.getInputStream());
					((ZipInputStream)input).getNextEntry();
				} else
					input = connection.getInputStream();

				Xml.parse(input, encoding, handler);
				seEjecuto = true;
			}
		} catch (ArrayIndexOutOfBoundsException aiooe) {
			Log.e(TAG, "AIOOBE downloading on Sync on handler  : "+ handler.getClass() +
					" Cause : " + aiooe.getMessage());
		} catch (AssertionError ae) {
			Log.e(TAG, "AE downloading on Sync on handler  : "+ handler.getClass() +
					" Cause : " + ae.getMessage());
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "IAE downloading on Sync on handler: "+ handler.getClass() +
					" Cause : " + iae.getMessage());
		} catch (SAXException saxe) {
			Log.e(TAG, "SAXE downloading on Sync by handler : "+ handler.getClass() +
					" Cause : " + saxe.getMessage());
		} catch (SocketTimeoutException ste) {
			Log.e(TAG, "STE downloading on Sync by handler = "+ handler.getClass() +
					" Cause : " + ste.getMessage());
		} catch (IOException ioe) {
			Log.e(TAG, "IOE downloading on Sync by handler " + handler.getClass() +
					" Cause : " + ioe.getMessage());
		} catch (IllegalStateException isee) {
			Log.e( TAG, "ISE downloading on Sync "+ HANDLER + handler.getClass() + 
					" Cause : " + isee.getMessage());
		} finally {
			disconnect(connection);
		}
		return seEjecuto;
	}
	
	public static void downloadImage(Context cnt, ByteArrayOutputStream buffer, String url, DownloadListener listener) {
		new DownloadImage(cnt, buffer, url, listener).start();
	}
	
	public static void downloadPdf(Context cnt, String url, DownloadPdfFileListener listener) {
		new DownloadPdf(cnt, url, listener).start();
	}
	
	/**
	 * Runs on a new thread and decodes the body with the platform default charset. The listener is
	 * called, with true, only after a successful read and only when both container and dListener
	 * are non-null. On failure it is never called, so callers get no failure callback.
	 */
	public static void downloadAsString(final String url, final StringBuilder container, final DownloadListener dListener) {
		new Thread() {
			@Override
			public void run() {
				URLConnection connection = null;
				try {
					connection = getConnection(url, null, null);
					byte[] stream = getStreamAsBytes(connection.getInputStream());

					if(stream != null && container != null && dListener != null) {
						container.append(new String(stream));
						dListener.onXMLReady(true);
					}

				} catch(Exception e) {
					Log.e(TAG, "Ex downloading as string "+ e.getMessage());
				} finally {
					disconnect(connection);
				}
			}
		}.start();
	}

	/**
	 * A null connection or a non-HTTP one does nothing, because instanceof is false for both.
	 */
	public static void disconnect(URLConnection connection) {
		if(connection instanceof HttpsURLConnection)
			((HttpsURLConnection)connection).disconnect();
		else if(connection instanceof HttpURLConnection)
			((HttpURLConnection)connection).disconnect();
	}

	/**
	 * Convierte un stream en un arreglo de bytes
	 * @param stream El stream a convertir
	 * @return Un byte[] con el valor de stream
	 */
	public static byte[] getStreamAsBytes(InputStream stream) {

		// A null stream gives an empty array. If a read fails partway, the bytes
		// collected so far are thrown away and null is returned. The stream is always
		// closed.
		byte[] buffer = new byte[ONE_KB], temp = new byte[0];
		ByteArrayOutputStream  bytes = new ByteArrayOutputStream();

		if(stream != null){
			try {
				// Reads until read() returns -1; a zero-length read just loops again.
				for(int i = 0; ( i = stream.read(buffer) ) >= 0; )
					bytes.write(buffer, 0, i);
				temp = bytes.toByteArray();
			} catch (Exception e) {
				Log.w(TAG, "Ex getting stream as bytes " + e.getMessage());
				temp = null;
			} finally {
				try {
					bytes.close();
					stream.close();
				} catch (IOException e) {
					Log.w(TAG, "IOE closing buffer " + e.getMessage());
				}
			}
		}
		return temp;
	}

	/**
	 * Establece el tiempo de espera de conexión y lectura para las conexiones nuevas
	 * @param timeout Tiempo de espera en milisegundos
	 */
	public static void setConectionsTiemout(int timeout) {
		Net.timeout = timeout;
	}

	/**
	 * Two async overloads: one takes a headers object, the other a parser.
	 */
	public static void downloadJSON(String url, JSONObject params, JSONObject headers, DownloadListener listener) {
		new DownloadJSON(url, params, headers, listener).start();
	}
	
	public static void downloadJSON(String url, JSONObject params, JSONParser parser, DownloadListener listener) {
		new DownloadJSON(url, params, parser, listener).start();
	}

	/**
	 * Runs download() on the calling thread with no listener and returns its result.
	 */
	public static boolean downloadSyncJSON(String url, JSONObject params, JSONObject response) {
		return new DownloadJSON(url, params, response, null).download();
	}

	public static boolean downloadSyncJSON(String url, JSONObject params, JSONParser parser) {
		return new DownloadJSON(url, params, parser, null).download();
	}
	
	/**
	 * Pairs arguments the same way as buildContentValues, and an unpaired trailing key is dropped.
	 * A JSONException stops the loop but keeps the pairs added before it.
	 */
	public static JSONObject buildJSONParams(String...params) {
		JSONObject json = new JSONObject();
		
		int j = 0;
		try {
			for(int i = 1; i < params.length; j+=2, i+=2){
				json.put(params[j], params[i]);
			}
		} catch (JSONException e) {
			Log.w(TAG, "JE parsing params "+ e.getMessage());
		}
		return json;
	}
	
	private static class FlushedInputStream extends FilterInputStream {
		private FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while(totalBytesSkipped < n){
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if(bytesSkipped == 0L) {
					  int b = read();
					  if(b < 0)
						break;  // we reached EOF
					  else
						bytesSkipped = 1; // we read one byte
				   }
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Blocks the caller and opens the URL directly, so neither the shared timeout nor any headers
	 * apply. Returns null for an empty url, an I/O error, or data that BitmapFactory cannot
	 * decode.
	 */
	public static Bitmap downloadBitmap(String url) {
		if(Utilities.isNullorEmpty(url)) return null;

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(
					new URL(url).openStream());
		} catch (IOException e) {
			Log.e(TAG, "Error descargando bitmap desde url :: "+ e.getMessage());
		}

		return bitmap;
	}
}
