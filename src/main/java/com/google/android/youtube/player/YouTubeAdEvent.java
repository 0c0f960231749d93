/*
 * Describes ad events reported for an embedded player: the ad break's position, what happened, and
 * a listener callback that receives the fragment and the event, plus a shared NOOP listener.
 */
package com.google.android.youtube.player;

public interface YouTubeAdEvent {

    public enum BreakType {
        UNKNOWN,
        PRE_ROLL,
        MID_ROLL,
        POST_ROLL
    }

    BreakType getBreakType();

    EventType getEventType();

    public interface Listener {
        public static final Listener NOOP = new a();

        void onYouTubeAdEvent(YouTubeEmbedSupportFragment youTubeEmbedSupportFragment, YouTubeAdEvent youTubeAdEvent);
    }

    public enum EventType {
        STARTED,
        COMPLETED,
        SKIPPED,
        CLICKED_ADVERTISER_LINK
    }
}
