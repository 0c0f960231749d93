// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** Lets the player delegate report errors to the fragment's error listeners. */
public final class f {

    private final YouTubeEmbedSupportFragment fragment;

    f(YouTubeEmbedSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void a(final YouTubeEmbedError.Type type) {
        fragment.errorListeners.c(new YouTubeEmbedError() {
            @Override
            public Type getType() {
                return type;
            }
        });
    }
}
