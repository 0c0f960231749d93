/*
 * Base for HTTP downloads: a request is built through chained setters, fetched with
 * HttpURLConnection, and its body stream is handed to a subclass that turns it into entries of a
 * result map. sync runs on the calling thread, choosing POST when a body is set and GET otherwise,
 * and unwraps gzip or the first zip entry. It then posts the map to the main thread for the
 * listener. async only stores the listener and runs sync on a new thread. Listener, tag and
 * success flag are instance state, so each call overwrites what the previous one left.
 */
package com.tallevel.grdroid.net;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * T is the concrete subclass, so the chaining setters can return that subclass type through an
 * unchecked cast of this.
 */
public abstract class Downloader <T extends Downloader>{

	private static final String TAG = "Downloader";

	private static final String REQUEST_METHOD_GET = "GET";
	private static final String REQUEST_METHOD_POST = "POST";

	private static final int DEFAULT_TIMEOUT_MS = 10000;
	private static final String EMPTY = "";

	private static final String ENCODING_GZIP = "gzip";
	private static final String GZIP_EXTENSION = ".gz";
	private static final String ZIP_EXTENSION = ".zip";

	static final String H_CONTENT_TYPE = "Content-Type";
	static final String H_USER_AGENT = "User-Agent";
	static final String H_ACCEPT_ENCODING = "Accept-Encoding";
	static final String H_CONTENT_LENGTH = "Content-Length";
	static final String CONTENT_TYPE_APP_JSON = "application/json";

	public static final String KEY_TAG = "tag";
	public static final String KEY_ERROR = "error";

	private int mConnectTimeoutMs = DEFAULT_TIMEOUT_MS;
	private int mReadTimeoutMs = DEFAULT_TIMEOUT_MS;
	private String mStrBody;
	private Object mTag;

	/**
	 * Headers keep their insertion order and are applied one by one with setRequestProperty, so a
	 * later pair with the same key replaces an earlier one on the connection.
	 */
	private List<Pair<String, String>> mLstHeaders = new ArrayList<>();

	DownloadListener mDownloadListener;
	/**
	 * Result of the last request; notifyResult reads it when the posted callback runs.
	 */
	boolean success;

	Downloader() { }

	public T addHeader(String key, String value) {
		this.mLstHeaders.add(new Pair<>(key, value));
		return (T) this;
	}

	public T userAgent(String s) {
		return addHeader(H_USER_AGENT, s);
	}

	public T connectTimeout(int timeout) {
		this.mConnectTimeoutMs = timeout;
		return (T) this;
	}

	public T readTimeout(int timeout) {
		this.mReadTimeoutMs = timeout;
		return (T) this;
	}

	public T body(String body) {
		this.mStrBody = body;
		return (T) this;
	}

	/**
	 * Returns the result map, holding the tag when one is set plus whatever handleResult added; it
	 * is the same map posted to the listener, which is cleared after the listener returns.
	 */
	public Map<String, Object> sync(final String sUrl) {
		Map<String, Object> output = new HashMap<>();
		// With a null or empty URL no request is made and nothing is posted, so a listener set by
		// async is dropped without a call and an empty map is returned.
		if (!Utilities.isNullorEmpty(sUrl)) {
			HttpURLConnection connection = null;
			if (mTag != null) {
				output.put(KEY_TAG, mTag);
			}

			this.success = false;
			try {
				Log.d(TAG, "Request Url: " + sUrl);
				URL url = new URL(sUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(mConnectTimeoutMs);
				connection.setReadTimeout(mReadTimeoutMs);
				if (!mLstHeaders.isEmpty()) {
					for (Pair<String, String> p : mLstHeaders) {
						connection.setRequestProperty(p.first, p.second);
					}
				}

				// con cuerpo se envía por POST, sin él por GET
				boolean bStringBody = mStrBody != null && !EMPTY.equals(mStrBody);
				connection.setRequestMethod(bStringBody ? REQUEST_METHOD_POST : REQUEST_METHOD_GET);

				if (bStringBody) {
					Log.d(TAG, "Request Body: " + mStrBody);
					byte[] bytes = mStrBody.getBytes();
					connection.setDoOutput(true);
					// Content-Length and fixed-length streaming both use the byte count rather
					// than the character count, so a body with multibyte characters still matches
					// what is written.
					connection.setRequestProperty(H_CONTENT_LENGTH, String.valueOf(bytes.length));
					connection.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = new BufferedOutputStream(connection.getOutputStream());
					out.write(bytes);
					// The body is written and its stream closed before connect and before the
					// response is read.
					out.close();
				} else {
					connection.setDoInput(true);
				}

				connection.connect();
				InputStream in;
				// Gzip is chosen either from the Content-Encoding header, compared without case,
				// or from a URL ending in ".gz"; a URL merely containing ".zip" anywhere, such as
				// in a query, takes the zip branch.
				if (ENCODING_GZIP.equalsIgnoreCase(connection.getContentEncoding()) || sUrl.endsWith(GZIP_EXTENSION)) {
					in = new GZIPInputStream(connection.getInputStream());
				} else if (sUrl.contains(ZIP_EXTENSION)) {
					// se lee solo la primera entrada del zip
					ZipInputStream zipStream = new ZipInputStream(connection.getInputStream());
					zipStream.getNextEntry();
					in = zipStream;
				} else {
					in = connection.getInputStream();
				}

				// success is reset to false before the request, so an exception thrown before this
				// line reports a failure.
				this.success = handleResult(in, (HashMap<String, Object>) output);
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException download(): " + e.getMessage());
			} catch (JSONException e) {
				Log.e(TAG, "JSONException download(): " + e.getMessage());
			} catch (SAXException e) {
				Log.e(TAG, "SAXException download(): " + e.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}

				// Runs on every path that made a request, so the listener hears about failures as
				// well as successes.
				notifyResult(output);
			}

		} else {
			Log.e(TAG, "Url null or empty, cannot perform download");
			this.mDownloadListener = null;
		}

		return output;
	}

	public void async(final String sUrl, DownloadListener listener) {
		this.mDownloadListener = listener;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The returned map is ignored here; the listener receives it through notifyResult.
				sync(sUrl);
			}
		}).start();
	}

	public void async(final String sUrl, DownloadListener downloadListener, Object tag) {
		// The tag is never cleared, so later calls on this instance also carry it in their maps.
		this.mTag = tag;
		this.async(sUrl, downloadListener);
	}

	abstract protected boolean handleResult(InputStream in, HashMap<String, Object> outputMap)
			throws IOException, JSONException, SAXException;

	void notifyResult(final Map<String, Object> downloadData) {
		// Posted to the main looper, so the listener runs on the UI thread after sync has returned
		// on the worker thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Notify: " + mDownloadListener);
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadReady(success, downloadData);
					// Clearing the listener means a listener set by async is called at most once;
					// later sync calls without a new listener notify nobody.
					mDownloadListener = null;
					downloadData.clear();
				}
			}
		});
	}

	/**
	 * Reads to end of stream in 1000-byte chunks. An IOException mid-read is logged and the bytes
	 * read so far are returned, so a cut-off body becomes a partial string rather than an error.
	 * Bytes are decoded with the platform default charset.
	 */
	String inputstreamToString(InputStream in) {
		ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
		byte[] buffer = new byte[1000];
		int read;
		try {
			while ((read = in.read(buffer)) >= 0) {
				bytesRead.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		return new String(bytesRead.toByteArray());
	}

	public interface DownloadListener {
		void onDownloadReady(boolean success, Map<String, Object> downloadData);
	}
}
