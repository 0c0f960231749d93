// Plain stand-in for the AppNexus ad SDK's ANClickThroughAction, for this project's build and tests under Robolectric.
package com.appnexus.opensdk;

/** What a click on the creative does: open the device browser, or hand the URL back to the app. */
public enum ANClickThroughAction {
    OPEN_DEVICE_BROWSER,
    RETURN_URL
}
