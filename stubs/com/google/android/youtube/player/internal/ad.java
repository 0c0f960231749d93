// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric. The stand-in player streams nothing: its view shows the video id it was given and
// whether it is playing.
package com.google.android.youtube.player.internal;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeEmbedConfigProvider;
import com.google.android.youtube.player.YouTubeEmbedError;
import com.google.android.youtube.player.YouTubeEmbedFullscreenHandler;
import com.google.android.youtube.player.YouTubeEmbedSupportFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlaybackEvent;
import com.google.android.youtube.player.common.AsyncResult;
import com.google.android.youtube.player.e;
import com.google.android.youtube.player.f;
import com.google.android.youtube.player.g;
import com.google.android.youtube.player.h;

/** The fragment's delegate: follows its lifecycle, supplies its view and holds the player. */
public final class ad {

    private static final String TAG = "YouTubeEmbed";
    private static final String KEY_VIDEO = "youtube.video";
    private static final String KEY_POSITION = "youtube.position";

    private final YouTubeEmbedSupportFragment fragment;
    private final e fullscreen;
    private final f errors;
    private final g playback;
    private final Player player = new Player();
    private YouTubeEmbedConfigProvider configProvider = YouTubeEmbedConfigProvider.NOOP;
    private TextView view;

    public ad(YouTubeEmbedSupportFragment fragment, e fullscreen, h adEvents, f errors, g playback) {
        this.fragment = fragment;
        this.fullscreen = fullscreen;
        this.errors = errors;
        this.playback = playback;
    }

    /** Initialize with an API key: the stand-in player needs none and is always ready. */
    public AsyncResult<YouTubeInitializationResult> a(String apiKey) {
        return new AsyncResult<>(YouTubeInitializationResult.SUCCESS);
    }

    public Player b() {
        return player;
    }

    public void m(YouTubeEmbedConfigProvider provider) {
        configProvider = provider;
    }

    /** onCreateView: the player's view. */
    public View O() {
        view = new TextView(fragment.requireContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        player.show();
        return view;
    }

    /** onDestroyView. */
    public void j() {
        view = null;
    }

    /** onSaveInstanceState: keeps the video and where it was. */
    public void g(Bundle state) {
        state.putString(KEY_VIDEO, player.videoId);
        state.putInt(KEY_POSITION, player.positionMs);
    }

    /** onViewStateRestored. */
    public void c(Bundle state) {
        if (state != null && state.containsKey(KEY_VIDEO)) {
            player.videoId = state.getString(KEY_VIDEO);
            player.positionMs = state.getInt(KEY_POSITION);
            player.show();
        }
    }

    // The other lifecycle steps need nothing from a player that streams nothing.

    /** onActivityCreated. */
    public void K() {
    }

    /** onAttach(Activity). */
    public void L() {
    }

    /** onAttach(Context). */
    public void M() {
    }

    /** onCreate. */
    public void N() {
    }

    /** onViewCreated. */
    public void P() {
    }

    /** onStart. */
    public void d() {
    }

    /** onResume. */
    public void e() {
    }

    /** onPause. */
    public void f() {
    }

    /** onStop. */
    public void i() {
    }

    /** onDestroy. */
    public void k() {
    }

    /** onDetach. */
    public void l() {
    }

    /** The player commands. */
    public final class Player {

        private String videoId;
        private boolean playing;
        private boolean muted;
        private int positionMs;

        /** Sign in: the stand-in has no account service, so the player stays signed out. */
        public void c(String accountName) {
        }

        /** Sign out. */
        public void d() {
        }

        /** Set video: the new video waits at its start. */
        public void e(String id) {
            videoId = id;
            playing = false;
            positionMs = 0;
            Log.i(TAG, "video " + id + " embed config: " + configProvider.getEmbedConfigForVideo(id));
            show();
        }

        /** Set uri: takes the video id from a watch URL's v parameter or a short URL's path. */
        public AsyncResult<Boolean> f(String uri) {
            Uri u = Uri.parse(uri);
            String id = u.getQueryParameter("v");
            if (TextUtils.isEmpty(id)) id = u.getLastPathSegment();
            if (TextUtils.isEmpty(id)) return new AsyncResult<>(false);
            e(id);
            return new AsyncResult<>(true);
        }

        /** Autoplay muted. */
        public void g() {
            muted = true;
            h();
        }

        /** Play. With no video set it reports EMPTY_PLAYLIST. */
        public void h() {
            if (TextUtils.isEmpty(videoId)) {
                errors.a(YouTubeEmbedError.Type.EMPTY_PLAYLIST);
                return;
            }
            playing = true;
            show();
            playback.a(YouTubePlaybackEvent.EventType.PLAYING);
        }

        /** Pause. */
        public void i() {
            if (!playing) return;
            playing = false;
            show();
            playback.a(YouTubePlaybackEvent.EventType.PAUSED);
        }

        /** Stop: back to the start. */
        public void j() {
            playing = false;
            positionMs = 0;
            show();
            playback.a(YouTubePlaybackEvent.EventType.STOPPED);
        }

        /** Seek to a position in milliseconds. */
        public void k(int ms) {
            positionMs = Math.max(0, ms);
        }

        /** Seek by milliseconds from the current position. */
        public void l(int ms) {
            positionMs = Math.max(0, positionMs + ms);
        }

        /** The fragment keeps the handler itself and e reaches it, so nothing is kept here. */
        public void m(YouTubeEmbedFullscreenHandler handler) {
        }

        /** Set fullscreen: the change goes to the fragment's fullscreen handler. */
        public void n(boolean on) {
            fullscreen.a(on);
        }

        /** Duration: the stand-in streams nothing, so no length is known (0). */
        public AsyncResult<Long> o() {
            return new AsyncResult<>(0L);
        }

        private void show() {
            if (view == null) return;
            if (TextUtils.isEmpty(videoId)) {
                view.setText("Sin video");
            } else {
                view.setText("Video " + videoId + "\n" + (playing ? "Reproduciendo" : "En pausa") + (muted ? " (sin sonido)" : ""));
            }
        }
    }
}
