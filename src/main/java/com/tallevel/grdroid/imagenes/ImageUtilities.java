package com.tallevel.grdroid.imagenes;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.utilerias.Utilities;

/**
 * Static helpers that build an image URL routed through a configured transformer with optional
 * size limits, and that scale bitmaps to a target size in pixels or dp.
 */
public final class ImageUtilities {
	
	private static final String PARAM_IMG = "?img=";

	private static String urlTransformer;
	
	private ImageUtilities(){}
	
	public static String generateImageTransformerURL(Context ctx, String browseURL, int maxHeight, int maxwidth) {
		// Read once and cached for the process; an empty value makes the method return browseURL
		// unchanged.
		if (urlTransformer == null) {
			urlTransformer = GRPreferences.getTransformerUrl(ctx);
		}
		return !Utilities.isNullorEmpty(urlTransformer) ? 
				sizeConcat(urlTransformer + PARAM_IMG + browseURL, maxHeight, maxwidth) : 
					browseURL;
	}

	/**
	 * A zero limit is left out, so maxHeight 100 and maxWidth 0 append only "&maxheight=100".
	 */
	private static String sizeConcat(String url, int maxHeight, int maxWidth) {
		String val = url;
		if (maxHeight != 0) val = val + "&maxheight=" + maxHeight;
		if (maxWidth != 0) val = val + "&maxwidth=" + maxWidth;
		return val;
	}
	

	public static Bitmap resizeImage(final Bitmap bitmap, final int desiredWidth, 
			final int desiredHeight, final boolean fromDP, final Context ctx) {
		int w = desiredWidth, h = desiredHeight; 
		if (fromDP) {
			w = dpToPx(ctx, desiredWidth);
			h = dpToPx(ctx, desiredHeight);
		}
		// Width is fitted first and height then overrides it, so the result always ends h tall: a
		// 200x100 bitmap sized to 100x100 becomes 100x50, then 200x100.
		double x = bitmap.getWidth(), y = bitmap.getHeight();
		if (x != w) {
			y = ((double) w / (x / y));
			x = w;
		}
		if (y != h) {
			x = (x / y) * h;
			y = h;
		}
		return Bitmap.createScaledBitmap(bitmap, (int)x, (int)y, false);
	}
	
	private static int dpToPx(Context ctx, float dp) {
	    // Adding 0.5 rounds to the nearest pixel, so 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	    return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
