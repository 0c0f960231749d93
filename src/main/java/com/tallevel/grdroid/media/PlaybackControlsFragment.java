/*
 * Drives a playback service from a row of controls. load() stores a playlist and index, and each
 * button press or seek-bar release becomes an intent started on PlaybackService that carries the
 * action name, a seek position, the index and the whole playlist. The service answers with local
 * broadcasts whose action is notify_status, and the receiver gets them only between onResume and
 * onPause. Each broadcast is merged into the shared PlaybackData, then the seek bar, time labels,
 * spinner and buttons are redrawn and the data is handed to an optional listener. PlaybackData is
 * saved with the instance state and restored when the view is recreated.
 */
package com.tallevel.grdroid.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.log.Log;

import java.util.ArrayList;
import java.util.Locale;

public class PlaybackControlsFragment extends Fragment {

    private static final Locale LOCALE_MX = new Locale("es", "MX");
    private static final float ALPHA_ENABLED = 1.0f;
    private static final float ALPHA_DISABLED = 0.34f;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    /**
     * Divisor that splits whole seconds into minutes and remaining seconds.
     */
    private static final int SECS = 60;
    private static final String FORMAT_TIME = "%02d:%02d";
    private static final String BTN_PLAY_PAUSE = "btn_play_pause";
    private static final String BTN_SKIP_NEXT = "btn_skip_next";
    private static final String BTN_SKIP_PREV = "btn_skip_prev";
    private static final String BTN_FAST_FORWARD = "btn_fast_forward";
    private static final String BTN_FAST_REWIND = "btn_fast_rewind";
    private static final String KEY_PLAYBACK_DATA = "playbackData";
    private static final String TAG = "PlaybackControlsFragment";

    /**
     * Shared state: load() and the receiver write it, and perform() reads it to fill each intent.
     * A restore in onCreateView replaces the whole object.
     */
    private PlaybackData mPlaybackData = new PlaybackData();
    private PlaybackListener mPlaybackListener;

    /**
     * Called at the end of every notify_status broadcast with the fragment's own PlaybackData
     * instance, so later broadcasts change the object the listener already holds.
     */
    public interface PlaybackListener {
        void onStatusNotified(PlaybackData playbackData);
    }

    /**
     * Only stores the list and index. Without autoplay nothing reaches the service until a control
     * is pressed or a broadcast reports a different playlist, which triggers set_content.
     */
    public void load(ArrayList<Audio> lstAudios, int currentIndex, boolean autoplay) {
        mPlaybackData.setLstAudios(lstAudios);
        mPlaybackData.setCurrentIndex(currentIndex);
        if (autoplay) {
            perform("action_play");
        }
    }

    /**
     * Wraps a single audio in a one-element list at index 0.
     */
    public void load(Audio audio, boolean autoplay) {
        ArrayList<Audio> lstAudios = new ArrayList<>(1);
        lstAudios.add(audio);
        load(lstAudios, 0, autoplay);
    }

    public void setPlaybackListener(PlaybackListener mPlaybackListener) {
        this.mPlaybackListener = mPlaybackListener;
    }

    /**
     * Uses the last reported time as the seek position, so play and pause continue from where the
     * service last reported.
     */
    private void perform(String nameAction) {
        perform(nameAction, mPlaybackData.getCurrentTime());
    }

