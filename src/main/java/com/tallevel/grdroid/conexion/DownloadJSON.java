/*
 * Downloads a JSON document over HTTP on a worker thread, optionally sending a JSON body, and
 * gunzips it when the server or a .gz URL calls for it. The text is cut from its first '{' or '['
 * onward. A top-level array is wrapped under the key "array", so a JSONObject is always produced.
 * Depending on the constructor, that object is merged into a caller-supplied JSONObject or passed
 * to a JSONParser. download() both returns the success flag and posts onXMLReady(success) to the
 * main thread.
 */
package com.tallevel.grdroid.conexion;

import android.os.Handler;
import android.os.Looper;

import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.parsers.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for download and parse a JSON file through the HTTP connection.
 */
public class DownloadJSON extends Thread {

    private static String TAG = "DownloadJSON";

    private String url;
    private JSONObject jsonParams;
    private JSONParser jsonParser;
    /**
     * Set only once a JSONObject has been built; every catch resets it to false.
     */
    private boolean success;
    private DownloadListener listener;
    /**
     * Caller-owned object that receives a copy of each top-level key of the parsed result.
     */
    private JSONObject response;

    DownloadJSON(String urlJson, JSONObject jsonParams, JSONObject response, DownloadListener listener) {
        this.url = urlJson;
        this.jsonParams = jsonParams;
        this.response = response;
        this.listener = listener;
    }

    DownloadJSON(String urlJson, JSONObject jsonParams, JSONParser jsonParser, DownloadListener listener) {
        this.url = urlJson;
        this.jsonParams = jsonParams;
        this.jsonParser = jsonParser;
        this.listener = listener;
    }

    /**
     * Can be called directly for a synchronous result; the listener is still notified later on the
     * main thread from the finally block.
     */
    boolean download() {
        HttpURLConnection con = null;
        JSONObject json = null;
        InputStream in = null;
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] buffer;
        int bytesRead;

        try {
            buffer = new byte[1024];
            byteArrayOutputStream = new ByteArrayOutputStream();

            con = Net.getConnection(url, null, Net.buildContentValues("Accept-Encoding", "gzip"));

            // A non-null jsonParams adds a fixed-length UTF-8 JSON body to the request; with none,
            // no body is written.
            if (jsonParams != null) {
                byte[] outputInBytes = jsonParams.toString().getBytes(StandardCharsets.UTF_8);

                con.setRequestProperty("Content-Type", "application/json");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));
                con.setFixedLengthStreamingMode(outputInBytes.length);

                OutputStream os = con.getOutputStream();
                os.write(outputInBytes);
                os.flush();
                os.close();
            }

            con.connect();

            // A .gz suffix forces gzip decoding even when the server sends no Content-Encoding
            // header.
            if ("gzip".equalsIgnoreCase(con.getContentEncoding()) || url.endsWith(".gz")) {
                in = new GZIPInputStream(con.getInputStream());
            } else {
                in = con.getInputStream();
            }

            // read returns -1 only at end of stream, so every chunk of up to 1024 bytes is
            // appended.
            while ((bytesRead = in.read(buffer)) >= 0)
                byteArrayOutputStream.write(buffer, 0, bytesRead);

            // Decoded with the platform default charset.
            String result = new String(byteArrayOutputStream.toByteArray());

            int idxArray = result.indexOf("[");
            int idxObject = result.indexOf("{");

            // Picks whichever bracket comes first. For '{"a":[1]}', idxObject 0 is below idxArray
            // 5, so it parses as an object. For '[1,2]', idxObject is -1, so the array branch
            // runs. With neither bracket, substring(-1) throws, and the catch below logs it.
            if ((idxObject >= 0 && idxObject < idxArray) || idxArray < 0)
                json = new JSONObject(result.substring(idxObject));
            else if (idxArray < idxObject || idxObject < 0) {
                json = new JSONObject();
                json.put("array", new JSONArray(result.substring(idxArray)));
            }

            if (json != null) {
                success = true;
                if (response != null) {
                    JSONArray names = json.names();
                    if (names != null) {
                        for (int idx = 0; idx < names.length(); idx++) {
                            String n = names.getString(idx);
                            // Keys already in response with the same name are overwritten.
                            response.put(n, json.get(n));
                        }
                    }
                }

                if (jsonParser != null) {
                    jsonParser.parse(json);
                }
            }
            in.close();
            byteArrayOutputStream.close();
        } catch (IOException ioe) {
            // The prefix shows whether the failure came after the JSON was built, for example from
            // the parser, or while downloading.
            Log.e(TAG, (success ? "IOE parsing JSON " : "IOE downloading JSON ") + ioe.getMessage());
            success = false;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe2) {
                    Log.e(TAG, "IOE parsing JSON 2 " + ioe.getMessage());
                }
            }
        } catch (JSONException jexception) {
            Log.e(TAG, "JSONException parsing JSON " + jexception.getMessage());
            success = false;
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e(TAG, "StringIndexOutOfBoundsException parsing JSON " + ex.getMessage());
            success = false;
        } catch (Exception e) {
            // Catches anything else, including runtime exceptions thrown by jsonParser, so the
            // listener is still notified.
            Log.e(TAG, "Exception parsing JSON " + e.getMessage());
            success = false;
        } finally {
            Net.disconnect(con);
            // Runs on success and failure alike; nulling the listener makes the callback one-shot.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onXMLReady(success);
                        listener = null;
                    }
                }
            });
        }
        return success;
    }

    @Override
    public void run() {
        download();

    }

}
