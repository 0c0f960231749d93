package com.tallevel.sociales.utils.imagescanner;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adapter for use with the MediaScanner to scan an image file so it is
 * added to the media database.
 */
public class ImageScannerAdapter implements MediaScannerConnection.MediaScannerConnectionClient {
    Context context;
    MediaScannerConnection conn;
    String path;

    public ImageScannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reusing the adapter drops any earlier connection first, so only the latest path is scanned
     * on the current connection.
     */
    public void scanImage(String path) {
        this.path = path;

        //is this a new instance? or is this a reuse?
        if (conn != null)
            conn.disconnect();

        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    public void onMediaScannerConnected() {
        try {
           // The connection can already be disconnected when the callback runs; the exception is
           // swallowed and no scan occurs.
           conn.scanFile(path, "image/*");
        } catch (IllegalStateException e) {}
    }

    public void onScanCompleted(String path, Uri uri) {
        // Disconnects after each scan, so the next scanImage call must open a new connection.
        conn.disconnect();
    }

}
