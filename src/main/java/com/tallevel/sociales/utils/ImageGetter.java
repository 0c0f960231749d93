/*
 * Supplies drawables for img tags in Html.fromHtml. Only a source containing "separadorEditorial"
 * gets an image: the separator resource, centered on a transparent bitmap as wide as the
 * configured width. Every other source gets null.
 */
package com.tallevel.sociales.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.R;

public class ImageGetter implements Html.ImageGetter {

    private Context context;
    private int width;
    private static final String KEY_SEPARADOR = "separadorEditorial";

    public ImageGetter(Context context, int width) {
        this.context = context;
        // A width below 1, such as 0, falls back to the screen width.
        this.width = width < 1 ? Screen.getWidth(context) : width;
    }

    public Drawable getDrawable(String source) {

        BitmapDrawable bd = null;
        // Matches the key anywhere in the source, not just as the whole value.
        if (source.contains(KEY_SEPARADOR)) {
            Bitmap separator = BitmapFactory.decodeResource(context.getResources(), R.drawable.separador_opinion);
            separator = expandBitmapHorizontally(separator);
            bd = new BitmapDrawable(context.getResources(), separator);
            // Bounds use the drawable's intrinsic size, which for this bitmap is the full width.
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
        }
        return bd;
    }

    private Bitmap expandBitmapHorizontally(Bitmap original) {
        // The new ARGB_8888 bitmap starts fully transparent, so the area beside the drawn image
        // stays empty.
        Bitmap result = Bitmap.createBitmap(width, original.getHeight(), Bitmap.Config.ARGB_8888);

        // get measures
        float left = (width - original.getWidth()) / 2f;

        // draw the image in the resulting bitmap
        Canvas canvas = new Canvas(result);
        // Centers the image. For a width of 1080 and an image 400 wide, left = 340. If the image
        // is wider than the target, left is negative and both sides are cut off.
        canvas.drawBitmap(original, left, 0, null);

        return result;
    }

}
