/*
 * Fetches an XML document over HTTP on a worker thread and streams it straight into a SAX
 * ContentHandler, so the results live in that handler rather than in a returned value. Depending
 * on the Content-Encoding header and the URL, the body is gunzipped, read from the first entry of
 * a zip archive, or read as is. Whatever happens, onXMLReady(success) is posted to the main
 * thread, after which the handler, listener and encoding references are dropped.
 */
package com.tallevel.grdroid.conexion;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.xml.sax.ContentHandler;

/**
 * This class is responsible for download and parse a XML file through the HTTP connection.
 */
public class DownloadXML extends Thread {

    private static final String TAG = "DownloadXML";

    private String urlXml;
    private Xml.Encoding encoding;
    private ContentHandler handler;
    private DownloadListener listener;
    private ContentValues nameValues;
    private String contentType;
    private String customUserAgent;
    /**
     * True only after Xml.parse returns without throwing.
     */
    private boolean success;

    DownloadXML(String urlXml, Xml.Encoding encoding, ContentHandler handler, ContentValues nameValues, String customUserAgent, String contentType, DownloadListener listener) {
        this.urlXml = urlXml;
        this.encoding = encoding;
        this.handler = handler;
        this.nameValues = nameValues;
        this.customUserAgent = customUserAgent;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public void run() {

        HttpURLConnection con = null;

        try {
            InputStream in;
            // Every request asks for gzip and carries the caller's User-Agent and Content-Type.
            ContentValues header = Net.buildContentValues("User-Agent", customUserAgent, "Content-Type", contentType, "Accept-Encoding", "gzip");
            con = Net.getConnection(urlXml, nameValues, header);

            con.connect();
            // With a null URL nothing is parsed and success stays false.
            if (urlXml != null) {
                // The test uses contains, not endsWith, so '.gz' anywhere in the URL forces gzip
                // decoding. A '.zip' URL is read only from its first entry.
                if ("gzip".equalsIgnoreCase(con.getContentEncoding()) || urlXml.contains(".gz")) {
                    in = new GZIPInputStream(con.getInputStream());
                } else if (urlXml.contains(".zip")) {
                    in = new ZipInputStream(con.getInputStream());
                    ((ZipInputStream) in).getNextEntry();
                } else {
                    in = con.getInputStream();
                }
                // Parsing consumes the stream on this thread and calls the handler as elements
                // arrive.
                Xml.parse(in, encoding, handler);
                success = true;
            }
        } catch (AssertionError a) {
            Log.e(TAG, "AE downloading XML " + a.getMessage());
        } catch (Exception e) {
            // Catches parse errors from malformed XML as well as network errors, leaving success
            // false.
            Log.e(TAG, "Ex downloading XML " + e.getMessage());
        } finally {
            Net.disconnect(con);
            // Posted on success and failure alike.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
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