    /**
     * Does nothing while the fragment has no activity. Every action, pause and set_content
     * included, carries autoplay true and the full playlist along with the index.
     */
    private void perform(String nameAction, int timeToSeek) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent playback = new Intent(nameAction, null, activity,
                    PlaybackService.class);
            playback.putExtra("autoplay", true);
            playback.putExtra("timeToSeek", timeToSeek);
            playback.putExtra("index", mPlaybackData.getCurrentIndex());
            playback.putExtra("lstAudioUrls", mPlaybackData.getLstAudios());
            activity.startService(playback);
        }
    }

    /**
     * Expects whole seconds: 125 gives 02:05, and 3725 gives 62:05, because minutes are never
     * folded into hours.
     */
    private String getFormattedTime(int totalSecs) {
        return String.format(LOCALE_MX, FORMAT_TIME, totalSecs / SECS, totalSecs % SECS);
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            View root = getView();
            // Only user drags update the label here, because the receiver writes the label itself
            // after calling setProgress. Progress is in milliseconds, hence the division by 1000.
            if (root != null && fromUser) {
                TextView tvCurrentTime = root.findViewById(R.id.txt_playback_current_time);
                tvCurrentTime.setText(getFormattedTime(seekBar.getProgress() / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Sends a pause only while the state is 3 and the bar has a length, so a drag in any
            // other state sends nothing until release.
            if (seekBar.getMax() > 0 && mPlaybackData.isState(3)) {
                perform("action_pause");
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the release position in milliseconds; the bar's max comes from the last
            // reported total time.
            if (seekBar.getMax() > 0) {
                perform("action_skip_to", seekBar.getProgress());
            }
        }
    };

    /**
     * Routes clicks by the view's tag string, so each control's tag must equal one of the BTN_
     * constants. An unmatched tag does nothing, and a null tag makes the String switch throw.
     */
    private View.OnClickListener oclRadiobuttons = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((String) view.getTag()) {
                case BTN_PLAY_PAUSE:
                    // Play/pause is the only button checked for an empty playlist, because the
                    // other buttons only get this listener once the receiver enables them.
                    if (mPlaybackData.getPlaylistSize() > 0) {
                        perform(mPlaybackData.isState(3) ? "action_pause" : "action_play");
                    } else {
                        Log.e(TAG, "No data, load audios through load() method");
                    }
                    break;
                case BTN_SKIP_NEXT:
                    perform("action_next");
                    break;
                case BTN_SKIP_PREV:
                    perform("action_previous");
                    break;
                case BTN_FAST_REWIND:
                    perform("action_rewind");
                    break;
                case BTN_FAST_FORWARD:
                    perform("action_fast_foward");
                    break;
            }
        }
    };

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to state 0 and to -1 for the times and index; a time of -1
            // leaves the current-time label blank.
            final int pState = intent.getIntExtra("dataPlaybackState", 0);
            final int pCurrentTime = intent.getIntExtra("dataCurrentTime", -1);
            final int pTotalTime = intent.getIntExtra("dataTotalTime", -1);
            final int pCurrentIndex = intent.getIntExtra("dataCurrentIndex", -1);
            final ArrayList<Audio> pLstAudios = intent.getParcelableArrayListExtra("dataAudios");
            // Lists match only when their URLs agree position by position, so the same audios in a
            // different order count as a different playlist.
            boolean sameLstAudios = PlaybackData.verifySamePlaylist(mPlaybackData.getLstAudios(), pLstAudios);
            if (sameLstAudios) {
                Log.v(TAG, "State Notified: same data, update playback values");
                mPlaybackData.setState(pState);

                // Index and times are copied only in states 2 to 5. In any other state the
                // previous values stay and are redrawn.
                if (mPlaybackData.hasActiveState()) {
                    mPlaybackData.setCurrentIndex(pCurrentIndex);
                    mPlaybackData.setCurrentTime(pCurrentTime);
                    mPlaybackData.setTotalTime(pTotalTime);
                }
            } else if (mPlaybackData.getLstAudios() != null) {
                Log.w(TAG, "State Notified: diferent data, set content");
                perform("set_content");
            } else {
                // With nothing loaded here there is nothing to push. The broadcast data is
                // ignored, and the view is still redrawn from the old values.
                Log.w(TAG, "State notified: diferent data, no content to compare");
            }

            // The redraw runs on every broadcast, matching or not, so the controls always show
            // mPlaybackData rather than the raw broadcast.
            View view = getView();
            if (view != null) {
                final boolean hasActiveState = mPlaybackData.hasActiveState();
                final boolean canSkipPrev = mPlaybackData.canSkipPrev();
                final boolean canSkipNext = mPlaybackData.canSkipNext();

                SeekBar seekBar = view.findViewById(R.id.seekbar_playback);
                // Max and progress are in milliseconds, the same unit that onStopTrackingTouch
                // sends back with action_skip_to.
                seekBar.setMax(mPlaybackData.getTotalTime());
                seekBar.setProgress(mPlaybackData.getCurrentTime());

                TextView textView = view.findViewById(R.id.txt_playback_current_time);
                textView.setText(mPlaybackData.getCurrentTime() >= ZERO ?
                        getFormattedTime(mPlaybackData.getCurrentTime() / 1000) : "");

                textView = view.findViewById(R.id.txt_playback_total_time);
                textView.setText(mPlaybackData.getTotalTime() > ZERO ?
                        getFormattedTime(mPlaybackData.getTotalTime() / 1000) : "");

                ProgressBar progressBar = view.findViewById(R.id.pbr_playback_controls);
                // The spinner is shown only in state 1.
                progressBar.setVisibility(mPlaybackData.isState(1) ?
                        View.VISIBLE : View.GONE);

                ImageView imageView = view.findViewById(R.id.btn_playback_play_pause);
                // In state 3 the button shows the pause icon, matching the click handler, which
                // then sends action_pause.
                imageView.setImageResource(mPlaybackData.isState(3) ?
                        R.drawable.ic_pause : R.drawable.ic_play);

                // Rewind and forward work only in states 2 to 5. When disabled, the listener is
                // removed and the view is dimmed instead of calling setEnabled.
                imageView = view.findViewById(R.id.btn_playback_rewind);
                imageView.setAlpha(hasActiveState ? ALPHA_ENABLED : ALPHA_DISABLED);
                imageView.setOnClickListener(hasActiveState ? oclRadiobuttons : null);

                imageView = view.findViewById(R.id.btn_playback_forward);
                imageView.setAlpha(hasActiveState ? ALPHA_ENABLED : ALPHA_DISABLED);
                imageView.setOnClickListener(hasActiveState ? oclRadiobuttons : null);

                // Skip buttons follow the index bounds. With 3 audios at index 0, prev is dimmed
                // and next is active; with a single audio both are dimmed.
                imageView = view.findViewById(R.id.btn_playback_skip_prev);
                imageView.setAlpha(canSkipPrev ? ALPHA_ENABLED : ALPHA_DISABLED);
                imageView.setOnClickListener(canSkipPrev ? oclRadiobuttons : null);

                imageView = view.findViewById(R.id.btn_playback_skip_next);
                imageView.setAlpha(canSkipNext ? ALPHA_ENABLED : ALPHA_DISABLED);
                imageView.setOnClickListener(canSkipNext ? oclRadiobuttons : null);
            }

            if (mPlaybackListener != null) {
                mPlaybackListener.onStatusNotified(mPlaybackData);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        if (savedInstanceState != null) {
            // Restored data replaces anything load() stored before the view was recreated.
            mPlaybackData = savedInstanceState.getParcelable(KEY_PLAYBACK_DATA);
        }
        // Only play/pause is wired here; the other four buttons receive their listener from the
        // receiver once the state allows it.
        view.findViewById(R.id.btn_playback_play_pause).setOnClickListener(oclRadiobuttons);
        SeekBar seekbar = view.findViewById(R.id.seekbar_playback);
        seekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // BlendModeColorFilter needs API 29. Older versions use the PorterDuff overload, and both
        // tint the spinner with the same ARGB color using SRC_IN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((ProgressBar) view.findViewById(R.id.pbr_playback_controls)).getIndeterminateDrawable().setColorFilter(
                    new BlendModeColorFilter(Color.parseColor("#AAFFFFFF"), BlendMode.SRC_IN));
        } else {
            ((ProgressBar) view.findViewById(R.id.pbr_playback_controls)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAFFFFFF"),
                    PorterDuff.Mode.SRC_IN);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The receiver is registered before asking for status, so a notify_status broadcast
            // prompted by notifyStatus finds it in place.
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    playbackReceiver, new IntentFilter("notify_status"));
            PlaybackService.notifyStatus(activity);
        }
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The receiver is removed while paused, so broadcasts sent in the background are lost.
            // The view catches up through notifyStatus on the next resume.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_PLAYBACK_DATA, mPlaybackData);
        super.onSaveInstanceState(outState);
    }
}
