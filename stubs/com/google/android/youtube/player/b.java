// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** YouTubeEmbedConfigProvider.NOOP: no embed config for any video. */
final class b implements YouTubeEmbedConfigProvider {

    @Override
    public String getEmbedConfigForVideo(String videoId) {
        return "";
    }
}
