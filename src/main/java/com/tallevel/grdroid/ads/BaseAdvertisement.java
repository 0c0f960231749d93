/*
 * Contract for an ad view: set and read its HTML size, report readiness, and expose its view,
 * parent and id.
 */
package com.tallevel.grdroid.ads;

import android.view.View;
import android.view.ViewParent;

public interface BaseAdvertisement {
    int EXPIRY_DEFAULT = 5000;

    void setDimens(final int width, final int height);

    int getHtmlWidth();

    int getHtmlHeight();

    boolean isReady();

    ViewParent getViewParent();

    View getView();

    int getId();
}
