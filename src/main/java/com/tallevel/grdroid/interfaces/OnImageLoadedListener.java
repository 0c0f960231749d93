/*
 * Three onImageLoaded overloads: a view alone, a status with a Bitmap and tag, or a view with an
 * index plus an unused int.
 */
package com.tallevel.grdroid.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface OnImageLoadedListener {

    void onImageLoaded(View image);

    void onImageLoaded(int status, Bitmap bitmap, String tag);

    void onImageLoaded(View image, int idx, int unused);
}
