// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** Lets the player delegate report playback changes to the fragment's playback listeners. */
public final class g {

    private final YouTubeEmbedSupportFragment fragment;

    g(YouTubeEmbedSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void a(final YouTubePlaybackEvent.EventType type) {
        fragment.playbackEventListeners.c(new YouTubePlaybackEvent() {
            @Override
            public EventType getEventType() {
                return type;
            }
        });
    }
}
