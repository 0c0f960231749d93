/*
 * Downloads images and decodes each response into a Bitmap, either one URL at a time through the
 * base sync or a list of URLs in sequence. For a list, the current index lives in a field so
 * handleResult can tag each bitmap with its position. The overridden notifyResult counts callbacks
 * so the listener is kept until every position has been reported.
 */
package com.tallevel.grdroid.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tallevel.grdroid.utilerias.Utilities;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader extends Downloader<ImageDownloader> {

	public static final String KEY_BITMAP = "bitmap";
	public static final String KEY_ARR_POSITION = "arrPosition";
	private static final int NONE = -1;
	private int mArrPosition = NONE;
	private int mNotificationCount = 0;
	private String[] mArrUrls;

	@Override
	protected boolean handleResult(InputStream in, HashMap<String, Object> outputMap) {
		// A response that cannot be decoded gives a null bitmap, which is still stored and
		// reported as a failure.
		Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
		outputMap.put(KEY_BITMAP, bitmap);
		if (mArrPosition >= 0) {
			outputMap.put(KEY_ARR_POSITION, mArrPosition);
		}
		return bitmap != null;
	}

	public void sync(String[] arrUrls) {
		mArrUrls = arrUrls;
		mNotificationCount = 0;
		// The loop variable is the field itself, so handleResult sees the index of the URL being
		// fetched. For {"a", "", "c"} the listener gets three calls with positions 0, 1 and 2, the
		// middle one with success false and only the position in its map.
		for (mArrPosition = 0; mArrPosition < arrUrls.length; mArrPosition++) {
			if (Utilities.isNullorEmpty(arrUrls[mArrPosition])) {
				// The base sync would drop the listener here, so an empty entry is reported as a
				// failure at its position and the later entries are still reported.
				success = false;
				Map<String, Object> output = new HashMap<>();
				output.put(KEY_ARR_POSITION, mArrPosition);
				notifyResult(output);
			} else {
				sync(arrUrls[mArrPosition]);
			}
		}
	}

	public void async(final String[] arrUrls, DownloadListener listener) {
		this.mDownloadListener = listener;

		new Thread(new Runnable() {
			@Override
			public void run() {
				sync(arrUrls);
			}
		}).start();
	}

	@Override
	void notifyResult(final Map<String, Object> downloadData) {
		if (mArrUrls != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			// success is copied now because the loop moves on and overwrites it before the posted
			// callback runs on the main thread.
			final boolean resultSuccess = success;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadReady(resultSuccess, downloadData);
						downloadData.clear();
						mNotificationCount++;
						// The listener is released after as many callbacks as there are URLs, for
						// example after the third of three.
						if (mNotificationCount >= mArrUrls.length) {
							mDownloadListener = null;
						}
					}
				}
			});
		} else {
			super.notifyResult(downloadData);
		}
	}
}
