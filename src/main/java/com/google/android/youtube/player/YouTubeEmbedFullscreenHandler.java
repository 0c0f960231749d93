/*
 * Callback receiving the fragment and a fullscreen flag; NOOP is a shared instance.
 */
package com.google.android.youtube.player;

public interface YouTubeEmbedFullscreenHandler {
    public static final YouTubeEmbedFullscreenHandler NOOP = new d();

    void onHandleFullscreen(YouTubeEmbedSupportFragment youTubeEmbedSupportFragment, boolean fullscreen);
}
