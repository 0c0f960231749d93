// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player.internal;

import com.google.android.youtube.player.YouTubeEmbedSupportFragment;
import com.google.android.youtube.player.YouTubePlaybackEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The fragment's playback event listeners. */
public final class k {

    private final YouTubeEmbedSupportFragment fragment;
    private final Set<YouTubePlaybackEvent.Listener> listeners = new CopyOnWriteArraySet<>();

    public k(YouTubeEmbedSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void a(YouTubePlaybackEvent.Listener listener) {
        listeners.add(listener);
    }

    public void b(YouTubePlaybackEvent.Listener listener) {
        listeners.remove(listener);
    }

    /** Reports the playback event to every listener. */
    public void c(YouTubePlaybackEvent event) {
        for (YouTubePlaybackEvent.Listener listener : listeners) {
            listener.onYouTubePlaybackEvent(fragment, event);
        }
    }
}
