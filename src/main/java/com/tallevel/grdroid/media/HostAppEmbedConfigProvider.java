/*
 * The config string comes from the constructor, and the no-argument constructor leaves it empty.
 * The string and each requested id are written to the info log under PFPYoutube.
 */
package com.tallevel.grdroid.media;

import android.util.Log;

import com.google.android.youtube.player.YouTubeEmbedConfigProvider;

/**
 * YouTubeEmbedConfigProvider implementation that returns a fixed embed config.
 */
public class HostAppEmbedConfigProvider implements YouTubeEmbedConfigProvider {

    private final static String TAG = "PFPYoutube";
    private String EmbedConfigForVideo = "";

    public HostAppEmbedConfigProvider() {

    }

    public HostAppEmbedConfigProvider(String embedConfigForVideo) {

        Log.i(TAG, "HostAppEmbedConfigProvider(" + embedConfigForVideo + ")");

        EmbedConfigForVideo = embedConfigForVideo;

    }

    @Override
    public String getEmbedConfigForVideo(String videoId) {

        Log.i(TAG, "getEmbedConfigForVideo(" + "\"" + videoId + "\"" + ")");
        Log.i(TAG, "EmbedConfigForVideo:: " + EmbedConfigForVideo);

        return EmbedConfigForVideo;

    }
}
