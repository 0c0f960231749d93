/*
 * Fetches one image's bytes on a worker thread, first from a disk cache keyed by the MD5 of the
 * URL and otherwise by a network download. A fresh download is copied into the cache by a second,
 * detached thread. Bytes from either source are appended to the caller's ByteArrayOutputStream.
 * When run() ends, it posts onImagesReady to the main thread, so the caller should read the
 * container only after that callback.
 */
package com.tallevel.grdroid.conexion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Downloads an image in a separate thread and writes its bytes into the given container
 *
 */
class DownloadImage extends Thread {

    private static final String TAG = "DownloadImage";

    private String url;
    private DownloadListener listener;
    /**
     * Owned by the caller: it is written on this thread, then this reference is dropped after the
     * main-thread callback.
     */
    private ByteArrayOutputStream container;
    private String imgPath;
    private Context context;

    protected DownloadImage(Context context, ByteArrayOutputStream container, String url, DownloadListener listener) {
        this.url = url;
        imgPath = AppStorage.getExternalStoragePath(context);
        this.listener = listener;
        this.container = container;
        this.context = context;
    }

    /**
     * Starts thread to save bytes to disk
     *
     * @param img Bytes of the image
     */
    private void saveOnDisk(final byte[] img) {

        new Thread() {
            public void run() {
                try {
                    // The write starts at least one second later, so a request for the same URL in
                    // that window still misses the cache and downloads again.
                    Thread.sleep(1000);
                    // The file name is the MD5 of the URL, the same key run() uses to read the
                    // cache.
                    AppStorage.writeFileToDisk(img, imgPath, Utilities.md5(url));
                } catch (InterruptedException e) {
                    Log.w(TAG, "IE waiting for write img file to start " + e.getMessage());
                }
            }
        }.start();
    }

    public void run() {

        String msg;
        if (listener != null) {
            msg = listener.getClass().toString();
        } else {
            msg = "Unknown";
        }

        URLConnection conn = null;
        try {
            if (!Utilities.isNullorEmpty(url)) {
                InputStream i;
                byte[] imgB;

                // With no storage path the cache is skipped and the image always comes from the
                // network.
                if (imgPath != null)
                    imgB = Net.getStreamAsBytes(AppStorage.getFile(imgPath + Utilities.md5(url)));
                else
                    imgB = null;

                // An empty cached file counts as a miss, just like a missing one.
                if (imgB == null || imgB.length == 0) {
                    conn = Net.getImageStream(url);

                    if (conn != null) {
                        i = conn.getInputStream();
                        imgB = "gzip".equalsIgnoreCase(conn.getContentEncoding()) ?
                                Net.getStreamAsBytes(new GZIPInputStream(i)) : Net.getStreamAsBytes(i);

                        // Empty downloads are not cached, and run() does not wait for the write to
                        // finish.
                        if (imgB != null && imgB.length > 0 && AppStorage.hasAvailableSpace(context))
                            saveOnDisk(imgB);
                    }
                }

                // If one of the caught failures occurs, this write is skipped, so the callback
                // still fires with the container unchanged.
                if (container != null && imgB != null)
                    container.write(imgB, 0, imgB.length);
            }
        } catch (AssertionError a) {
            Log.w(TAG, msg + " AE downloading image ");
        } catch (EOFException eof) {
            Log.w(TAG, msg + " EOFE downloading image ");
        } catch (SocketTimeoutException ste) {
            Log.w(TAG, msg + " STE downloading image ");
        } catch (IOException ioe) {
            Log.w(TAG, msg + " IOE downloading image " + ioe.getMessage());
        } catch (IllegalStateException ile) {
            Log.w(TAG, msg + " ISE downloading image " + ile.getMessage());
        } catch (ArrayIndexOutOfBoundsException aob) {
            Log.w(TAG, msg + " AIOOBE downloading image " + aob.getMessage());
        } finally {
            Net.disconnect(conn);
        }

        // Posted whatever the outcome, with no success flag; the fields are then cleared so the
        // callback fires once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onImagesReady();
                listener = null;
            }
            container = null;
        });
    }
}
