// Plain stand-in for the AppNexus ad SDK's ResultCode, for this project's build and tests under Robolectric.
package com.appnexus.opensdk;

/** Why an ad request failed. */
public enum ResultCode {
    INVALID_REQUEST,
    NETWORK_ERROR,
    UNABLE_TO_FILL
}
