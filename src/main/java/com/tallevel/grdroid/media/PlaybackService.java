/*
 * Plays a list of audios from a started, unbound service. Each intent carries an action plus an
 * optional list, index, seek time and autoplay flag. onStartCommand swaps in a different playlist,
 * applies the action to a single MediaPlayer and answers with a status broadcast. load builds a
 * new player and prepares it asynchronously; onPrepared applies the pending seek and play flags,
 * onCompletion moves on to the next audio, and onError and release drop the player. The prepared
 * flag and state are shared by every path and decide which MediaPlayer calls may run.
 */
package com.tallevel.grdroid.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevel.grdroid.log.Log;

import java.util.ArrayList;

/**
 * Reproduce una lista de audios con un MediaPlayer. Recibe las acciones de
 * PlaybackControlsFragment (cada una con la lista, el indice y el tiempo a buscar) y avisa su
 * estado con el broadcast local "notify_status": estado, tiempo actual y total en milisegundos,
 * indice y lista de audios. Mientras reproduce avisa una vez por segundo.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "PlaybackService";

    private static final String ACTION_PLAY = "action_play";
    private static final String ACTION_PAUSE = "action_pause";
    private static final String ACTION_SKIP_TO = "action_skip_to";
    private static final String ACTION_NEXT = "action_next";
    private static final String ACTION_PREVIOUS = "action_previous";
    private static final String ACTION_REWIND = "action_rewind";
    private static final String ACTION_FAST_FOWARD = "action_fast_foward";
    private static final String ACTION_SET_CONTENT = "set_content";
    private static final String ACTION_NOTIFY_STATUS = "notify_status";

    /** Estados que lee PlaybackData: 1 muestra la carga, 3 es reproduciendo, 2 a 5 son sesion activa. */
    private static final int STATE_NONE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;

    /**
     * Rewind and fast forward move by this many milliseconds, clamped to 0 and to the duration.
     */
    private static final int SKIP_MS = 10000;
    /**
     * start() posts the first tick after this delay because onStartCommand has already broadcast
     * once.
     */
    private static final long REFRESH_MS = 1000;

    /**
     * A new player is created on each load and set to null by release, so every use is guarded by
     * prepared, which is true only between onPrepared and the next release.
     */
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    /**
     * Set by load from autoplay, or by a PLAY for the same index that is still preparing;
     * onPrepared reads it once.
     */
    private boolean playWhenPrepared;
    /**
     * Milliseconds to seek to when preparation ends; 0 starts from the beginning.
     */
    private int seekWhenPrepared;
    private int state = STATE_NONE;
    /**
     * Kept after release, so status broadcasts still report the last index.
     */
    private int currentIndex;
    private ArrayList<Audio> lstAudios;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while PLAYING, so a pause ends the chain on its next run without
     * removing it.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            sendStatus();
            if (state == STATE_PLAYING) {
                handler.postDelayed(this, REFRESH_MS);
            }
        }
    };

    /**
     * Pide al servicio que avise su estado actual con el broadcast "notify_status".
     */
    public static void notifyStatus(Context context) {
        // Explicit component plus this action makes onStartCommand only broadcast the status,
        // without touching playback.
        context.startService(new Intent(ACTION_NOTIFY_STATUS, null, context, PlaybackService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand() action: " + action);
        // The null check is needed before the switch, since switching on a null String throws
        // NullPointerException.
        if (action == null || ACTION_NOTIFY_STATUS.equals(action)) {
            sendStatus();
            return START_NOT_STICKY;
        }

        // Missing extras default to index 0, no seek and no autoplay.
        int index = intent.getIntExtra("index", 0);
        int timeToSeek = intent.getIntExtra("timeToSeek", 0);
        boolean autoplay = intent.getBooleanExtra("autoplay", false);
        ArrayList<Audio> lstIntent = intent.getParcelableArrayListExtra("lstAudioUrls");

        // Cualquier accion puede traer otra lista: se cambia el contenido antes de aplicarla
        if (lstIntent != null && !PlaybackData.verifySamePlaylist(lstAudios, lstIntent)) {
            // Releasing first drops the old list's player, so the action below sees prepared false
            // and state NONE and loads from the new list.
            release();
            lstAudios = lstIntent;
            currentIndex = index;
        }

        switch (action) {
            case ACTION_PLAY:
                // The same prepared audio just resumes; a timeToSeek in the intent is ignored on
                // this path.
                if (prepared && index == currentIndex) {
                    start();
                } else if (state == STATE_PREPARING && index == currentIndex) {
                    // The same audio is still preparing, so there is no second load; onPrepared
                    // will start it.
                    playWhenPrepared = true;
                } else {
                    // Example: PLAY index 2 while index 0 plays calls load(2, timeToSeek,
                    // autoplay), which releases index 0; with autoplay false it only prepares.
                    load(index, timeToSeek, autoplay);
                }
                break;
            case ACTION_PAUSE:
                // The refresh runnable stops on its next run because state is no longer PLAYING.
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    state = STATE_PAUSED;
                }
                break;
            case ACTION_SKIP_TO:
                // Example: skip to 30000 on the prepared current audio seeks and plays; for
                // another index the seek is applied in onPrepared after the load.
                if (prepared && index == currentIndex) {
                    mediaPlayer.seekTo(timeToSeek);
                    start();
                } else {
                    load(index, timeToSeek, autoplay);
                }
                break;
            case ACTION_NEXT:
                // At the last index (size - 1) nothing happens; the next audio starts at 0.
                if (lstAudios != null && currentIndex < lstAudios.size() - 1) {
                    load(currentIndex + 1, 0, autoplay);
                }
                break;
            case ACTION_PREVIOUS:
                if (currentIndex > 0) {
                    load(currentIndex - 1, 0, autoplay);
                }
                break;
            case ACTION_REWIND:
                if (prepared) {
                    mediaPlayer.seekTo(Math.max(0, mediaPlayer.getCurrentPosition() - SKIP_MS));
                }
                break;
            case ACTION_FAST_FOWARD:
                if (prepared) {
                    mediaPlayer.seekTo(Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + SKIP_MS));
                }
                break;
            // The list and index were already replaced above when they differed.
            case ACTION_SET_CONTENT:
                // Solo deja la lista y el indice, no reproduce
                break;
            default:
                Log.w(TAG, "Accion desconocida: " + action);
                break;
        }
        // Every handled action ends with one broadcast of the resulting state, such as PREPARING
        // right after a load.
        sendStatus();
        return START_NOT_STICKY;
    }

    /**
     * Prepara el audio del indice; al terminar de preparar busca timeToSeek y reproduce si
     * autoplay.
     */
    private void load(int index, int timeToSeek, boolean autoplay) {
        // Releasing first means an old player never keeps playing beside the new one, and a
        // rejected index leaves STATE_NONE.
        release();
        // An out-of-range index leaves nothing loaded and currentIndex unchanged.
        if (lstAudios == null || index < 0 || index >= lstAudios.size()) {
            Log.e(TAG, "load() sin audio para el indice " + index);
            return;
        }
        currentIndex = index;
        seekWhenPrepared = timeToSeek;
        playWhenPrepared = autoplay;
        // Listeners are set before prepareAsync so the prepared and error callbacks reach this
        // service.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(lstAudios.get(index).getUrlAudio());
            mediaPlayer.prepareAsync();
            // PREPARING is set only once prepareAsync returns; if setDataSource or prepareAsync
            // throws, release leaves STATE_NONE.
            state = STATE_PREPARING;
        } catch (Exception e) {
            Log.e(TAG, "load() " + e.getMessage());
            release();
        }
    }

    private void start() {
        // Precondition: the player is prepared.
        mediaPlayer.start();
        state = STATE_PLAYING;
        // Removing first keeps a single refresh chain when start runs repeatedly.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    /**
     * Works with or without a player; afterwards status reports STATE_NONE and zero times.
     */
    private void release() {
        handler.removeCallbacks(refresh);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = STATE_NONE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start and sendStatus, which both read the player's position only when
        // prepared.
        prepared = true;
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
        }
        if (playWhenPrepared) {
            start();
        } else {
            // Prepared without autoplay counts as paused, which PlaybackData treats as an active
            // session.
            state = STATE_PAUSED;
        }
        sendStatus();
    }

    /**
     * Al terminar pasa al siguiente audio de la lista; al terminar el ultimo queda en pausa.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: with three audios, finishing index 1 loads index 2 with autoplay; finishing
        // index 2 leaves the player prepared at its end, in PAUSED.
        if (lstAudios != null && currentIndex < lstAudios.size() - 1) {
            load(currentIndex + 1, 0, true);
        } else {
            handler.removeCallbacks(refresh);
            state = STATE_PAUSED;
        }
        sendStatus();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError() what: " + what + ", extra: " + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        release();
        sendStatus();
        return true;
    }

    private void sendStatus() {
        Intent status = new Intent(ACTION_NOTIFY_STATUS);
        status.putExtra("dataPlaybackState", state);
        // Times are read only when prepared because mediaPlayer may be null otherwise.
        status.putExtra("dataCurrentTime", prepared ? mediaPlayer.getCurrentPosition() : 0);
        status.putExtra("dataTotalTime", prepared ? mediaPlayer.getDuration() : 0);
        status.putExtra("dataCurrentIndex", currentIndex);
        // The list goes with every status so receivers can rebuild the playlist; it is null before
        // any content arrives.
        status.putParcelableArrayListExtra("dataAudios", lstAudios);
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
    }

    @Override
    public void onDestroy() {
        // Frees the player and removes any pending refresh so no tick runs after destruction.
        release();
        super.onDestroy();
    }
}
