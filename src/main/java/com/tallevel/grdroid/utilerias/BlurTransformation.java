/*
 * Picasso transformation that returns a blurred, downscaled copy of a bitmap. transform shrinks
 * each side to a tenth, blurs the small bitmap in place with the RenderScript intrinsic at radius
 * 2, then recycles the source, as Picasso expects when a new bitmap is returned.
 */
package com.tallevel.grdroid.utilerias;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation{
	
	public static final String TAG = "BlurTransformation";

	private static final float BLUR_RADIUS = 2f;
    private static final float BITMAP_SCALE = 0.1f;
	private Context ctx;

	public BlurTransformation(Context context) {
		ctx = context;
	}

	@Override
	public Bitmap transform(Bitmap source) {

		// Example: a 1080x1920 source becomes 108x192 before blurring.
		int width = Math.round(source.getWidth() * BITMAP_SCALE);
	    int height = Math.round(source.getHeight() * BITMAP_SCALE);

	    Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);

	    RenderScript rs = RenderScript.create(ctx);
	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
	    theIntrinsic.setRadius(BLUR_RADIUS);
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.forEach(tmpIn);
	    tmpIn.copyTo(inputBitmap);
	    source.recycle();
	    rs.destroy();
	    ctx = null;

	    return inputBitmap;
	}

	@Override
	public String key() {
		// The key is constant, so Picasso caches every result of this class under one
		// transformation key.
		return TAG;
	}

}
