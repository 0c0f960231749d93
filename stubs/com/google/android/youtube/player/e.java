// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** Lets the player delegate reach the fragment's fullscreen handler. */
public final class e {

    private final YouTubeEmbedSupportFragment fragment;

    e(YouTubeEmbedSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void a(boolean fullscreen) {
        fragment.fullscreenHandler.onHandleFullscreen(fragment, fullscreen);
    }
}
