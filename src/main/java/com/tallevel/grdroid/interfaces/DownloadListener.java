/*
 * Reports XML completion with a success flag, and image completion with no arguments.
 */
package com.tallevel.grdroid.interfaces;

public interface DownloadListener {

    void onXMLReady(boolean success);

    void onImagesReady();

}
