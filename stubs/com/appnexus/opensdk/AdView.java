// Plain stand-in for the AppNexus ad SDK's AdView, for this project's build and tests under Robolectric.
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A view that shows one ad creative and reports its requests to an AdListener. */
public abstract class AdView extends FrameLayout {

    AdListener adListener;
    String creativeId;

    AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Id of the creative now shown; null until an ad has loaded. */
    public String getCreativeId() {
        return creativeId;
    }
}
