// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/**
 * Would let the player delegate report ad events to the fragment's ad listeners; the stand-in
 * player plays no ads, so it has nothing to report.
 */
public final class h {

    h(YouTubeEmbedSupportFragment fragment) {
    }
}
