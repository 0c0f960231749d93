package com.tallevel.grdroid.media;

/**
 * Common view of an audio: the metadata fields shown by the player.
 */
public interface MediaAudio {

    /**
     * Any audio type that implements these getters can be shown by the player.
     */
    String getId();

    String getTitle();

    String getText();

    String getUrlImage();

}
