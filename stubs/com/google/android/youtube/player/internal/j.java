// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player.internal;

import com.google.android.youtube.player.YouTubeEmbedError;
import com.google.android.youtube.player.YouTubeEmbedSupportFragment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The fragment's error listeners. */
public final class j {

    private final YouTubeEmbedSupportFragment fragment;
    private final Set<YouTubeEmbedError.Listener> listeners = new CopyOnWriteArraySet<>();

    public j(YouTubeEmbedSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void a(YouTubeEmbedError.Listener listener) {
        listeners.add(listener);
    }

    public void b(YouTubeEmbedError.Listener listener) {
        listeners.remove(listener);
    }

    /** Reports the error to every listener. */
    public void c(YouTubeEmbedError error) {
        for (YouTubeEmbedError.Listener listener : listeners) {
            listener.onYouTubeEmbedError(fragment, error);
        }
    }
}
