/*
 * Delivers a downloaded document's bytes together with its MIME type string.
 */
package com.tallevel.grdroid.interfaces;

public interface DownloadPdfFileListener {

    void onPdfReady(byte[] bMainDocument, String docMimeType);
}
