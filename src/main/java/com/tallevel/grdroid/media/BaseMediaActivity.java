/*
 * Plays one video inside an activity, either in an embedded VideoView or in a YouTube embed
 * fragment chosen by the video's type, and surrounds it with share buttons, a replay button, a
 * "discover" list of related videos and a newsletter signup. Callers use the static
 * startMediaActivity methods, which either open a YouTube-intent video with an external
 * ACTION_VIEW or start the concrete subclass with the video parcel and section in the extras.
 * onCreate wires the click listener and the discover RecyclerView; the public loadVideo() then
 * reads the extra and runs the private loadVideo, which sends analytics, builds the player,
 * downloads the discover XML and sets up the newsletter. Fields such as video, videoView,
 * playerState, timestamp and configs are shared by the player listeners, a delayed timeout
 * Runnable and the download callbacks, all on the main thread. configs must be set in onCreate
 * before any video is loaded, because loadVideo, sendInfostats and validateTimeout dereference it.
 */
package com.tallevel.grdroid.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeEmbedSupportFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.R;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRIDPreferences;
import com.tallevel.grdroid.infostats.InfoStats3;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.Downloader;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.objects.MediaConfigs;
import com.tallevel.grdroid.parsers.BasicContentHandler;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the MediaConfigs, the YouTube key, the error list, the hit sender and the
 * sharing logic. onCreate does not start playback, so a subclass must call loadVideo() itself once
 * the activity is created.
 */
public abstract class BaseMediaActivity extends AppCompatActivity {
    public static final String TAG = "BaseMediaActivity";
    /**
     * Intent extra keys; getVideo, getSeccionForAds, getUrlAd and getJsonAd read them back from
     * the launching intent.
     */
    public static final String KEY_VIDEO = "video";
    public static final String KEY_SECCION = "seccion";
    public static final String KEY_ADURL = "urlad";
    public static final String KEY_ADJSON = "urljson";
    /**
     * Placeholder tokens that loadVideo replaces in the discover URL with the app id, GRID and app
     * version from configs.
     */
    public static final String ID_APP = "[IDAPP]";
    public static final String VERSION_APP = "[VERSIONAPP]";
    public static final String GRID = "[GRID]";
    public static final int YT_ERROR_COUNT_TO_FORCE_FALLBACK = 5;

    protected static final int BACK = -1;
    /**
     * Values stored in playerState; the timeout Runnable acts only while playerState is
     * STATE_PREPARING.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_END = 5;
    private static final int STATE_PAUSED = 5;
    /**
     * Passed both as the line arguments of Utilities.showCustomToast and as setMaxLines values for
     * the newsletter title.
     */
    private static final int SINGLE_LINE = 1;
    private static final int MULTI_LINE = 2;
    /**
     * Vertical bias values for the player container: TOP while the discover list is shown, CENTER
     * otherwise.
     */
    private static final float TOP = 0f;
    private static final float CENTER = .5f;

    private static String urlAd = "";
    private static String jsonAd = "";

    /**
     * Playback position in milliseconds, saved in onStop and releaseLocalPlayer and used by
     * onResume to seek back.
     */
    private int currentPosition;
    private Video video;
    private boolean playFinished;
    /**
     * Written by the local player listeners, buildLocalPlayer, buildYoutubePlayer and the
     * VideoView pause override, and read by the timeout check.
     */
    private int playerState;
    private MediaConfigs configs;
    private MediaPlayer.OnCompletionListener mpOnCompletionListener;
    private MediaPlayer.OnErrorListener mpOnErrorListener;
    private MediaPlayer.OnPreparedListener mpOnPreparedListener;
    private VideoView videoView;
    private List<Video> lstVideosDiscover;
    private DiscoverAdapter discoverAdapter;
    /**
     * Last `what` code seen by the local error listener; the completion listener logs it when it
     * is nonzero.
     */
    private int errorCode;
    /**
     * hasDiscover is true only after a successful discover download with at least one video;
     * canShowDiscover and newsletterSingleLine are derived from orientation in setupVars.
     */
    private boolean hasDiscover;
    private boolean hasNewsletter;
    private boolean canShowDiscover;
    private boolean newsletterSingleLine;
    private String textNewsletter;
    private boolean isFullscreen;
    /**
     * Set in onPause when the local player was playing and consumed once in onResume.
     */
    private boolean playOnStart;
    /**
     * Start time of the current local prepare; onPrepared sets it to 0, which disarms the pending
     * timeout check.
     */
    private long timestamp;
    /**
     * ytApiKey and ytErrorsWithoutFallback are fetched from the subclass on the first YouTube
     * build and cached for later videos.
     */
    private int ytErrorCount;
    private String ytApiKey;
    private String[] ytErrorsWithoutFallback;

