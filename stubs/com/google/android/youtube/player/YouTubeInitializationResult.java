// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player;

/** Outcome of reaching the YouTube player service. */
public enum YouTubeInitializationResult {
    SUCCESS
}
