/*
 * Supplies an embed configuration string for a given video id.
 */
package com.google.android.youtube.player;

public interface YouTubeEmbedConfigProvider {
    public static final YouTubeEmbedConfigProvider NOOP = new b();

    String getEmbedConfigForVideo(String videoId);
}