    /**
     * Integer tags the click listener parses from each clicked view's tag, so every view given
     * ocListener needs one of these numbers as its tag.
     */
    protected static final int FACEBOOK = 0;
    protected static final int TWITTER = 1;
    protected static final int E_MAIL = 2;
    protected static final int WAPP = 3;
    protected static final int HANG = 4;
    protected static final int SHARE = 5;
    protected static final int RELOAD = 6;
    protected static final int NEWSLETTER = 7;
    protected static final int SEND_NEWSLETTER = 8;

    private View.OnClickListener ocListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view with no tag yields the string "null", and Integer.parseInt then throws
            // NumberFormatException.
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            Animation anim;
            switch (tag) {
                case FACEBOOK:
                case TWITTER:
                case E_MAIL:
                case WAPP:
                case HANG:
                case SHARE:
                    anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_grow);
                    v.startAnimation(anim);
                    // Sharing is delegated to the subclass with the current video and configs.
                    share(tag, video, configs);
                    break;
                case RELOAD:
                    // The replay button restarts local playback from 0 and hides itself.
                    playFrom(0);
                    v.setVisibility(View.GONE);
                    break;
                case NEWSLETTER:
                    anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_grow);
                    v.startAnimation(anim);
                    // In landscape, a tap while the inline email field is visible sends the
                    // address. Otherwise the tap toggles the newsletter area open or closed.
                    if (findViewById(R.id.et_mail_newsletter_land).getVisibility() == View.VISIBLE) {
                        sendNewsLetter();
                    } else {
                        // isExpanded is the new state: if the watched view is hidden now it
                        // becomes expanded, and if it is visible it collapses.
                        boolean isExpanded = findViewById(newsletterSingleLine ? R.id.et_mail_newsletter_land : R.id.container_newsletter).getVisibility() != View.VISIBLE;
                        showNewsLetterContainer(isExpanded);
                    }
                    break;
                case SEND_NEWSLETTER:
                    sendNewsLetter();
                    break;
            }
        }
    };
    /**
     * Receives the result of the discover XML download, which DiscoverContentHandler has already
     * parsed into lstVideosDiscover.
     */
    private DownloadListener dlDiscover = new DownloadListener() {

        @Override
        public void onXMLReady(boolean status) {
            // Both a successful status and a non-empty list are needed; a successful download that
            // parses zero videos hides the list.
            hasDiscover = status && !lstVideosDiscover.isEmpty();

            if (hasDiscover) {
                if (discoverAdapter != null) {
                    discoverAdapter.swapData(lstVideosDiscover);
                }
                RecyclerView rvDiscover = findViewById(R.id.rv_discover);
                if (rvDiscover != null) {
                    rvDiscover.smoothScrollToPosition(0);
                }
            }
            // The player is centered when there is no discover list and pinned to the top when the
            // list is shown below it.
            centerPlayerContainer(!hasDiscover);
            showDiscover(hasDiscover);
        }

        @Override
        public void onImagesReady() {
        }
    };

    /**
     * Método estático para invocar la Actividad si no se sabe si el video será local o de Youtube.
     * En base al video enviado se desicidirá un intent local o youtube.
     * @param context Context.
     * @param activityClass Clase de la actividad que implemente BaseMediaActivity
     * @param video video a mostrar, puede ser local o de youtube.
     * @param seccionRef Seccion o referencia para obtener el ad
     */
    public static void startMediaActivity(Context context, Class<?> activityClass, Video video, String seccionRef) {
        if (context != null) {
            // Only YouTube-intent videos with a non-empty URL leave the app through ACTION_VIEW;
            // one without a URL still opens the subclass. The video must not be null, or
            // isYoutubeIntent throws.
            if (video.isYoutubeIntent() && !Utilities.isNullorEmpty(video.getUrlVideo())) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrlVideo())));
            }else {
                Intent intent = new Intent(context, activityClass);
                intent.putExtra(KEY_VIDEO, video);
                intent.putExtra(KEY_SECCION, seccionRef);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Método estático para invocar la Actividad si no se sabe si el video será local o de youtube.
     * En base al video enviado se desiciderá un intent local o youtube.
     * Reemplazará el método start especificando la sección nulleada.
     * @param context Context.
     * @param activityClass Clase de la actividad que implemente BaseMediaActivity
     * @param video Video a mostrar, puede ser local o de youtube.
     */
    public static void startMediaActivity(Context context, Class<?> activityClass, Video video) {
        if (context != null) {
            if (video.isYoutubeIntent() && !Utilities.isNullorEmpty(video.getUrlVideo())) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrlVideo())));
            }else {
                Intent intent = new Intent(context, activityClass);
                intent.putExtra(KEY_VIDEO, video);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Método estático para invocar la Actividad si el video será local.
     * @param context Context.
     * @param activityClass Clase de la actividad que implemente BaseMediaActivity
     * @param video video de tipo local a mostrar.
     */
    public static void startMediaActivity(Context context, Class<?> activityClass, MediaVideo video) {
        // Wraps the MediaVideo in a Video and goes through the overload without a section.
        startMediaActivity(context, activityClass, new Video(video));
    }

    protected Video getVideo() {
        // Returns null when the intent carries no video extra.
        return getIntent().getParcelableExtra(KEY_VIDEO);
    }

    protected String getSeccionForAds() {
        return getIntent().getStringExtra(KEY_SECCION);
    }

    protected String getUrlAd() {
        return getIntent().getStringExtra(this.KEY_ADURL);
    }

    protected String getJsonAd() {
        return getIntent().getStringExtra(this.KEY_ADJSON);
    }

    /**
     * Loads the intent's video only while no video is loaded, so repeated calls do nothing. It
     * passes false so the discover list is downloaded.
     */
    public void loadVideo() {
        if (video == null) {
            loadVideo(getVideo(), false);
        }
    }

    /**
     * Creates the three local-player callbacks; buildLocalPlayer registers them on the VideoView
     * it creates.
     */
    private void setupLocalListeners() {
        mpOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is marked ended and the replay button is shown.
                playerState = BaseMediaActivity.STATE_END;
                if (errorCode != 0) {
                    Log.e(TAG, "LocalPlayer errorCode: " + errorCode);
                }
                showReplay(true);
            }
        };

        mpOnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "LocalPlayer onError():" + what);
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not called; the activity finishes with a toast instead.
                errorCode = what;
                String errorMessage;
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        errorMessage = "Error " + what + " Bad Media format";
                        break;
                    case -38:
                        errorMessage = "Error -38";
                        break;
                    default:
                        errorMessage = "Error " + what + " Unexpected Media error";
                }
                // Every local playback error ends the activity.
                finishWithMessage(errorMessage);
                return true;
            }
        };

        mpOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Clearing timestamp here is what stops the pending timeout Runnable from
                // finishing the activity once the media is ready.
                playerState = STATE_PREPARED;
                timestamp = 0;
                videoView.start();
                showProgressBar(false);
            }
        };
    }

    /**
     * Creates the VideoView on first use and reuses it afterwards; playback begins in onPrepared
     * once the URI finishes preparing.
     */
    private void buildLocalPlayer() {
        playerState = STATE_PREPARING;

        if (TextUtils.isEmpty(video.getUrlVideo())){
            // An empty URL ends the activity with the default error message before any timeout is
            // armed.
            finishWithMessage(null);
            return;
        }
        // Arms the prepare timeout before the URI is set.
        validateTimeout();

        if (videoView == null) {
            Log.w(TAG, "local player null: " + video.getUrlVideo());
            setupLocalListeners();

            // Overrides pause so every pause, including those from the media controller, updates
            // playerState. It is built with the application context.
            videoView = new VideoView(getApplicationContext()) {
                @Override
                public void pause() {
                    super.pause();
                    playerState = STATE_PAUSED;
                }
            };

            try {
                // Devices whose model name contains the checked substring get no media controller;
                // any exception while creating one is logged and playback continues without it.
                if (!Build.MODEL.toLowerCase(Utilities.LOCALE_MX).contains("kindle")) {
                    MediaController mediaController = new MediaController(this);
                    mediaController.setEnabled(true);
                    // show(0) keeps the controller visible until it is explicitly hidden.
                    mediaController.show(0);
                    videoView.setMediaController(mediaController);
                }
            }catch(Exception e){
                Log.e(TAG, "Media Controller UnSupported!!! " + e.getMessage());
            }

            videoView.setOnCompletionListener(mpOnCompletionListener);
            videoView.setOnErrorListener(mpOnErrorListener);
            videoView.setOnPreparedListener(mpOnPreparedListener);
            videoView.setVideoURI(Uri.parse(video.getUrlVideo()));
            videoView.requestFocus();

            FrameLayout playerContainer = findViewById(R.id.frame_player_container);
            // Clears the container first, removing any previous player view such as the YouTube
            // fragment's, so only the VideoView is shown.
            playerContainer.removeAllViews();
            playerContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Reuse path: the listeners stay registered and only the URI changes, which triggers a
            // new prepare.
            if (videoView.canPause()) {
                videoView.pause();
            }
            videoView.setVideoURI(Uri.parse(video.getUrlVideo()));
        }
    }

    /**
     * Saves the position before stopping, then drops the view and its listeners so the next
     * buildLocalPlayer creates a fresh VideoView.
     */
    private void releaseLocalPlayer() {
        if (videoView != null) {
            currentPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.stopPlayback();
        }
        FrameLayout playerContainer = findViewById(R.id.frame_player_container);
        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }

        mpOnCompletionListener = null;
        mpOnErrorListener = null;
        mpOnPreparedListener = null;
        videoView = null;
    }

    private void setupYoutubeListeners() {
    }

    /**
     * Read once on the first YouTube build and cached in ytApiKey.
     */
    public abstract String getYoutubeApiKey(); //abstracto - implementacion en sub-clase

    /**
     * Expected as a comma-separated list; buildYoutubePlayer splits it, and null means an empty
     * list.
     */
    public abstract String getYoutubeErrorsWithoutFallback(); //abstracto - implementacion en sub-clase

    /**
     * Called on every loadVideo, including the reload after a fallback.
     */
    public abstract void sendGRCxenseHit(Video video); //abstracto - implementacion en sub-clase

    /**
     * Embeds a YouTube fragment, then downloads the ad configuration and starts the video once the
     * download answers.
     */
    private void buildYoutubePlayer() {
        if (TextUtils.isEmpty(video.getProviderIdVideo())) {
            // Without a provider id the video cannot be embedded, so it falls back to the local
            // player.
            fallback("Youtube providerIdVideo null or empty");
            return;
        }
        showProgressBar(false);
        ytErrorCount = 0;
        if (ytApiKey == null) {
            ytApiKey = getYoutubeApiKey();
        }
        if (ytErrorsWithoutFallback == null) {
            String errorLst = getYoutubeErrorsWithoutFallback();
            // "a,b" becomes {"a", "b"}; the pieces are not trimmed, so "a, b" keeps a leading
            // space on "b".
            ytErrorsWithoutFallback = errorLst != null? errorLst.split(","):new String[0];
        }
        playerState = STATE_PREPARING;
        setupYoutubeListeners();

        final YouTubeEmbedSupportFragment youTubeEmbedFragment = new YouTubeEmbedSupportFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment replaces whatever is in the container. commit() is asynchronous, so the
        // fragment is attached later.
        fragmentTransaction.replace(R.id.frame_player_container, youTubeEmbedFragment).commit();
        youTubeEmbedFragment.initialize(ytApiKey);
        // If the YouTube service is unavailable, only a toast is shown; the fragment stays in
        // place with no video and the progress bar is already hidden.
        YouTubeInitializationResult status = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
        boolean serviceInitialized = status.equals(YouTubeInitializationResult.SUCCESS);
        if (serviceInitialized) {
            Log.i(TAG, "Youtube service was initialized...");
            // The ad URL comes from a string resource whose placeholders processAdUrl fills with
            // this video's id and the section.
            String urlWS = processAdUrl(this, getString(R.string.url_media_ads), String.valueOf(video.getIdVideo()), getSeccionForAds());
            // JSON body template whose bracketed tokens processAdJson replaces with device and
            // account values.
            String jsonParams = processAdJson(this, "{\"idApp\":\"[plaza]\",\"versionApp\":\"[versionapp]\",\"grid\":\"[grid]\",\"fpCuenta\":\"[fpcuenta]\",\"modeloDispositivo\":\"[modelo]\", \"versionSO\":\"[osversion]\"}");
            Log.i(TAG, "urlAd: " + urlWS);
            Log.i(TAG, "jsonAd: " + jsonParams);
            new JsonDownloader().body(jsonParams).async(urlWS, new Downloader.DownloadListener() {

                @Override
                  public void onDownloadReady(boolean status, Map<String, Object> additionalData) {
                    // The response is read from additionalData under "jsonResponse";
                    // additionalData itself is used without a null check.
                    JSONObject jResponse = (JSONObject) additionalData.get("jsonResponse");
                    if (jResponse != null && status) {
                        Log.i(TAG, "onDownloadReady() success: " + status + " jResponse: " + jResponse.toString());
                        // With a valid response, the ad embed config is set before the video; on
                        // failure the same video still plays without it.
                        youTubeEmbedFragment.setEmbedConfigProvider(new HostAppEmbedConfigProvider(jResponse.toString()));
                        Log.i(TAG, "onDownloadReady() playing video: " + video.getProviderIdVideo());
                        youTubeEmbedFragment.setVideo(video.getProviderIdVideo());
                        youTubeEmbedFragment.play();
                    } else {
                        Log.e(TAG, "onDownloadReady() Playing video: " + video.getProviderIdVideo() + " Error retrievin ads configuration");
                        youTubeEmbedFragment.setVideo(video.getProviderIdVideo());
                        youTubeEmbedFragment.play();
                    }
                }
            });
        } else {
            Utilities.showCustomToast("Actualiza la App YouTube para poder visualizar videos.", SINGLE_LINE, SINGLE_LINE, getApplicationContext());
            Log.e(TAG, "Youtube service was not inicialized!");
        }
    }

    private void releaseYoutubePlayer() {
        // Removes whatever fragment occupies the container. commitAllowingStateLoss does not throw
        // when called after the state has been saved, for example from onDestroy.
        Fragment youTubeFragment = getSupportFragmentManager().findFragmentById(R.id.frame_player_container);
        if (youTubeFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(youTubeFragment).commitAllowingStateLoss();
        }
        FrameLayout playerContainer = findViewById(R.id.frame_player_container);
        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }
    }

    /**
     * Central load sequence: reset state, update the UI, send analytics, build the player, start
     * the discover download, then set up the newsletter. switchToLocalPlayer is true only when
     * called from fallback.
     */
    private void loadVideo(Video video, boolean switchToLocalPlayer) {
        this.video = video;
        playFinished = false;
        currentPosition = 0;

        showProgressBar(true);
        showReplay(false);

        // Analytics go out before the player is built, so a fallback reload sends a second hit,
        // using the error module.
        sendInfostats();
        sendGRCxenseHit(video);

        // Type 3 always uses YouTube, types 0 and -5 always use the local player, and any other
        // type uses YouTube only when a provider id is present.
        switch (this.video.getTipoVideo()) {
            case 3:
                buildYoutubePlayer();
                break;
            case 0:
            case -5: // tipo asignado en fallback()
                buildLocalPlayer();
                break;
            default:
                if (!TextUtils.isEmpty(this.video.getProviderIdVideo())) {
                    buildYoutubePlayer();
                }else {
                    buildLocalPlayer();
                }
        }
        // Cleared here and set again by dlDiscover when the download returns. On the fallback path
        // no download runs and showDiscover is not called, so the list views keep their current
        // visibility.
        hasDiscover = false;
        if (!TextUtils.isEmpty(this.video.getUrlDiscover())) {
            if (!switchToLocalPlayer) {
                String discoverURL = this.video.getUrlDiscover();
                // For example, "...?app=[IDAPP]&g=[GRID]&v=[VERSIONAPP]" gets each token replaced.
                // A null config value would make String.replace throw.
                discoverURL = discoverURL.replace(ID_APP, configs.getIdApp());
                discoverURL = discoverURL.replace(GRID, configs.getGrid());
                discoverURL = discoverURL.replace(VERSION_APP, configs.getAppVersion());

                // Each load gets a new list; the content handler fills it and dlDiscover swaps it
                // into the adapter.
                lstVideosDiscover = new ArrayList<>();
                Net.downloadXML(discoverURL, Xml.Encoding.UTF_8,
                        new DiscoverContentHandler(lstVideosDiscover), "greforma/iphonenoticias", dlDiscover);
            }
        }else {
            centerPlayerContainer(true);
            showDiscover(false);
        }
        // The newsletter appears only when a newsletter URL is configured, the video is TV and the
        // video does not disable it.
        hasNewsletter = !TextUtils.isEmpty(configs.getUrlNewsletter()) && this.video.isTv() && !this.video.disableNewsLetter();
        textNewsletter = getString(R.string.video_newsletter, this.video.getPrograma());

        findViewById(R.id.container_newsletter_land).setVisibility(hasNewsletter ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btn_show_newsletter).setVisibility(hasNewsletter ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.txt_newsletter)).setText(textNewsletter);
        ((TextView) findViewById(R.id.txt_newsletter_land)).setText(textNewsletter);

        // Keeps the current expanded state across video changes, but collapses it when the new
        // video has no newsletter.
        boolean isExpanded = findViewById(newsletterSingleLine ? R.id.et_mail_newsletter_land : R.id.container_newsletter).getVisibility() == View.VISIBLE;
        showNewsLetterContainer(hasNewsletter && isExpanded);
    }

    /**
     * Called from a discover item click. Players are released only when the video type changes, so
     * consecutive local videos reuse the same VideoView.
     */
    private void loadNewVideo(Video video) {
        if (!this.video.sameVideoTypeAs(video)) {
            releasePlayers();
        }

        loadVideo(video, false);
    }

    /**
     * Type -5 makes loadVideo choose the local player, and makes sendInfostats report the error
     * module with this message.
     */
    private void fallback(String message) {
        Log.w(TAG, "fallback()" + message);

        releaseYoutubePlayer();
        video.setTipoVideo(-5);
        video.setErrorDescription(message);

        loadVideo(video, true);
    }

    /**
     * Only affects the local player; with YouTube, videoView is null and the call just hides the
     * replay button.
     */
    private void playFrom(int position) {
        currentPosition = position;
        showReplay(false);
        if (videoView != null) {
            videoView.seekTo(currentPosition);
            videoView.start();
        }
    }

    private void showDiscover(boolean isVisible) {
        // Portrait only, because canShowDiscover is false in landscape.
        boolean discoverVisible = canShowDiscover && isVisible;
        int visibility = discoverVisible ? View.VISIBLE : View.GONE;
        TextView txtDiscover = findViewById(R.id.txt_discover_title);
        RecyclerView rvDiscover = findViewById(R.id.rv_discover);
        if (txtDiscover != null) {
            txtDiscover.setVisibility(visibility);
        }
        if (rvDiscover != null) {
            rvDiscover.setVisibility(visibility);
        }
    }

    /**
     * In landscape, expanded means a send icon, an inline email field, the program text on one
     * line and a container width of 0. Collapsed uses a mailbox icon, a fixed two-line label and
     * wrap_content. In portrait only the separate container_newsletter toggles.
     */
    private void showNewsLetterContainer(boolean isExpanded) {
        int width = newsletterSingleLine && isExpanded ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        findViewById(R.id.container_newsletter_land).getLayoutParams().width = width;
        findViewById(R.id.et_mail_newsletter_land).setVisibility(newsletterSingleLine && isExpanded ? View.VISIBLE : View.GONE);
        TextView txtNewsletter = findViewById(R.id.txt_newsletter_land);
        txtNewsletter.setText(newsletterSingleLine && isExpanded ? textNewsletter : "SÍGUENOS\nEN TU MAIL");
        txtNewsletter.setMaxLines(newsletterSingleLine && isExpanded ? SINGLE_LINE : MULTI_LINE);
        ((ImageView) findViewById(R.id.btn_show_newsletter)).setImageResource(newsletterSingleLine && isExpanded ? R.drawable.ic_send : R.drawable.ic_mailbox);
        findViewById(R.id.container_newsletter).setVisibility(newsletterSingleLine || !isExpanded ? View.GONE : View.VISIBLE);
    }

    private void showProgressBar(boolean isVisible) {
        findViewById(R.id.pbr_video_player).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showReplay(boolean isVisible) {
        findViewById(R.id.btn_replay).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void finishWithMessage(String errorMessage) {
        // A null message falls back to the default error string before the activity finishes.
        Utilities.showCustomToast(errorMessage == null ? getString(R.string.video_txt_error) : errorMessage, SINGLE_LINE, SINGLE_LINE, this);
        finish();
    }

    private void centerPlayerContainer(boolean isCentered) {
        FrameLayout playerContainer = findViewById(R.id.frame_player_container);
        if (playerContainer != null) {
            // The container must use ConstraintLayout params or the cast throws; a bias of 0 pins
            // it to the top and 0.5 centers it.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();
            params.verticalBias = isCentered ? CENTER : TOP;
        }
    }

    private void releasePlayers() {
        // The local player is released only if it exists; the YouTube fragment removal runs every
        // time and does nothing when no fragment is there.
        if (videoView != null) {
            releaseLocalPlayer();
        }
        releaseYoutubePlayer();
    }

    private void sendInfostats() {
        // Nothing is sent when no module is configured. For fallback videos the error module is
        // used, with for example grcd1="Error:Youtube providerIdVideo null or empty".
        String is3modulo = configs.getIs3Modulo();
        if (!Utilities.isNullorEmpty(is3modulo)) {
            String is3grc = null;

            if (video.getTipoVideo() == -5) {
                is3modulo = configs.getIs3ModuloError();
                is3grc = "grcd1=\"Error:" + video.getErrorDescription() + "\"";
            }
            InfoStats3.sendInfoStat(getApplicationContext(), is3modulo, video.getIs3idfp(), video.getIs3fechapub(), video.isLibre(), is3grc);
        }
    }

    private void sendNewsLetter() {
        // Reads the inline landscape field or the portrait field, depending on orientation.
        Editable etText = ((EditText) findViewById(newsletterSingleLine ? R.id.et_mail_newsletter_land : R.id.et_mail_newsletter)).getText();
        String eMail = etText != null ? etText.toString() : "";
        if (eMail.contains("@") && eMail.contains(".") && eMail.length() > 5) {
            final String programa = video.getPrograma();
            // Form fields posted to the newsletter URL; the email is UTF-8 encoded first.
            ContentValues values = Net.buildContentValues("IdCanal", video.getIdCanal(),
                    "IdPrograma", video.getIdPrograma(),
                    "IdUsuario", configs.getIdSuscriptor(),
                    "Email", Utilities.encodeUTF8(eMail));
            final ContentValues response = new ContentValues();
            final BaseMediaActivity context = this;

            Net.downloadXML(configs.getUrlNewsletter(), Xml.Encoding.UTF_8, new BasicContentHandler(response), values, null, new DownloadListener() {

                @Override
                public void onXMLReady(boolean status) {
                    // Only a reply whose "string" value contains '|' is acted on. Its text before
                    // the first '|' is shown with {programa} replaced, while any reply containing
                    // "error" in any case shows a generic message; other replies leave the
                    // container open with no feedback.
                    if (status && response.size() > 0) {
                        String res = response.getAsString("string");
                        if (res != null && res.contains("|")) {
                            boolean error = res.toLowerCase().contains("error");
                            String message = error ? "No disponible por el momento." : res.split("\\|")[0].replace("{programa}", programa);
                            Utilities.showCustomToast(Utilities.fromHtml(message).toString(), SINGLE_LINE, SINGLE_LINE, context);
                            showNewsLetterContainer(false);
                        }
                    }
                }

                @Override
                public void onImagesReady() {
                }
            });
        }else {
            Utilities.showCustomToast(getString(R.string.msg_incorrect_email), SINGLE_LINE, SINGLE_LINE, this);
        }
    }

    private void setupVars(Configuration newConfig){
        // Landscape hides the discover list and switches the newsletter to its single-line inline
        // form.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        canShowDiscover = !isLandscape;
        newsletterSingleLine = isLandscape;
    }

    /**
     * Posts a check after the configured timeout that finishes the activity only if the local
     * player is still preparing and timestamp is nonzero. Example: with a 10000 ms timeout, a
     * prepare done at 3000 ms sets timestamp to 0 and the check does nothing.
     */
    private void validateTimeout() {
        timestamp = System.currentTimeMillis();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A later call resets timestamp, so an older Runnable sees less elapsed time than
                // the timeout and does nothing.
                boolean isTimeout = timestamp > 0 && (System.currentTimeMillis() - timestamp) > configs.getTimeoutMillis();
                boolean isCorrectType = videoView != null  && playerState == STATE_PREPARING;

                if (isTimeout && isCorrectType) {
                    Log.e(TAG, "Player timeout");
                    if (videoView != null) {
                        finishWithMessage(null);
                    }
                }
            }
        }, configs.getTimeoutMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupVars runs before any view logic so the orientation flags are ready, and configs is
        // loaded before anything can call loadVideo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_media);

        setupVars(getResources().getConfiguration());
        configs = getMediaConfigs();

        findViewById(R.id.btn_replay).setOnClickListener(ocListener);

        findViewById(R.id.btn_share_all).setOnClickListener(ocListener);
        findViewById(R.id.btn_share_email).setOnClickListener(ocListener);
        findViewById(R.id.btn_share_facebook).setOnClickListener(ocListener);
        findViewById(R.id.btn_share_twitter).setOnClickListener(ocListener);
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(ocListener);

        findViewById(R.id.btn_show_newsletter).setOnClickListener(ocListener);
        findViewById(R.id.btn_newsletter_send).setOnClickListener(ocListener);

        // The adapter starts with no data; dlDiscover fills it, and a click loads the chosen video
        // in this same activity.
        discoverAdapter = new DiscoverAdapter(getLayoutInflater(), null, new DiscoverAdapter.VideoListener() {
            @Override
            public void OnVideoClick(Video video) {
                loadNewVideo(video);
            }
        });
        RecyclerView rvConciertos = findViewById(R.id.rv_discover);
        rvConciertos.setAdapter(discoverAdapter);
        rvConciertos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvConciertos.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes local playback only if it was playing when the activity paused.
        if (playOnStart) {
            playOnStart = false;
            playFrom(currentPosition);
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // Captured before super.onPause, while the player still reports whether it is playing.
            playOnStart = videoView.isPlaying();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (videoView != null) {
            // Pauses first, then saves the position so onResume can seek back to it.
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Players are released before super.onDestroy while the views and fragment manager are
        // still usable; the discover adapter is detached.
        releasePlayers();
        RecyclerView rvDiscover = findViewById(R.id.rv_discover);
        if (rvDiscover != null) {
            rvDiscover.setAdapter(null);
        }
        discoverAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupVars(newConfig);
        boolean isExpanded = findViewById(newsletterSingleLine ? R.id.et_mail_newsletter_land : R.id.container_newsletter).getVisibility() == View.VISIBLE;
        showNewsLetterContainer(hasNewsletter && isExpanded);
        showDiscover(hasDiscover);
    }

    private static String getAdPlaza(Context context) {
        // Maps known group ids to ad plaza strings, and any other id to the default. A null id
        // would make the string switch throw.
        String idGrupo = GRPreferences.getIdGrupo(context);
        switch (idGrupo) {
            case "453":
                return "elnorte";
            case "455":
                return "mural";
            case "652":
            case "653":
            case "654":
                return "cancha";
            case "685":
                return "avisosdeocasion";
            default:
                return "reforma";
        }
    }

    /**
     * The last parameter is the section name: it is lowercased with the Mexican locale, passed
     * through Utilities.removeAccents and inserted for [seccion]; when it is null or empty the
     * token is removed. A null or empty urlAd is returned unchanged.
     */
    public static String processAdUrl(Context context, String urlAd, String idVideo, String removeAccentsResult) {
        if (!Utilities.isNullorEmpty(urlAd)) {
            urlAd = urlAd.replace("[idvideo]", idVideo);
            urlAd = urlAd.replace("[plaza]", getAdPlaza(context));
            urlAd = urlAd.replace("[plataforma]", "android");
            urlAd = urlAd.replace("[aplicacion]", "noticias");
            if (!Utilities.isNullorEmpty(removeAccentsResult)) {
                removeAccentsResult = Utilities.removeAccents(removeAccentsResult.toLowerCase(Utilities.LOCALE_MX));
                urlAd = urlAd.replace("[seccion]", removeAccentsResult);
            }else {
                urlAd = urlAd.replace("[seccion]", "");
            }
        }

        return urlAd;
    }

    /**
     * Fills the device and account tokens in the ad body template. Here [plaza] gets the plaza id
     * from GRPreferences, not the plaza string that processAdUrl uses; null or empty input is
     * returned unchanged.
     */
    public static String processAdJson(Context context, String jsonAd) {
        if (!Utilities.isNullorEmpty(jsonAd)) {
            jsonAd = jsonAd.replace("[plaza]", GRPreferences.getPlazaId(context));
            jsonAd = jsonAd.replace("[versionapp]", InfoGR.getVersionName(context));
            jsonAd = jsonAd.replace("[grid]", GRIDPreferences.getGRID(context, 0));
            jsonAd = jsonAd.replace("[fpcuenta]", Utilities.getReffpUser(context));
            jsonAd = jsonAd.replace("[modelo]", Build.MODEL);
            jsonAd = jsonAd.replace("[osversion]", String.valueOf(Build.VERSION.SDK_INT));
            jsonAd = jsonAd.replace("[plataforma]", "android");
        }
        return jsonAd;
    }

    //abstracto - implementacion en sub-clase
    public abstract MediaConfigs getMediaConfigs();

    //abstracto - implementacion en sub-clase
    public abstract void share(int tipo, Video video, MediaConfigs configs);
}
