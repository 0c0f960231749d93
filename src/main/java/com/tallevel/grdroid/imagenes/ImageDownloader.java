/*
 * Runs on its own thread to fill each Thumbnail with image bytes. It first reads a file in
 * external storage named by the MD5 of the thumbnail URL, and otherwise downloads the URL over
 * HTTP; a thumbnail with no image is marked dim. Every interval items it posts a notification to
 * the main thread, either as a RecyclerView range or to a BaseAdapter or DownloadListener,
 * throttled to three seconds. After the loop, downloaded images are written to disk on another
 * thread, a final notification is posted and references are dropped. stopExecution ends the loop
 * early and silences pending notifications.
 */
package com.tallevel.grdroid.imagenes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.interfaces.Stopable;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageDownloader extends Thread implements Stopable{
	private static final int CON_TIMEOUT = 5000;
	
	private static final int READ_TIMEOUT = 5000;
	
	private static final String WILDCARD_IMAGE = "image";
	
	private static final String TAG = "ImageDownloader";
	
	private static final int ONE_SECOND = 1000;
	
	/**
	 * Reused for every read, so one instance must not run two downloads at once.
	 */
	private byte[] buffer = new byte[1024];
	
	/**
	 * Shared across images and reset after each one.
	 */
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	/**
	 * done is set only after the loop; it lifts the throttle and makes the posted runnable release
	 * the targets.
	 */
	private boolean useRecycler, stop, done;
	
	private Context context;
	
	private BaseAdapter adapter;
	
	private DownloadListener listener;
	
	/**
	 * Time of the last posted notification in milliseconds; starting at 0 lets the first call
	 * post.
	 */
	private long last; 
	
	private RecyclerView.Adapter recyclerAdapter; 
	
	/**
	 * Items between progress notifications; 0 disables them, and only the RecyclerView constructor
	 * sets a default.
	 */
	private int interval;
	
	private Thumbnail[] thumbnails;
	
	private List<Thumbnail> toSave;
	
	private String rootPath;
	
	public ImageDownloader(Context context, Thumbnail thumbnail, BaseAdapter adapter) {
		this.context = context;
		thumbnails = (thumbnail != null) ? new Thumbnail[]{thumbnail} : new Thumbnail[0];
		this.adapter = adapter;
	}
	
	public ImageDownloader(Context context, Thumbnail thumbnail, DownloadListener listener) {
		this.context = context;
		thumbnails = (thumbnail != null) ? new Thumbnail[]{thumbnail} : new Thumbnail[0];
		this.listener = listener;
	}
	
	public ImageDownloader(Context context, Thumbnail[] thumbnails, BaseAdapter adapter) {
		this.context = context;
		this.thumbnails = (thumbnails != null) ?  thumbnails : new Thumbnail[0];
		this.adapter = adapter;
	}
	
	public ImageDownloader(Context context, Thumbnail[] thumbnails, RecyclerView.Adapter adapter) {
		this.context = context;
		this.thumbnails = (thumbnails != null) ?  thumbnails : new Thumbnail[0];
		recyclerAdapter = adapter;
		interval = 4;
		useRecycler = true;
	}
	
	public ImageDownloader(Context context, Thumbnail[] thumbnails, DownloadListener listener) {
		this.context = context;
		this.thumbnails = (thumbnails != null) ?  thumbnails : new Thumbnail[0];
		this.listener = listener;
	}

	public void setNotifyInterval(int intervals){
		interval = intervals;
	}

	/**
	 * Returns a connected connection, or null on error or when the content type is set and does
	 * not contain "image"; the caller must disconnect it.
	 */
	private HttpURLConnection getUrlConnection(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(CON_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.connect();
			String contentType = con.getContentType();
			// Accept a missing content type or any image type
			if ((contentType == null) || contentType.contains(WILDCARD_IMAGE)) {
				return con;
			}
		} catch (Exception ex) {
			Log.w(TAG, "getUrlConnection:: Ex getting IS " + ex.getMessage() + " / " + this);
		}
		return null;
	}
	
	/**
	 * The first pass writes zero bytes because read starts at 0, then copying continues until read
	 * returns 0 or -1. Returns null for a null or empty stream or on error, and always resets the
	 * shared buffer and closes the stream.
	 */
	private byte[] getImgBytes(InputStream is){
		int read = 0;
		byte[] ret = null;
		if (is == null) return ret;
		try {
			do {
				baos.write(buffer, 0, read);
			} while ((read = is.read(buffer)) > 0);
			if (baos.size() > 0) ret = baos.toByteArray();
		} catch (Exception ex) {
			Log.w(TAG, "Ex getting bytes "+ " | " + ex.getMessage());
		} finally {
			try {
				baos.reset();
				baos.close();
				is.close();
			} catch (IOException ex) {
				Log.w(TAG, "getImgBytes:: Ex closing buffer " + ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Refreshes the interval items before position: position 8 with interval 4 refreshes items 4
	 * to 7, while a position below interval refreshes only itself.
	 */
	private void notifyRecycler(final int position) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!stop && recyclerAdapter != null) {
					if (position >= interval) {
						recyclerAdapter.notifyItemRangeChanged(position - interval, interval);
					} else {
						recyclerAdapter.notifyItemChanged(position);
					}
				}
			}
		});
	}
	
	private void notifyDownload() {
		if (stop) return;
		// Posts only when more than three seconds have passed since the last post or the work is
		// done.
		if ((System.currentTimeMillis() - last > ONE_SECOND * 3) || done) {
			last = System.currentTimeMillis();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null)
						adapter.notifyDataSetChanged();
					else {
						if (useRecycler) {
							recyclerAdapter.notifyDataSetChanged();
						} else if (listener != null) {
							listener.onImagesReady();
						}
					}
					// The final notification releases the targets so the finished downloader keeps
					// no reference to them.
					if (done) {
						adapter = null;
						listener = null;
						recyclerAdapter = null;
					}
				}
			});
		}
	}
	
	private void saveToDisk(List<Thumbnail> toSave, String rootPath) {
		for (Thumbnail thumbnail : toSave) {
			// The file name matches the MD5 lookup in run, so the next run finds the image on
			// disk.
			AppStorage.writeFileToDisk(thumbnail.getThumbnailBytes(), rootPath, Utilities.md5(thumbnail.getThumbnailUrl()));
		}
	}
	
	@Override
	public void run() {
		toSave = new ArrayList<Thumbnail>();
		rootPath = AppStorage.getExternalStoragePath(context);
		for (int i = 0; i < thumbnails.length && !stop; i++) {
			Thumbnail thumbnail = thumbnails[i];
			// An empty URL skips the lookup and only marks the thumbnail dim.
			if (!Utilities.isNullorEmpty(thumbnail.getThumbnailUrl())){
				thumbnail.setThumbnailBytes(getImgBytes(AppStorage.getFile(rootPath + 
						Utilities.md5(thumbnail.getThumbnailUrl()))));
				if (thumbnail.getThumbnailBytes() == null) {
					HttpURLConnection con = getUrlConnection(thumbnail.getThumbnailUrl());
					if (con != null) {
						try {
							thumbnail.setThumbnailBytes(getImgBytes(con.getInputStream()));
						} catch (IOException ex) {
							Log.w(TAG, "IOE getting inputstream " + ex.getMessage());
						} finally {
							Net.disconnect(con);
						}
						if (thumbnail.getThumbnailBytes() != null) {
							thumbnail.setDim(false);
							// Only downloaded images are queued; ones read from disk are already
							// stored.
							toSave.add(thumbnail);
						} else {
							thumbnail.setDim(true);
						}
					} else {
						thumbnail.setDim(true);
					}
				}
				// With interval 4, items 0, 4, 8 and so on trigger a notification, so the first
				// item notifies at once.
				if (interval > 0 && ((i % interval) == 0)) {
					if (useRecycler){
						notifyRecycler(i);
					}else {								
						notifyDownload();
					}
				}
			} else {
				thumbnail.setDim(true);
			}
		}
		if (!toSave.isEmpty()) {
			// Saving runs on its own thread so the final notification is not delayed by disk
			// writes.
			new Thread() {
				@Override
				public void run() {
					saveToDisk(toSave, rootPath);
					toSave = null;
				}
			}.start();
		}
		// Set before the last notifyDownload so it skips the three-second throttle.
		done = true;
		notifyDownload();
		thumbnails = null;
		context = null;
	}

	@Override
	public void stopExecution() {
		this.stop = true;
	}
}
