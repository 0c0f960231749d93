package com.tallevel.grdroid.conexion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallevel.grdroid.interfaces.DownloadPdfFileListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Downloads a PDF in a separate thread
 */

public class DownloadPdf extends Thread {

    private static final String LOG_TAG = "GR_CADI";

    private String url;
    private String pdfPath;
    private Context context;
    private DownloadPdfFileListener listener;
    private byte[] pdfB;
    private String pathDiskPDF;


    /**
     * The storage path is resolved once; when null the disk cache is skipped.
     */
    public DownloadPdf(Context context, String url, DownloadPdfFileListener listener) {
        this.context = context;
        this.url = url;
        this.pdfPath = AppStorage.getExternalStoragePath(context);
        this.listener = listener;
    }


    /**
     * Starts thread to save bytes to disk
     *
     * @param bytesPDF  Bytes of the PDF file
     * @param listener File ready listener
     */
    private void saveOnDisk(final byte[] bytesPDF, final DownloadPdfFileListener listener) {

        // Notification is sent only after the file is written, so the path passed to the listener
        // points at a complete file.
        new Thread() {
            public void run() {
                AppStorage.writeFileToDisk(bytesPDF, pdfPath, Utilities.md5(url));
                sendMessage(bytesPDF, pdfPath + Utilities.md5(url), listener);
            }
        }.start();
    }


    /**
     * Notifies the listener on the main thread after a one second delay
     *
     * @param pdfB Bytes of the PDF file
     * @param pathLocalPDF Path to the PDF file
     * @param listener Callback notified when the PDF is ready
     */
    private void sendMessage(final byte[] pdfB, final String pathLocalPDF, final DownloadPdfFileListener listener) {
        // The listener gets the bytes and local path on the main thread one second later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPdfReady(pdfB, pathLocalPDF);
                }
            }
        }, 1000);
    }


    /**
     * Download PDF file
     */
    @Override
    public void run() {


        String msg;
        if (listener != null) {
            msg = listener.getClass().toString();
        } else {
            msg = "Unknown";
        }

        URLConnection conn = null;
        boolean savedOnDisk = false;
        try {

            if (!Utilities.isNullorEmpty(url)) {
                InputStream i;

                if (pdfPath != null) {
                    pdfB = Net.getStreamAsBytes(AppStorage.getFile(pdfPath + Utilities.md5(url)));
                } else
                    pdfB = null;

                // An empty cached file is treated as missing and downloaded again.
                if (pdfB == null || pdfB.length == 0) {
                    conn = Net.getPdfFileStream(url);

                    if (conn != null) {
                        i = conn.getInputStream();
                        pdfB = "gzip".equalsIgnoreCase(conn.getContentEncoding()) ?
                                Net.getStreamAsBytes(new GZIPInputStream(i)) : Net.getStreamAsBytes(i);

                        if (pdfB != null && pdfB.length > 0 && AppStorage.hasAvailableSpace(context)) {
                            saveOnDisk(pdfB, this.listener);
                            savedOnDisk = true;
                        }

                    }
                } else {
                    // On a cache hit only the path is recorded and no new file is written.
                    pathDiskPDF = pdfPath + Utilities.md5(url);
                }

            }
        } catch (AssertionError a) {
            Log.w(LOG_TAG, msg + " AE downloading pdf ");
        } catch (EOFException eof) {
            Log.w(LOG_TAG, msg + " EOFE downloading pdf ");
        } catch (SocketTimeoutException ste) {
            Log.w(LOG_TAG, msg + " STE downloading pdf ");
        } catch (IOException ioe) {
            Log.w(LOG_TAG, msg + " IOE downloading pdf " + ioe.getMessage());
        } catch (IllegalStateException ile) {
            Log.w(LOG_TAG, msg + " ISE downloading pdf " + ile.getMessage());
        } finally {
            Net.disconnect(conn);

            // A fresh download that is also saved is notified by saveOnDisk once the file is
            // written; otherwise a message is sent here, and on failure it gets nulls.
            if (!savedOnDisk) {
                sendMessage(pdfB, pathDiskPDF, this.listener);
            }

        }


    }
}
