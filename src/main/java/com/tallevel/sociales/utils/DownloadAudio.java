/*
 * Downloads one http or https resource into a local file on a background thread and reports the
 * outcome to a DownloadListener on the main thread. Once started, run() asks for gzip, unpacks the
 * body when the server sent it compressed and writes the bytes to filePath. It then disconnects in
 * a finally block and posts true or false.
 */
package com.tallevel.sociales.utils;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class DownloadAudio extends Thread {

    private String filePath, audioUrl;
    private DownloadListener dListener;

    public DownloadAudio(String audioUrl, String filePath, DownloadListener dListener) {
        this.audioUrl = audioUrl;
        this.filePath = filePath;
        this.dListener = dListener;
    }

    @Override
    public void run() {
        boolean downloaded = false;
        URLConnection connection = null;
        try {
            // Any URL that is not http or https skips the download, leaving downloaded false.
            if (URLUtil.isNetworkUrl(audioUrl)) {
                FileOutputStream fos;
                File f = new File(filePath);
                // A path with no parent directory makes getParentFile() return null; the resulting
                // exception is caught below and reported as false.
                f.getParentFile().mkdirs();
                f.createNewFile();
                f.deleteOnExit();
                fos = new FileOutputStream(f);
                ContentValues hValues = Net.buildContentValues("Accept-Encoding", "gzip");
                connection = Net.getConnection(audioUrl, null, hValues);
                InputStream is;
                // Gzip was requested above, so the body is unwrapped only when the server says it
                // sent gzip.
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    is = new GZIPInputStream(connection.getInputStream());
                } else {
                    is = connection.getInputStream();
                }
                byte[] contents = Net.getStreamAsBytes(is);
                fos.write(contents, 0, contents.length);
                fos.flush();
                fos.close();
                downloaded = true;
            }
        } catch (Exception e) {
            Log.e("DownloadAudio", "Error downloading audio "+e.getClass()+" | "+e.getMessage());
        } finally {
            Net.disconnect(connection);
        }
        final boolean iD = downloaded;
        // The listener runs on the main looper and is cleared after its single call.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            if (null != dListener) dListener.onXMLReady(iD);
            dListener = null;
        });
    }
}
