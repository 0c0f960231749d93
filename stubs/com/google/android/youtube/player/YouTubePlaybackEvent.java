// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** Reports a change in playback. */
public interface YouTubePlaybackEvent {

    EventType getEventType();

    public interface Listener {
        void onYouTubePlaybackEvent(YouTubeEmbedSupportFragment youTubeEmbedSupportFragment, YouTubePlaybackEvent youTubePlaybackEvent);
    }

    public enum EventType {
        PLAYING,
        PAUSED,
        STOPPED
    }
}
