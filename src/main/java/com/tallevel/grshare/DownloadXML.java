/*
 * Runs on its own thread to fetch an XML document, keep it as a file in tempPath named after
 * Share.getVersion(), and feed it to a SAX ContentHandler. The file is downloaded only when it is
 * missing, so later runs with the same version parse the stored copy. If parsing throws, the
 * stored file is deleted and run calls itself once more to fetch it again. The outermost run then
 * posts the result to the main thread for the listener and drops its references to the handler,
 * listener and encoding.
 */
package com.tallevel.grshare;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.xml.sax.ContentHandler;

public class DownloadXML extends Thread {
	private static final String TAG = "DownloadXML";
	private String urlXml, tempPath;
	private ContentHandler handler;
	private DownloadListener listener;
	private Xml.Encoding encoding;
	/**
	 * retry marks the second attempt. success is set by whichever attempt parses without an
	 * exception, and it is read when the result is posted.
	 */
	private boolean retry, success;

	public interface DownloadListener {
		void onXMLReady(boolean success);
	}

	DownloadXML(String url, Xml.Encoding encoding, ContentHandler handler, String path, DownloadListener listener) {
		this.urlXml = url;
		this.encoding = encoding;
		this.handler = handler;
		this.tempPath = path;
		this.listener = listener;
	}

	private InputStream getInputStream(String url) throws IOException {
		InputStream is = null;
		File f = new File(tempPath, "share" + Share.getVersion());
		if (!(f.exists())) {
			HttpURLConnection con = null;
			try {
				con = Util.getConnection(url, null, null, null);
				con.connect();
				byte[] buffer = new byte[1024];
				InputStream stream = con.getInputStream();
				// Decompresses only when the URL contains ".gz".
				if (url.contains(".gz")) {
					stream = new GZIPInputStream(stream);
				}
				FileOutputStream fos = new FileOutputStream(f);
				int read = 0;
				// read starts at 0, so the first write is empty. The loop ends when stream.read
				// returns -1 at end of stream.
				while (read >= 0) {
					fos.write(buffer, 0, read);
					read = stream.read(buffer);
				}
				fos.flush();
				fos.close();
				stream.close();
			}
			catch (Exception e) {
				// A failed download is only logged. If the file was never created, the method
				// returns null.
				Log.e(TAG, "getInputStream " + e.getMessage());
			}
			finally {
				Util.disconnect(con);
			}
		}
		if (f.exists()) {
			is = new FileInputStream(f);
		}
		return is;
	}

	@Override
	public void run() {
		// Only the outermost call notifies the listener, after any retry has finished
		boolean isFirstAttempt = !retry;
		try {
			Xml.parse(getInputStream(this.urlXml), this.encoding, this.handler);
			this.success = true;
		}
		catch (Exception e) {
			Log.e(TAG, "Ex downloading XML " + e.getMessage());
			if (!retry) {
				File f = new File(tempPath, "share" + Share.getVersion());
				// Deleting the stored copy makes the nested run download it again.
				f.delete();
				retry = true;
				// The nested call sees retry set to true, so it neither recurses again nor posts a
				// result itself.
				run();
			}
		}
		finally {
			if (isFirstAttempt) {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onXMLReady(success);
						}
						handler = null;
						listener = null;
						encoding = null;
					}
				});
			}
		}
	}
}
