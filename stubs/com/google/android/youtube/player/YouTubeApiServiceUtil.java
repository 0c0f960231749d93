// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

import android.content.Context;

/** Tells whether the YouTube player service can be used on this device. */
public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    /** The stand-in player is built in, so the service is always available. */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
