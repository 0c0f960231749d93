/*
 * Picasso transformation that crops the source to its largest centered square and paints it as an
 * anti-aliased circle on a new ARGB_8888 bitmap, then recycles the source.
 */
package com.tallevel.sociales.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {

	@Override public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());

		// These are the offsets of the centered square. A 300x200 source gives size 200, x 50 and
		// y 0, so the shader is shifted left by 50 and the middle 200 columns fill the circle.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(squaredBitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if ((x | y) != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		source.recycle();

		return squaredBitmap;
	}

	@Override public String key() {
		return "CropCircleTransformation()";
	}
}
