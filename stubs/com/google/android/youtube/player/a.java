// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** YouTubeAdEvent.Listener.NOOP: ignores every ad event. */
final class a implements YouTubeAdEvent.Listener {

    @Override
    public void onYouTubeAdEvent(YouTubeEmbedSupportFragment fragment, YouTubeAdEvent event) {
    }
}
