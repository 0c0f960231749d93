/*
 * Reports XML success, and each image as a Drawable, its raw bytes and secuencia.
 */
package com.tallevel.grdroid.interfaces;

import android.graphics.drawable.Drawable;

public interface DownloadIncludeListener {

    void onXMLSuccess();

    void onImageSuccess(Drawable drawable, byte[] bytes, int secuencia);

}
