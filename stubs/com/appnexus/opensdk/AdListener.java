// Plain stand-in for the AppNexus ad SDK's AdListener, for this project's build and tests under Robolectric.
package com.appnexus.opensdk;

/** Receives the outcome of an ad request. */
public interface AdListener {

    void onAdLoaded(AdView adView);

    void onAdRequestFailed(AdView adView, ResultCode errorCode);
}
