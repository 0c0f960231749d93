// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** YouTubeEmbedFullscreenHandler.NOOP: leaves fullscreen changes unhandled. */
final class d implements YouTubeEmbedFullscreenHandler {

    @Override
    public void onHandleFullscreen(YouTubeEmbedSupportFragment fragment, boolean fullscreen) {
    }
}
