/*
 * Describes errors raised by the embedded player: each error carries one Type value, and listeners
 * receive both the fragment that reported it and the error, with a shared NOOP listener instance.
 */
package com.google.android.youtube.player;

public interface YouTubeEmbedError {
    Type getType();

    public interface Listener {
        public static final Listener NOOP = new c();

        void onYouTubeEmbedError(YouTubeEmbedSupportFragment youTubeEmbedSupportFragment, YouTubeEmbedError youTubeEmbedError);
    }

    public enum Type {
        NOT_PLAYABLE,
        NETWORK_ERROR,
        UNAUTHORIZED_OVERLAY,
        PLAYER_VIEW_TOO_SMALL,
        PLAYER_VIEW_NOT_VISIBLE,
        EMPTY_PLAYLIST,
        AUTOPLAY_DISABLED,
        USER_DECLINED_RESTRICTED_CONTENT,
        UNEXPECTED_SERVICE_DISCONNECTION,
        INTERNAL_ERROR,
        UNKNOWN,
        NOT_PLAYABLE_MUTED
    }
}
