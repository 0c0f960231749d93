package com.tallevel.sociales.utils.imagescanner;

import android.graphics.Bitmap;

/**
 * An image processing command.
 * 
 */
public interface ImageProcessingCommand {
    /**
     * Identifies the command.
     * 
     * @return a unique string for identifying the command.
     */
    public String getId();

    /**
     * Executes the command.
     * 
     * @param source
     *            original bitmap
     * @return the bitmap resulting from executing the image processing command.
     */
    public Bitmap process(Bitmap source);
}
