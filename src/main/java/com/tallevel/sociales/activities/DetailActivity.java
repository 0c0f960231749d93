/*
 * Shows one or more articles in a detail screen, hosting either a pager fragment or a
 * single-article fragment in detail_container, with a toolbar, an expanding share button and an
 * audio bar that downloads and plays an article's MP3. The static open() methods apply the stored
 * night mode, hand the article list over through the static articulosData field rather than the
 * Intent, and put the start page, section id and flags into extras; restoreData reads both in
 * onCreate. The audio bar is wired in a pre-draw callback because its slide distance is the bar's
 * measured height, and the isPlaying/isPause flags carry the player state between downloadAudio,
 * playAudio, resumeAudio, pauseAudio and stopAudio. Page changes arrive through onPageChanged,
 * which updates the listen button and the current audio, and onSaveInstanceState stores the page,
 * button and audio state that the pre-draw callback replays after recreation.
 */
package com.tallevel.sociales.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.interfaces.SwitchViewListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.dialogs.FontSizeDialog;
import com.tallevel.sociales.fragments.DetailFragment;
import com.tallevel.sociales.fragments.PagerDetailFragment;
import com.tallevel.sociales.interfaces.PagerChangeListener;
import com.tallevel.sociales.objects.Action;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Audio;
import com.tallevel.sociales.utils.DownloadAudio;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.ExpandingFAB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailActivity extends ParentActivity implements PagerChangeListener {

    public static final String TAG = "DetailActivity";
    /**
     * Keys for the launch extras (section, article, page, favorite, gallery id) and for the saved
     * instance state; KEY_CURRENT_PAGE and KEY_FAVORITO are read from both bundles.
     */
    private static final String KEY_ID_SECCION = "idSeccion";
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_DETAIL_LST_ARTS = "detailLstArts";
    private static final String KEY_EFAB_OPEN = "efabOpen";
    private static final String KEY_EFAB_VISIBLE = "efabVisible";
    private static final String KEY_ALREADY_LOADED = "alreadyLoaded";
    private static final String KEY_FAVORITO = "favorito";
    private static final String KEY_CURRENT_PAGE = "keyCurrentPage";
    private static final String KEY_URL_ARTICLE = "urlArticle";
    private static final String KEY_FROM_GALLERY_ID = "DAFgid";
    private static final String KEY_AUDIOBAR_VISIBLE = "audiobarVisible";
    private static final String KEY_AUDIOBAR_PAUSED = "audiobarPaused";
    private static final String KEY_AUDIOBAR_CURRENT = "audiobarCurrent";
    private static final String KEY_AUDIOBAR_PATH = "audiobarPath";
    private static final String KEY_SHAREFAB_TRANSLATION = "shareFABTranslation";

    private Toolbar toolbar;
    private AppBarLayout appBarDetail;
    private String idSeccion;
    private List<ArticuloBase> articulos;
    /**
     * Holds the list passed to open() until restoreData copies it into articulos; being static, it
     * is shared by every instance, so the most recent open() call decides what the next instance
     * shows.
     */
    private static List<ArticuloBase> articulosData;
    private ActionBar.OnMenuVisibilityListener menuListener;
    /**
     * Index into articulos of the page shown: taken from the extras on first load, from saved
     * state after recreation, and from onPageChanged while paging.
     */
    private int currentPage;
    private boolean favorito, mAlreadyLoaded;
    private boolean lastVisibility;
    /**
     * Passed to shareFAB.setup; saved across recreation and read back from the button before it is
     * rebuilt on a configuration change.
     */
    private boolean efabOpen = true, efabVisible = true;
    private ExpandingFAB shareFAB;
    private float shareFABTranslation;
    /**
     * onCreate runs changeIconStatus only while this is 0, and raises it once that has run.
     */
    private int counter;
    private int fromGalleryId;
    private ImageButton escucharNota;

    private LinearLayout seekbarContainer;
    private ImageView playButton;
    private SeekBar audioProgress;
    private TextView audioStart, audioEnd;
    private TextView audioTitle;
    private VideoView audioPlayer;

    private Audio audio;
    /**
     * Both false means nothing is loaded, so a play or toggle starts a download; isPause means the
     * loaded file can be resumed without downloading again.
     */
    private boolean isPlaying, isPause;
    private boolean seekbarVisible;
    /**
     * Audio state read from the saved bundle and replayed later: audiobarCurrent is the position
     * to seek to, audiobarPaused re-pauses after preparing, and audiobarPath is the downloaded
     * file to reload.
     */
    private int audiobarCurrent;
    private String audiobarPath;
    private boolean audiobarVisible, audiobarPaused;
    /**
     * Set by onConfigurationChanged so that the next onPageChanged call is skipped once, leaving
     * the audio and page index untouched, and then cleared.
     */
    private boolean configChanged;

    private SwitchViewListener switchListener;


    /**
     * Filters the list to displayable types, then finds the start index by reference identity
     * (==); if item is not in the filtered list the index stays 0. The list travels through
     * articulosData, not the extras, and night mode is applied before launch so the new screen
     * opens in the stored mode.
     */
    public static void open(Context context, List<ArticuloBase> articulosList, ArticuloBase item,
                            String idSeccion, int fromGalleryId, boolean isFavorito) {
        AppCompatDelegate.setDefaultNightMode(
                Prefs.getNightMode(context) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);

        articulosList = filterArticles(articulosList);
        int index = 0;
        for (int i = 0; i < articulosList.size(); i++) {
            if (articulosList.get(i) == item) {
                index = i;
                break;
            }
        }

        Bundle b = new Bundle();
        b.putInt(KEY_CURRENT_PAGE, index);
        b.putString(KEY_ID_SECCION, idSeccion);
        b.putBoolean(KEY_FAVORITO, isFavorito);
        b.putInt(KEY_FROM_GALLERY_ID, fromGalleryId);
        setArticulosData(articulosList);

        Intent i = new Intent(context, DetailActivity.class);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Unlike the first overload the list is not filtered, so the index found by identity matches
     * the caller's list; the int section id is stored as a string, and no gallery id is put, so
     * restoreData reads 0.
     */
    public static void open(List<ArticuloBase> articulosList, ArticuloBase item,
                                   Context context, int idSeccion, boolean isFavorito) {
        AppCompatDelegate.setDefaultNightMode(
                Prefs.getNightMode(context) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);

        int index = 0;
        for (int i = 0; i < articulosList.size(); i++) {
            if (articulosList.get(i) == item) {
                index = i;
                break;
            }
        }

        Bundle b = new Bundle();
        b.putInt(KEY_CURRENT_PAGE, index);
        b.putString(KEY_ID_SECCION, String.valueOf(idSeccion));
        b.putBoolean(KEY_FAVORITO, isFavorito);

        setArticulosData(articulosList);

        Intent i = new Intent(context, DetailActivity.class);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Passes a single article through the extras with no list, and clears any list an earlier
     * open() left in articulosData so that restoreData shows this article.
     */
    public static void open(ArticuloBase item, int idSeccion, Context context) {
        AppCompatDelegate.setDefaultNightMode(
                Prefs.getNightMode(context) ?
                        AppCompatDelegate.MODE_NIGHT_YES :
                        AppCompatDelegate.MODE_NIGHT_NO);

        Bundle b = new Bundle();
        b.putString(KEY_ID_SECCION, String.valueOf(idSeccion));
        b.putSerializable(KEY_ARTICLE, item);
        setArticulosData(null);

        Intent i = new Intent(context, DetailActivity.class);
        i.putExtras(b);

        context.startActivity(i);
    }

    private static void setArticulosData(List<ArticuloBase> articulos) {
        articulosData = articulos;
    }

    /**
     * Keeps articles whose type is 1, 2 or 3, or equals TIPO_OPINION when that is positive; a type
     * of 0 or below is always dropped. Returns a new list in the original order and leaves the
     * input unchanged.
     */
    private static List<ArticuloBase> filterArticles(List<ArticuloBase> articulos) {
        List<ArticuloBase> filtered = new ArrayList<>();

        for (ArticuloBase a : articulos) {
            if (a.getTipo() > 0 && (a.getTipo() < 4 || a.getTipo() == ArticuloBase.TIPO_OPINION))
                filtered.add(a);
        }

        return filtered;
    }

    /**
     * Expands or collapses the app bar, animated, together with showing or hiding the share
     * button.
     */
    public void showFAB(boolean visible) {
        appBarDetail.setExpanded(visible, true);
        if (visible)
            shareFAB.show();
        else
            shareFAB.hide();
    }

    /**
     * The listener is called from the app bar offset listener in onCreate, only when the fully
     * expanded state changes.
     */
    public void setOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        menuListener = listener;
    }

    public void setSwitchListener(SwitchViewListener listener) {
        this.switchListener = listener;
    }

    /**
     * Extras supply the section, single article, favorite flag, start page and gallery id; saved
     * state, when present, overrides the favorite flag and page and restores button and audio
     * state. Only on a fresh start does it load a fragment: the pager when a list was handed over,
     * else a single DetailFragment, else finish(). After recreation the fragment manager restores
     * the existing fragment, so no new one is loaded.
     */
    private void restoreData(Bundle savedInstanceState, Context context) {
        articulos = articulosData;
        ArticuloBase article = null;
        // Local start page from the extras; it is copied to the field only on a fresh start, so
        // after recreation the saved page wins.
        int currentPage = 0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            idSeccion = b.getString(KEY_ID_SECCION);
            article = (ArticuloBase) b.getSerializable(KEY_ARTICLE);
            favorito = b.getBoolean(KEY_FAVORITO, false);
            currentPage = b.getInt(KEY_CURRENT_PAGE);
            fromGalleryId = b.getInt(KEY_FROM_GALLERY_ID);
        }

        if (savedInstanceState != null) {
            efabOpen = savedInstanceState.getBoolean(KEY_EFAB_OPEN);
            efabVisible = savedInstanceState.getBoolean(KEY_EFAB_VISIBLE);
            favorito = savedInstanceState.getBoolean(KEY_FAVORITO, false);
            this.currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
            mAlreadyLoaded = savedInstanceState.getBoolean(KEY_ALREADY_LOADED);

            audiobarVisible = savedInstanceState.getBoolean(KEY_AUDIOBAR_VISIBLE, false);
            audiobarPaused = savedInstanceState.getBoolean(KEY_AUDIOBAR_PAUSED, false);
            audiobarCurrent = savedInstanceState.getInt(KEY_AUDIOBAR_CURRENT, 0);
            audiobarPath = savedInstanceState.getString(KEY_AUDIOBAR_PATH);

            shareFABTranslation = savedInstanceState.getFloat(KEY_SHAREFAB_TRANSLATION, 0);
        } else {
            // Marks the first load and takes the start page from the extras; the flag is saved so
            // later restores keep the page.
            if (!mAlreadyLoaded) {
                mAlreadyLoaded = true;
                this.currentPage = currentPage;
            }

            if (!Utilities.isNullorEmptyList(articulos)) {
                loadFragment(PagerDetailFragment.getInstance(articulos, this.currentPage, idSeccion, fromGalleryId), PagerDetailFragment.TAG, false);
            } else if (article != null) {
                loadFragment(DetailFragment.getInstance(article, 0, 0, idSeccion, null, fromGalleryId), DetailFragment.TAG, false);
                // Only a TIPO_NOTA article gets an audio playlist here, and the cast requires such
                // an article to be an Articulo.
                if (article.getTipo() == ArticuloBase.TIPO_NOTA)
                    setupAudioPlaylist((Articulo) article);
            } else
                finish();//Can't handle it
        }
    }

    /**
     * Shows or hides the bar; when a switch listener is set it also sends a stats event built from
     * the current audio and tells the listener the new state. Called with false when the slide-out
     * animation ends and with true when opening or restoring the bar.
     */
    private void showAudioControls(boolean show) {
        if (seekbarContainer != null) {
            seekbarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            if (switchListener != null) {
                Utils.sendInfostats(getApplicationContext(), "84",
                        audio.getIs3idfp(), audio.getIs3fechapub(),
                        audio.getLibre() == 1, null);
                switchListener.switchView(show);
            }
        }
    }

    /**
     * Replaces whatever fragment is in detail_container; commitAllowingStateLoss lets this run
     * even after state may have been saved, such as from onConfigurationChanged, at the cost that
     * such a change is not kept in the saved state.
     */
    private void loadFragment(Fragment fragment, String tag, boolean backStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_container, fragment, tag);
        if (backStack)
            transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the pager's current article or the single fragment's article, or null when the
     * container holds neither, for example before the first commit has executed.
     */
    private ArticuloBase getCurrentArticle() {
        ArticuloBase article = null;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        if (f instanceof PagerDetailFragment)
            article = ((PagerDetailFragment) f).getCurrentArticle();
        else if (f instanceof DetailFragment)
            article = ((DetailFragment) f).getArticulo();
        return article;
    }

    /**
     * Builds a new ExpandingFAB on each call, removing the old one first and carrying over its
     * vertical offset, so a configuration change can rebuild it with 1 as the second setup
     * argument in portrait and 2 otherwise. Margins are 8 dp at the end and 5 dp at the bottom,
     * scaled by density; at density 2.0 that is 16 and 10 pixels.
     */
    private void setupShareFAB() {
        CoordinatorLayout cl = findViewById(R.id.main_content);
        float originalTY = 0;
        if (shareFAB != null) {
            originalTY = shareFAB.getTranslationY();
            cl.removeView(shareFAB);
        }

        float density = Screen.getDensidad(this);

        cl.addView(shareFAB = new ExpandingFAB(this, null));
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) shareFAB.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.setMargins(0, 0, (int) (density * 8), (int) (density * 5));

        // Each action applies to whichever article is current at tap time and then collapses the
        // menu; with no current article the tap does nothing and the menu stays open.
        shareFAB.setActionListener(action -> {
            ArticuloBase article = getCurrentArticle();
            if (article != null) {
                Action.perform(action, this, article);
                shareFAB.close(false);
            }
        });

        int[] actions = {6, 4, 3, 2, 1, 7};

        // Favorites drop the last action
        if (favorito) {
            actions = Arrays.copyOfRange(actions, 0, 5);
        }

        shareFAB.setup(
                actions,
                Screen.isPortrait(this) ? 1 : 2,
                efabVisible, efabOpen
        );
        // A zero offset is not reapplied, so a brand new button keeps its default position.
        if (originalTY != 0)
            shareFAB.setTranslationY(originalTY);
    }

    /**
     * Runs once, from the pre-draw callback after layout, so getMeasuredHeight gives the real bar
     * height sch, used as the slide distance for both the bar and the share button. The listen
     * button toggles the bar: opening shows it, slides it up from sch below, and resumes or
     * downloads; closing slides it down by sch, pauses, and hides it when the animation ends.
     */
    private void setupAudioSeekbar() {
        View seekbarContent = seekbarContainer.findViewById(R.id.audio_seekbar);
        final int sch = seekbarContent.getMeasuredHeight();

        // A downward swipe, releasing lower than the press, closes the bar by clicking the listen
        // button; returning true consumes every touch on the bar.
        seekbarContent.setOnTouchListener(new View.OnTouchListener() {
            float downYValue;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downYValue = event.getY(); break;
                    } case MotionEvent.ACTION_UP: {
                        if (event.getY() > downYValue) {
                            escucharNota.callOnClick();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        View.OnClickListener closeSeekbar = view -> escucharNota.callOnClick();

        ImageView audioClose = seekbarContainer.findViewById(R.id.Detail_img_audioclose);
        audioClose.setOnClickListener(closeSeekbar);

        audioTitle = seekbarContainer.findViewById(R.id.audio_title);
        audioStart = seekbarContainer.findViewById(R.id.audio_start);
        audioEnd = seekbarContainer.findViewById(R.id.audio_end);
        audioProgress = seekbarContainer.findViewById(R.id.audio_progress);
        playButton = seekbarContainer.findViewById(R.id.btn_play);

        // The listener is set on the view's shared animator, so it fires after every bar
        // animation, slide-in included; seekbarVisible decides whether to hide the bar.
        seekbarContainer.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!seekbarVisible)
                    showAudioControls(false);
            }
        });

        ArticuloBase ab = getCurrentArticle();
        if (ab != null)
            audioTitle.setText(ab.getTitulo());

        audioTitle.setSelected(true);
        // Progress stays disabled and the end time hidden until playAudio's prepared listener
        // knows the duration.
        audioProgress.setEnabled(false);
        audioEnd.setVisibility(View.INVISIBLE);

        escucharNota.setOnClickListener(v -> {
            boolean currentState =
                    seekbarContainer.getVisibility() == View.VISIBLE;
            if (currentState) {
                seekbarVisible = false;
                seekbarContainer.animate().translationYBy(sch);
                if (shareFAB.getVisibility() == View.VISIBLE)
                    shareFAB.animate().translationYBy(sch);
                if (isPlaying)
                    pauseAudio();
            } else {
                seekbarVisible = true;
                showAudioControls(true);
                // Start one bar height below and animate up by the same amount, ending at offset
                // 0; with sch 120 the bar moves from 120 to 0.
                seekbarContainer.setTranslationY(sch);
                seekbarContainer.animate().translationYBy(-sch);
                if (shareFAB.getVisibility() == View.VISIBLE)
                    shareFAB.animate().translationYBy(-sch);
                // A paused file is resumed; otherwise the audio is downloaded again and plays from
                // the start.
                if (isPause)
                    resumeAudio();
                else
                    downloadAudio();
            }
        });

        // Same three-way choice on the player state: pause when playing, resume when paused, else
        // download.
        playButton.setOnClickListener(v -> {
            if (isPlaying)
                pauseAudio();
            else if (isPause) {
                resumeAudio();
            } else {
                downloadAudio();
            }
        });
    }

    /**
     * Copies the article's metadata and MP3 URL into a new Audio. Once the bar's views exist,
     * audioTitle having been set by setupAudioSeekbar, it shows the new title and stops playback;
     * stopAudio also clears audiobarPath, so the new article starts with nothing loaded.
     */
    private void setupAudioPlaylist(Articulo article) {
        audio = new Audio();
        audio.setTitulo(article.getTitulo());
        audio.setTipo(article.getTipo());
        audio.setTipowss(article.getTipowss());
        audio.setFechaPub(article.getFechaPub());
        audio.setCategoria(article.getCategoria());
        audio.setResumen(article.getResumen());
        audio.setIs3fechapub(article.getIs3fechapub());
        audio.setIs3idfp(article.getIs3idfp());

        audio.setId(article.getId());
        audio.setIdProducto(article.getIdProducto());

        audio.setMp3Url(article.getMp3Url());
        audio.setImagenUrl(article.getImagenUrl());

        if (audioTitle != null) {
            String title = article.getTitulo();
            audioTitle.setText(title);
            audioTitle.setSelected(true);
            stopAudio();
            if (isPlaying)
                downloadAudio();
        }
    }

    /**
     * Returns at once when no audio is set. Every download targets the same file name in external
     * storage, and on success the file is played; on failure a toast is shown.
     */
    private void downloadAudio() {
        if (audio == null)
            return;
        final String filePath = AppStorage.getExternalStoragePath(this) + "mediaplayertmp.dat";
        DownloadAudio da = new DownloadAudio(audio.getMp3Url(), filePath, new DownloadListener() {
            @Override
            public void onXMLReady(boolean pSuccess) {
                if (pSuccess) {
                    // Stored so onSaveInstanceState keeps the path and a recreated activity can
                    // reload the file without downloading it.
                    audiobarPath = filePath;
                    playAudio(filePath);
                } else {
                    Utilities.showCustomToast(getResources().getString(R.string.msg_audio_fail), 1, 1, DetailActivity.this);
                }
            }

            @Override
            public void onImagesReady() {
            }
        });
        da.start();
    }

    /**
     * Loads the file into the VideoView used as the audio player; once prepared, the duration,
     * progress maximum and end label are set and playback starts. A saved position and paused flag
     * from recreation are applied once and then reset, so later loads start at 0 and play.
     */
    private void playAudio(String filePath) {
        if (audioPlayer == null || isFinishing()) {
            Utilities.showCustomToast(getResources().getString(R.string.msg_audio_fail), 1, 1, this);
            return;
        }
        audioPlayer.setVideoPath(filePath);

        audioPlayer.setOnPreparedListener(mediaPlayer -> {
            // Duration in milliseconds split into minutes and seconds; 125400 ms gives 125 s, that
            // is 2 min and 5 s, shown as 2:05.
            int duration = audioPlayer.getDuration();

            int durationSec = duration / 1000;
            int durationMin = (int) Math.floor(durationSec / 60);
            durationSec = durationSec % 60;

            audioEnd.setText(String.format(Utils.LOCALE_MX, "%d:%02d", durationMin, durationSec));
            audioEnd.setVisibility(View.VISIBLE);
            audioProgress.setMax(duration);
            audioProgress.setEnabled(true);

            resumeAudio();
            // Cleared after the first call so the setup runs once per file load.
            audioPlayer.setOnPreparedListener(null);
            if (audiobarCurrent != 0) {
                audioPlayer.seekTo(audiobarCurrent);
                audioProgress.setProgress(audiobarCurrent);
                audiobarCurrent = 0;
            }
            if (audiobarPaused) {
                pauseAudio();
                audiobarPaused = false;
            }
        });

        audioPlayer.requestFocus();
        audioTitle.setSelected(true);
    }

    /**
     * Starts the player, shows the pause icon, installs the seek listener and posts a 100 ms poll
     * that moves the progress bar. The poll reschedules itself only while isPlaying and pauses at
     * the end of the file; the flags below are set before its first run because the poll is posted
     * with a delay.
     */
    private void resumeAudio() {
        audioPlayer.start();
        playButton.setImageDrawable(
                VectorDrawableCompat.create(
                        getResources(),
                        R.drawable.ic_pause_circle_outline,
                        null
                )
        );

        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Labels update only while playing, so dragging, which pauses playback, leaves the
                // start label as it was until release.
                if (isPlaying) {
                    int milliseconds = progress;
                    int seconds = milliseconds / 1000;
                    int minutes = (int) Math.floor(seconds / 60);
                    seconds = seconds % 60;
                    audioStart.setText(String.format(Utils.LOCALE_MX, "%d:%02d", minutes, seconds));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isPlaying)
                    pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Touching the bar paused playback, so on release isPause is true and the player
                // seeks to the dropped position and resumes; audio that was already paused before
                // the drag also resumes on release.
                if (isPause) {
                    audioPlayer.seekTo(audioProgress.getProgress());
                    resumeAudio();
                }
            }
        });

        audioProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reaching or passing the duration pauses playback, which stops the polling and
                // shows the play icon.
                int currentPosition = audioPlayer.getCurrentPosition();
                int duration = audioPlayer.getDuration();
                audioProgress.setProgress(currentPosition);
                if (isPlaying)
                    if (currentPosition >= duration)
                        pauseAudio();
                    else
                        audioProgress.postDelayed(this, 100);
            }
        }, 100);

        isPlaying = true;
        isPause = false;
    }

    /**
     * Sets isPause so the next toggle or play press resumes rather than downloading.
     */
    private void pauseAudio() {
        audioPlayer.pause();
        playButton.setImageDrawable(
                VectorDrawableCompat.create(getResources(),
                        R.drawable.ic_play_circle, null));
        isPlaying = false;
        isPause = true;
    }

    /**
     * The view reset runs only once the bar's views exist, playButton being set by
     * setupAudioSeekbar; the flags and audiobarPath are cleared in every case, so the next play
     * downloads again.
     */
    private void stopAudio() {
        if (playButton != null) {
            audioPlayer.stopPlayback();
            playButton.setImageDrawable(
                    VectorDrawableCompat.create(
                            getResources(),
                            R.drawable.ic_play_circle,
                            null
                    )
            );

            audioStart.setText("0:00");
            audioEnd.setVisibility(View.INVISIBLE);

            audioProgress.setOnSeekBarChangeListener(null);
            audioProgress.setProgress(0);
            audioProgress.setEnabled(false);
        }
        audiobarPath = null;
        isPlaying = false;
        isPause = false;
    }

    /**
     * Shows the listen button only for an Articulo with an MP3 URL and a section id other than
     * "-1"; every other article type hides it.
     */
    private void changeIconStatus(ArticuloBase item) {

        if (item instanceof Articulo) {

            Articulo artic = (Articulo) item;
            if (Utils.isNullOrEmpty(artic.getMp3Url()) || ("-1").equals(idSeccion)) {
                escucharNota.setVisibility(View.GONE);
            } else {
                escucharNota.setVisibility(View.VISIBLE);
            }

        } else
            escucharNota.setVisibility(View.GONE);
    }

    /**
     * A pager reloads its adapter to pick up the new size while a single fragment receives the
     * size directly; kept in a field so onStart can reattach it to a font dialog restored after
     * recreation.
     */
    private FontSizeDialog.OnFontChangeListener ofcListener = fontSize -> {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        if (f instanceof PagerDetailFragment) {
            ((PagerDetailFragment) f).reloadAdapter();
        } else if (f instanceof DetailFragment) {
            ((DetailFragment) f).updateFontSize(fontSize);
        }
    };

    /**
     * setTheme comes before super.onCreate and setContentView so the theme applies to the inflated
     * views. restoreData runs before the views are looked up, so idSeccion and articulos are known
     * when the listen button's visibility is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Red);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        restoreData(savedInstanceState, getBaseContext());

        if (savedInstanceState == null) {
            // Only on a fresh start is the share button collapsed, 2 seconds after launch; after
            // recreation its saved open state is kept.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (shareFAB != null)
                    shareFAB.close(false);
            }, 2000);
        }

        DataBaseManager dbSQLiteHelper = Utils.getDataManager(this);

        // With no list handed over, including single-article opens, the section id is replaced by
        // a fixed one and articulos is filled from the database; the fragment was already created
        // in restoreData with the earlier id, so only later uses such as the listen-button check
        // and onConfigurationChanged see the new one.
        if (Utils.isNullorEmptyList(articulos)) {
            idSeccion = "618";
            articulos = dbSQLiteHelper.getArticulos(idSeccion);
        }

        toolbar = findViewById(R.id.detail_toolbar);
        appBarDetail = findViewById(R.id.detail_appbar);

        setSupportActionBar(toolbar);
        setTitle("");

        setupShareFAB();

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.font_size).setOnClickListener(view -> {
            FontSizeDialog dialog = new FontSizeDialog();
            dialog.setOnFontChangeListener(ofcListener);
            dialog.show(getSupportFragmentManager(), FontSizeDialog.TAG);
        });
        // Flips and stores the night-mode preference, applies it app-wide, then fades the content
        // out over 500 ms after a 300 ms delay and recreates the activity when the fade ends.
        findViewById(R.id.day_night).setOnClickListener(view -> {
            boolean nightMode = !Prefs.getNightMode(this);
            Prefs.setNightMode(this, nightMode);
            AppCompatDelegate.setDefaultNightMode(nightMode ?
                    AppCompatDelegate.MODE_NIGHT_YES :
                    AppCompatDelegate.MODE_NIGHT_NO);
            counter = 1;
            Animation a = new AlphaAnimation(1.0f, 0.0f);
            a.setStartOffset(300);
            a.setDuration(500);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recreate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(android.R.id.content).startAnimation(a);
        });

        ((AppBarLayout) findViewById(R.id.detail_appbar)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The app bar counts as fully expanded only at offset 0; the menu listener hears only
            // changes, and since lastVisibility starts false, the first expanded offset reports
            // true.
            boolean visible = verticalOffset == 0;
            if (menuListener != null) {
                if (lastVisibility != visible) {
                    lastVisibility = visible;
                    menuListener.onMenuVisibilityChanged(visible);
                }
            }
        });

        //region new audio player
        escucharNota = findViewById(R.id.escuchar_nota);
        escucharNota.setVisibility(("-1").equals(idSeccion) ? View.GONE : View.VISIBLE);

        audioPlayer = findViewById(R.id.audio_player);

        seekbarContainer = findViewById(R.id.seekbar_container);
        ViewTreeObserver vto = seekbarContainer.getViewTreeObserver();
        // Removed on its first call so setup runs once, after the bar has been measured. It then
        // replays saved state: the bar is shown, a downloaded file is reloaded so playAudio can
        // seek and pause as saved, and the share button offset is restored.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.v(TAG, "Audio on predraw");
                seekbarContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                setupAudioSeekbar();
                if (audiobarVisible) {
                    showAudioControls(true);
                }
                if (!Utils.isNullOrEmpty(audiobarPath)) {
                    playAudio(audiobarPath);
                }
                if (shareFABTranslation != 0) {
                    shareFAB.setTranslationY(shareFABTranslation);
                }
                return true;
            }
        });
        //endregion

        if (counter == 0 && !Utilities.isNullorEmptyList(articulos)) {
            // Clamps a page past the end to the last index; page 7 with 5 articles gives 4.
            int currentPage = (this.currentPage < articulos.size()) ?
                    this.currentPage :
                    articulos.size() - 1;

            if (currentPage >= 0) {
                changeIconStatus(articulos.get(currentPage));
                counter++;
            }
        }
    }

    /**
     * Runs only for configuration changes the activity handles itself instead of being recreated.
     * It resets the toolbar height from the dimension for the new configuration, rebuilds the
     * share button keeping its open and visible state, and replaces the content fragment: the
     * pager at currentPage, or the single fragment at its current scroll position and depth.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toolbar.getLayoutParams().height =
                (int) getApplicationContext()
                        .getResources()
                        .getDimension(R.dimen.actionbar_size);
        efabVisible = shareFAB.isVisible();
        efabOpen = shareFAB.isOpen();

        setupShareFAB();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        if (f instanceof PagerDetailFragment) {
            loadFragment(PagerDetailFragment.getInstance(articulos, currentPage, idSeccion, fromGalleryId), PagerDetailFragment.TAG, false);
        } else if (f instanceof DetailFragment) {
            NestedScrollView sv = f.getView().findViewById(R.id.nestedscroll);
            DetailFragment df = (DetailFragment) f;
            loadFragment(DetailFragment.getInstance(df.getArticulo(), sv.getScrollY(), df.getCurrentDepthLevel(), idSeccion, null, fromGalleryId), DetailFragment.TAG, false);
        }

        configChanged = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FontSizeDialog dialog = (FontSizeDialog) getSupportFragmentManager().findFragmentByTag(FontSizeDialog.TAG);
        if (dialog != null) {
            dialog.setOnFontChangeListener(ofcListener);
        }
    }

    /**
     * Saves the page, favorite flag, button state and the audio bar: whether it is open, whether
     * it is paused, the player position and the file path, so the pre-draw callback and playAudio
     * can resume at the same point. The audio and offset lines use the views without a null check,
     * so they need the views found in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (shareFAB != null) {
            outState.putBoolean(KEY_EFAB_OPEN, shareFAB.isOpen());
            outState.putBoolean(KEY_EFAB_VISIBLE, shareFAB.isVisible());
        }
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
        outState.putBoolean(KEY_FAVORITO, favorito);
        outState.putBoolean(KEY_ALREADY_LOADED, mAlreadyLoaded);

        outState.putBoolean(KEY_AUDIOBAR_VISIBLE, seekbarContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_AUDIOBAR_PAUSED, isPause);
        outState.putInt(KEY_AUDIOBAR_CURRENT, audioPlayer.getCurrentPosition());
        outState.putString(KEY_AUDIOBAR_PATH, audiobarPath);

        outState.putFloat(KEY_SHAREFAB_TRANSLATION, shareFAB.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    /**
     * Screen state comes from isInteractive from API 20 and from isScreenOn before that; with no
     * PowerManager the screen counts as on, so audio stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager pwm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean sleeping;
        if (pwm != null)
            if (Build.VERSION.SDK_INT >= 20) {
                sleeping = !pwm.isInteractive();
            } else {
                sleeping = !pwm.isScreenOn();
            }
        else
            sleeping = false;
        // Keep playing while the screen is off; stop when leaving the activity otherwise
        if (!sleeping) {
            stopAudio();
        }
    }

    /**
     * A new Articulo rebuilds the playlist, which stops the current audio; any other type closes
     * the bar if it is open and stops playback. currentPage follows the position so it can be
     * saved and used when the pager is rebuilt.
     */
    @Override
    public void onPageChanged(ArticuloBase newArticle, int position) {
        if (!configChanged) {
            changeIconStatus(newArticle);
            currentPage = position;

            if (newArticle instanceof Articulo) {
                setupAudioPlaylist((Articulo) newArticle);
            } else {
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    escucharNota.callOnClick();
                }
                if (audioTitle != null)
                    stopAudio();
            }
        } else
            configChanged = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.hideKeyboard(this);
    }

    @Override
    public CloseBehavior getCloseBehavior() {
        return CloseBehavior
                .build(2)
                .enableFragmentNotifications(TAG);
    }
}
