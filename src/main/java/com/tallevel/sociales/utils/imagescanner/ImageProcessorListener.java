package com.tallevel.sociales.utils.imagescanner;

import android.graphics.Bitmap;

/**
 * Listener for image processor notifications.
 * 
 */
public interface ImageProcessorListener {

    /**
     * Notifies that an image processing command was started.
     * 
     */
    public void onProcessStart();

    /**
     * Notifies that an image processing command has finished.
     * 
     */
    public void onProcessEnd(Bitmap result);
}
