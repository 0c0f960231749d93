// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player.internal;

import com.google.android.youtube.player.YouTubeAdEvent;
import com.google.android.youtube.player.YouTubeEmbedSupportFragment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The fragment's ad event listeners. The stand-in player plays no ads, so none is ever called. */
public final class i {

    private final Set<YouTubeAdEvent.Listener> listeners = new CopyOnWriteArraySet<>();

    public i(YouTubeEmbedSupportFragment fragment) {
    }

    public void a(YouTubeAdEvent.Listener listener) {
        listeners.add(listener);
    }

    public void b(YouTubeAdEvent.Listener listener) {
        listeners.remove(listener);
    }
}
