/*
 * Picasso transformation that shrinks an image to a tenth of its size and blurs it with the
 * RenderScript blur intrinsic. On each call, transform() scales the source, blurs one allocation
 * in place, copies the result back, recycles the source and destroys its RenderScript context.
 */
package com.tallevel.sociales.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

	private static final float BLUR_RADIUS = 2f;
	/**
	 * Applied to each side and then rounded, so a 1000x600 source becomes 100x60; a side under 5
	 * pixels rounds to 0, which Bitmap.createScaledBitmap rejects.
	 */
	private static final float BITMAP_SCALE = 0.1f;
	public static final String TAG = "BlurTransformation";

	private Context ctx;
	
	public BlurTransformation(Context ctx) {
		super();
		this.ctx = ctx.getApplicationContext();
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Scale down bitmap for performance
		int scaledWidth = Math.round(source.getWidth() * BITMAP_SCALE);
		int scaledHeight = Math.round(source.getHeight() * BITMAP_SCALE);

		Bitmap inputBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);

		// Use RenderScript to blur the bitmap
		RenderScript renderScript = RenderScript.create(ctx);
		ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

		Allocation allocation = Allocation.createFromBitmap(renderScript, inputBitmap);
		// Configure intrinsic blur
		intrinsicBlur.setRadius(BLUR_RADIUS);
		intrinsicBlur.setInput(allocation);
		intrinsicBlur.forEach(allocation);
		// copy to our out Bitmap
		allocation.copyTo(inputBitmap);
		source.recycle();

		renderScript.destroy();

		return inputBitmap;
	}

	/**
	 * A constant key makes Picasso treat every instance as the same transformation when caching
	 * results.
	 */
	@Override public String key() {
		return TAG;
	}
}
