// Plain stand-in for the AppNexus ad SDK's NativeAdResponse, for this project's build and tests under Robolectric.
package com.appnexus.opensdk;

/** The texts of a native ad. The stand-in banner never delivers native ads. */
public interface NativeAdResponse {

    String getTitle();

    String getDescription();

    String getAdditionalDescription();

    String getCreativeId();

    String getCallToAction();
}
