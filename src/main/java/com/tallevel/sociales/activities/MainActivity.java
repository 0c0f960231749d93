/*
 * Runs the app's main screen: a main fragment container, a left drawer with the sections menu
 * fragment, and a right drawer with the tools grid and the account row. Clicks on the ids in
 * BUTTONS go through execute, which either toggles a drawer or swaps the main fragment through
 * setMainView. setMainView keeps the back stack in layers named LEVEL_HOME_PRIMARY,
 * LEVEL_HOME_SECONDARY and LEVEL_UTILS. A back-stack listener, registered in onResume and removed
 * in onPause, keeps the selected button and the menu type in step with that stack. onResume may
 * refresh configuration, then opens either a deep link or the content carried in notification
 * extras.
 */
package com.tallevel.sociales.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.SwGHelper;
import com.tallevel.grdroid.cierre.WebviewCierreDialog;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.interfaces.Reloadable;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.media.Audio;
import com.tallevel.grdroid.media.PlaybackControlsFragment;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.MenuToolsAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.fcm.FCMMessagingService;
import com.tallevel.sociales.fcm.PushNotification;
import com.tallevel.sociales.fragments.FototiendaFragment;
import com.tallevel.sociales.fragments.ImpresaFragment;
import com.tallevel.sociales.fragments.MenuSeccionesFragment;
import com.tallevel.sociales.fragments.PortadaFragment;
import com.tallevel.sociales.fragments.PushConfigFragment;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.ArticuloParcial;
import com.tallevel.sociales.objects.ArticuloVideo;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.objects.SeccionLight;
import com.tallevel.sociales.parser.WSNoticiasParser;
import com.tallevel.sociales.utils.Utils;

import java.util.List;

public class MainActivity extends ParentActivity {

    /**
     * Action codes read from FCMMessagingService.KEY_ACTION in validatePushNotification; a missing
     * extra reads as 0 and matches none of them.
     */
    public static final int ACTION_PN_ARTICLE = 5;
    public static final int ACTION_MMD = 6;
    public static final int ACTION_PN_SETTINGS = 7;

    /**
     * Bundle key under which onSaveInstanceState stores mMenuSelectedId and onCreate reads it back
     * after recreation.
     */
    public static final String KEY_MENU_SELECTED_ID = "menuSelectedId";
    public static final String KEY_SPLASH = "key_splash";
    public static final String KEY_NOT_CID = "not_content_id";
    public static final String KEY_NOT_TYPE = "notification_type";
    public static final String KEY_SECCIONES = "secciones";
    public static final String KEY_TOOLS = "tools_options";
    /**
     * Argument key under which execute hands ImpresaFragment the selected suburbana name.
     */
    private static final String KEY_EDITION_GROUP = "IMPRESA_GROUP";
    /**
     * Written by onSaveInstanceState only when the current GrupoImpresa has a non-empty cover URL.
     */
    private static final String URL_IMG_EI_KEY = "URL_IMG_EI_KEY";

    /**
     * Back stack entry names used by setMainView to decide how far to pop. Primary is the root
     * entry holding the portada.
     */
    public static final String LEVEL_HOME_PRIMARY = "homePrimary";
    public static final String LEVEL_HOME_SECONDARY = "homeSecondary";
    public static final String LEVEL_UTILS = "utils";

    /**
     * The cast on 23 forces float division, giving 0.71875; without it, integer division would
     * give 0.
     */
    public static final float MAIN_W_PROPORTION = (float) 23 / 32;

    /**
     * onCreate attaches optionsClick to every id here, so each must exist in activity_main or
     * findViewById returns null and the call throws.
     */
    private static final int[] BUTTONS =
            {R.id.Main_img_ediciones, R.id.Main_img_tr, R.id.Main_img_ei, R.id.Main_img_video, R.id.Main_img_fototienda, R.id.Main_img_tools};

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int REQUESTCODE_AUTH = 1;

    /**
     * Parallel to HEADERS_ON and HEADERS_OFF: the position of a tag here selects the drawable at
     * the same position. All three hold 11 entries, so a new tag needs an entry in both drawable
     * arrays.
     */
    public static final String[] SUBS_TAGS = {"618", "597", "662", "644", "653", "636", "627", "943", "951", "1217", "1227"};

    private static final int[] HEADERS_ON = {
            R.drawable.menu_tr_on_618, R.drawable.menu_tr_on_597, R.drawable.menu_tr_on_662,
            R.drawable.menu_tr_on_644, R.drawable.menu_tr_on_653, R.drawable.menu_tr_on_636,
            R.drawable.menu_tr_on_627, R.drawable.menu_tr_on_943, R.drawable.menu_tr_on_951,
            R.drawable.menu_tr_on_1217, R.drawable.menu_tr_on_1227
    };

    private static final int[] HEADERS_OFF = {
            R.drawable.menu_tr_off_618, R.drawable.menu_tr_off_597, R.drawable.menu_tr_off_662,
            R.drawable.menu_tr_off_644, R.drawable.menu_tr_off_653, R.drawable.menu_tr_off_636,
            R.drawable.menu_tr_off_627, R.drawable.menu_tr_off_943, R.drawable.menu_tr_off_951,
            R.drawable.menu_tr_off_1217, R.drawable.menu_tr_off_1227
    };

    /**
     * Compared with Seccion.getStyle(); in onCreate any value other than STYLE_BLUE applies
     * AppTheme_Red.
     */
    private static final int STYLE_RED = 1;
    private static final int STYLE_BLUE = 2;

    private static final String URL_RESOURCE = "https://HomeSociales";

    /**
     * Current instance, exposed through getInstance()
     */
    private static MainActivity myself;
    /**
     * Static, so it outlives a single activity instance: verifyFCMRegistry runs once per process,
     * not once per onCreate.
     */
    private static boolean playServicesRequested=false;
    /**
     * Captured in onCreate; reload compares it with the current section style and recreates the
     * activity when they differ, so the new theme is applied.
     */
    private static int style;
    /**
     * Filled from outside through setSeccionListData and read in onCreate.
     */
    private static List<Seccion> seccionListData;
    private static int counter;
    private List<Seccion> suburbanas;
    /**
     * Id of the suburbana being shown, kept as a string; getHeaderResource looks it up in
     * SUBS_TAGS.
     */
    private String menuSuburbanaId;
    /**
     * Id of the last selected button, saved in onSaveInstanceState so the highlight survives
     * recreation.
     */
    private int mMenuSelectedId;
    private List<OpcionMenuTools> optionsTools;
    private DrawerLayout drawer;
    private SwitchCompat switch_modo_texto;
    /**
     * Dialog opened from the account row; onCredentialsUpdated dismisses it.
     */
    private WebviewCierreDialog mSubTrialDialog;

    public static void setSeccionListData(List<Seccion> data) {
        seccionListData = data;
    }

    public MainActivity() {
        // Set in the constructor, so getInstance returns the most recently constructed activity,
        // even before its onCreate; nothing here clears it.
        myself = this;
    }

    /**
     * Drops everything up to and including the first "//", splits the rest on "&", and keeps the
     * last segment that contains tag anywhere. It returns the text after that segment's first "=".
     * For a remainder of id=42&x=1 and tag "id", the segments are "id=42" and "x=1", giving "42".
     * With no matching segment, temp stays "" and substring(0) returns "".
     */
    private String getParameter(String url, String tag){
        url = url.substring(url.indexOf("//") + 2);
        String [] vector = url.split("&");

        String temp ="";
        for(String s : vector){
            if(s.contains(tag))
                temp =s;
        }

        return temp.substring(temp.indexOf("=") + 1);
    }

    /**
     * Set selected icon menu
     *
     * @param id
     *            id to set
     */
    private void setMenuSelected(int id) {
        // Only the tr, ei and video buttons have on/off images; any other id still updates
        // mMenuSelectedId but shows all three as off.
        mMenuSelectedId = id;
        ((AppCompatImageView) findViewById(R.id.Main_img_tr)).setImageResource(getHeaderResource(id == R.id.Main_img_tr));
        ((AppCompatImageView) findViewById(R.id.Main_img_ei)).setImageResource(id == R.id.Main_img_ei ? R.drawable.ic_impreso_on : R.drawable.ic_impreso_off);
        ((AppCompatImageView) findViewById(R.id.Main_img_video)).setImageResource(id == R.id.Main_img_video ? R.drawable.ic_video_on : R.drawable.ic_video_off);
    }

    /**
     * Example: if menuSuburbanaId is "597", its index 1 gives menu_tr_on_597 or menu_tr_off_597. A
     * negative or out-of-range index from Utils.findTag falls back to ic_launcher.
     */
    private int getHeaderResource(boolean on) {
        int indice = Utils.findTag(SUBS_TAGS, menuSuburbanaId);
        int recurso = R.drawable.ic_launcher;

        if (on)
            recurso = indice >= 0 && indice < HEADERS_ON.length ? HEADERS_ON[indice] : recurso;
        else
            recurso = indice >= 0 && indice < HEADERS_OFF.length ? HEADERS_OFF[indice] : recurso;

        return recurso;
    }

    /**
     * Open selected option
     *
     * @param id
     *            option id
     */

    private void execute(int id) {
        // Dispatch for the button and switch ids. Ids with no case, such as Main_img_ediciones,
        // fall to default and toggle the start drawer.
        DataBaseManager dbm = Utils.getDataManager(this);

        switch (id) {
            case R.id.Main_img_ei:
                setMenuSelected(id);
                // Edition flow: it re-resolves the group by the saved suburbana name and the
                // current group id. It stores the first section id as selectedEiId and makes the
                // resolved group current. get(0) needs the group to have at least one section.
                if (Utils.getGrupoImpresa().getIdGrupo() != null) {
                    String de = Utils.getDataManager().getConfig("selectedSuburbanaNombre");
                    GrupoImpresa selectedGpo = Utils.getGruposImpresa(de, Utils.getGrupoImpresa().getIdGrupo());
                    Log.i(TAG, "execute Impresa edición: " + selectedGpo.getSecciones().get(0).getNombre());

                    dbm.saveConfig("selectedEiId", selectedGpo.getSecciones().get(0).getId(), true);
                    Utils.setGrupoImpresa(selectedGpo);

                    // ImpresaFragment is shown only when the database has groups for this id.
                    // Otherwise the button is highlighted but the main view does not change.
                    if (!Utils.isNullorEmptyList(Utils.getDataManager(this).getGruposImpresa(selectedGpo.getIdGrupo()))) {
                        hideSlider();
                        Fragment nwf = new ImpresaFragment();
                        nwf = Utils.bundleString(nwf, KEY_EDITION_GROUP, Utils.getDataManager().getConfig("selectedSuburbanaNombre"));
                        setMainView(nwf, LEVEL_HOME_SECONDARY);
                        Fragment menuSeccionesFragment = getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu);
                        // Menu type 2 is used while the edition is shown; goHome and the
                        // back-stack listener set 1 elsewhere.
                        if (menuSeccionesFragment instanceof MenuSeccionesFragment) {
                            ((MenuSeccionesFragment) menuSeccionesFragment).setMenuType(2);
                        }
                    }
                }
                // The stats call runs on every press of this button, whether or not a fragment was
                // opened.
                Utils.sendInfostats(getApplicationContext(), "42", "DesarrolloMovil_56", null);
                break;
            case R.id.Main_img_tools:

                // The tools button toggles the end drawer and refreshes the account row before
                // opening it, so the login state shown is current.
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                } else {
                    updateMenu(getApplicationContext());
                    drawer.openDrawer(Gravity.END);
                }
                break;

            case R.id.Main_img_tr:
                setMenuSelected(id);
                goHome();

                break;
            case R.id.Main_img_fototienda:
                setMenuSelected(id);
                setMainView(new FototiendaFragment(), LEVEL_HOME_SECONDARY);
                break;
            case R.id.Main_img_video:
                setMenuSelected(id);
                // Opens a portada built from the selected section's video URL. onCreate hides the
                // video row when that URL is empty.
                Seccion seccion = dbm.getSeccionById(dbm.getConfig("selectedSuburbanaId"));
                Fragment fragment = PortadaFragment.getInstance(seccion.getId(), seccion.getUrlVideos());
                setMainView(fragment, LEVEL_HOME_SECONDARY);
                break;
            case R.id.Menu_swi_textMode:
                switchModoTexto();
                break;
            default:
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
        }
    }

    /**
     * Hide navigation drawer
     */
    public void hideSlider() {
        drawer.closeDrawers();
    }

    /**
     * Gets the current instance
     *
     * @return the MainActivity instance.
     */
    public static MainActivity getInstance() {
        return myself;
    }

    /**
     * Safe home
     */
    public void goHome() {
        // Flag 0 pops every entry above the one named primary but keeps it, so the existing
        // portada is shown again rather than rebuilt.
        getSupportFragmentManager().popBackStack(LEVEL_HOME_PRIMARY, 0);
        setMenuSelected(R.id.Main_img_tr);
        findViewById(R.id.Main_view_air).setVisibility(View.GONE);

        Fragment mf = getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu);

        if (mf instanceof MenuSeccionesFragment) {
            ((MenuSeccionesFragment) mf).setMenuType(1);
        }
    }

    /**
     * Replaces the home portada with the one for suburbana id, passing pref as its second
     * argument. The old primary entry is popped inclusively, so the new transaction becomes the
     * root.
     */
    public void updateCurrentSuburbana(int id, String pref) {
        hideSlider();
        // Must be set before setMainView is called on the next line, because getHeaderResource
        // picks the header image from this id.
        menuSuburbanaId = String.valueOf(id);
        setMenuSelected(R.id.Main_img_tr);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(LEVEL_HOME_PRIMARY, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction f = fragmentManager.beginTransaction();

        Fragment nwf = PortadaFragment.getInstance(menuSuburbanaId, pref);

        // Tagged and named primary, so onBackPressed asks before exiting here and switchModoTexto
        // can find this fragment by tag.
        f.replace(R.id.Main_fra_main, nwf, LEVEL_HOME_PRIMARY);
        f.addToBackStack(LEVEL_HOME_PRIMARY);
        f.commit();
    }

    /**
     * Reloads both the menu and the main fragment when they implement Reloadable. It then
     * recreates the activity if the section style no longer matches the theme applied in onCreate.
     */
    public void reload() {
        Fragment menuSeccionesFragment = getSupportFragmentManager().findFragmentById(R.id.Main_fra_menu);
        if (menuSeccionesFragment instanceof Reloadable) ((Reloadable) menuSeccionesFragment).reload();
        menuSeccionesFragment = getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);
        if (menuSeccionesFragment instanceof Reloadable) ((Reloadable) menuSeccionesFragment).reload();

        configSuburbana();

        DataBaseManager dbm = Utils.getDataManager(this);
        if (dbm.getSeccionById(dbm.getConfig("selectedSuburbanaId")).getStyle() != style) {
            recreate();
        }
    }

    /**
     * Replaces the main fragment after trimming the back stack to the given level; a null fragment
     * is ignored.
     */
    public void setMainView(Fragment fragment, String level) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragment != null) {
                int flags = 0;
                String levelToPop = null;
                // Primary pops inclusively and adds a new entry named primary. Secondary pops down
                // to primary, keeps it, and adds an entry named secondary. Utils pops down to a
                // secondary entry at index 1 if there is one, else to primary, and adds an unnamed
                // entry. The stack is therefore at most primary, secondary, utils.
                switch (level) {
                    case LEVEL_HOME_PRIMARY:
                        levelToPop = LEVEL_HOME_PRIMARY;
                        flags = FragmentManager.POP_BACK_STACK_INCLUSIVE;
                        break;
                    case LEVEL_HOME_SECONDARY:
                        levelToPop = LEVEL_HOME_PRIMARY;
                        break;
                    case LEVEL_UTILS:
                        if (fragmentManager.getBackStackEntryCount() > 1 && LEVEL_HOME_SECONDARY.equals(fragmentManager.getBackStackEntryAt(1).getName())) {
                            levelToPop = LEVEL_HOME_SECONDARY;
                        } else levelToPop = LEVEL_HOME_PRIMARY;
                        break;
                }
                if (levelToPop != null) fragmentManager.popBackStack(levelToPop, flags);
                FragmentTransaction f = fragmentManager.beginTransaction();
                f.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                f.replace(R.id.Main_fra_main, fragment, null);
                f.addToBackStack(LEVEL_HOME_PRIMARY.equals(level) || LEVEL_HOME_SECONDARY.equals(level) ? level : null);
                // Allows the call after state has been saved, for example from download callbacks,
                // at the cost of the transaction not being kept if the activity is restored.
                f.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
            // An IllegalStateException from the fragment manager is only logged, and the current
            // view stays.
            Log.e(TAG, "ISE setting main view " + ise.getMessage());
        }
    }

    private void reloadImpresa() {
        // SplashActivity.loadImpresa runs off the main thread, with the static instance as its
        // context.
        Thread t = new Thread() {
            public void run() {
                SplashActivity.loadImpresa(myself, false);
            }
        };
        t.start();
    }

    /**
     * When the top entry is the primary one, the home button is highlighted again. The menu type
     * is then set to 2 while the main fragment is an ImpresaFragment and to 1 otherwise.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = () -> {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int count = supportFragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(count - 1);
            Log.v(TAG, "onBackStackListener() count:" + count + ", name:" + entry.getName());
            if (LEVEL_HOME_PRIMARY.equals(entry.getName())) {
                setMenuSelected(R.id.Main_img_tr);
            }
        }
        Fragment main = supportFragmentManager.findFragmentById(R.id.Main_fra_main);
        Fragment menu = supportFragmentManager.findFragmentById(R.id.Main_fra_menu);

        if (menu instanceof MenuSeccionesFragment) {
            Log.i(TAG, "Set menu TR");
            ((MenuSeccionesFragment) menu).setMenuType(main instanceof ImpresaFragment ? 2 : 1);
        }
    };

    public void showLoad(boolean show) {
        int visibility = (show) ? View.VISIBLE : View.GONE;
        findViewById(R.id.Main_pbr_load).setVisibility(visibility);
    }

    /**
     * A notification_type of "2" opens the video with not_content_id when a lookup URL is
     * configured, otherwise the video section. The type extra is removed from the activity intent
     * so a later onResume does not repeat it. Every non-null bundle then goes through
     * validatePushNotification.
     */
    private void validateNotifications(Bundle extras) {
        if(extras!=null) {
            String notificationType = extras.getString("notification_type");
            String idNot = extras.getString("not_content_id");
            // Cuando recibimos una notificacion:
            if ("2".equalsIgnoreCase(notificationType)) {
                getIntent().removeExtra("notification_type");

                DataBaseManager dbm = Utils.getDataManager(this);

                if (dbm.getConfig("url_busq_vidbyid") != null) {
                    openVideo(idNot);
                } else {
                    execute(R.id.Main_img_video);
                }
            }
            validatePushNotification(extras);
        }
    }

    /** Abre el video guardado con ese id; si no esta guardado, lo descarga por su id (url_busq_vidbyid). */
    private void openVideo(String idVideo) {
        // The cast requires that an article stored under this id be an ArticuloVideo.
        ArticuloVideo video = (ArticuloVideo) Utils.getDataManager(this).getArticulo(idVideo);
        if (video != null) {
            MediaActivity.openVideo(MainActivity.this, video);
        } else {
            // The "[id]" placeholder in url_busq_vidbyid is replaced with the id. The callback
            // opens the player only on success with a non-null "articulo".
            new JsonDownloader().parser(new WSNoticiasParser()).async(Utils.getDataManager(this).getConfig("url_busq_vidbyid").replace("[id]", idVideo), (success, json) -> {
                if (success && json.get("articulo") != null)
                    MediaActivity.openVideo(MainActivity.this, (ArticuloVideo) json.get("articulo"));
            });
        }
    }

    /**
     * Abre lo que trae una notificacion push (FCMMessagingService): 5 la nota (y la guarda en Mi
     * Carpeta con "Guardar"), 6 el multimedia por su tipo, 7 los ajustes de push; el audio trae
     * su Audio y se reproduce en el mini reproductor.
     */
    private void validatePushNotification(Bundle extras) {
        // Audio is checked first and wins over any action; otherwise the action code picks
        // article, multimedia or settings.
        int action = extras.getInt(FCMMessagingService.KEY_ACTION, 0);
        Audio audio = extras.getParcelable(FCMMessagingService.KEY_AUDIO);
        // Se quitan para que onResume no los vuelva a abrir con el mismo intent
        getIntent().removeExtra(FCMMessagingService.KEY_ACTION);
        getIntent().removeExtra(FCMMessagingService.KEY_AUDIO);
        String idArt = extras.getString(FCMMessagingService.KEY_ID_ART);
        if (audio != null) {
            PlaybackControlsFragment player = new PlaybackControlsFragment();
            // commitNow attaches the player fragment synchronously, so it exists before load is
            // called on it.
            getSupportFragmentManager().beginTransaction().replace(R.id.Main_fra_player, player).commitNow();
            player.load(audio, true);
        } else if (action == ACTION_PN_ARTICLE) {
            ArticuloParcial article = new ArticuloParcial();
            // Uses the same -1 form of buildArticleUrl that onResume uses for id-based deep links.
            // setSave carries the notification's save flag into the opened article.
            article.setUrlArticulo(Utils.buildArticleUrl(this, -1, idArt));
            article.setSave(extras.getBoolean(FCMMessagingService.KEY_SAVE_ART));
            Utils.openArticle(this, article, null);
        } else if (action == ACTION_MMD) {
            // Type 2 is video, 3 is gallery and 5 is an external URL opened in WebviewActivity
            // with the "msg" extra; other values do nothing.
            switch (extras.getInt(FCMMessagingService.KEY_TYPE_ART)) {
                case 2:
                    openVideo(idArt);
                    break;
                case 3:
                    ArticuloGaleria galeria = (ArticuloGaleria) Utils.getDataManager(this).getArticulo(idArt);
                    if (galeria != null) {
                        GalleryActivity.open(this, galeria, 0, false, false);
                    } else {
                        // Galeria no guardada: se descarga por su id, como Mi Carpeta (url_ws_noticias)
                        String url = Utils.getDataManager(this).getConfig("url_ws_noticias").replace("[tipowss]", "fotogaleria/" + idArt)
                                .replace("[idapp]", Utils.getDataManager(this).getConfig("idgrupo"));
                        new JsonDownloader().parser(new WSNoticiasParser()).async(url, (success, json) -> {
                            if (success && json.get("articulo") != null)
                                GalleryActivity.open(this, (ArticuloGaleria) json.get("articulo"), 0, false, false);
                        });
                    }
                    break;
                case 5:
                    WebviewActivity.openWeb(extras.getString(FCMMessagingService.KEY_NOTIF_EXTERNAL_URL), this, extras.getString("msg"), false);
                    break;
            }
        } else if (action == ACTION_PN_SETTINGS) {
            // Settings open at the utils level, on top of whatever home level is current.
            setMainView(new PushConfigFragment(), LEVEL_UTILS);
        }
    }

    /**
     * A non-numeric pn_mincode becomes 0, so every SDK passes that test. It also needs platform 1
     * and a numeric app id above 0. With a token but no device id it registers the device; with
     * both it fetches the configured alerts from url_pn_ws + "/" + pn_oac. Without a token nothing
     * happens.
     */
    private void verifyFCMRegistry() {
        DataBaseManager dbm = Utils.getDataManager(this);

        String minCodeStr = dbm.getConfig("pn_mincode");
        int minCode = Utilities.isNumeric(minCodeStr) ? Integer.parseInt(minCodeStr) : 0;

        String seccionId = PushNotification.getIdAPP(getApplicationContext());

        if ((App.getPlatform() == 1) && (Build.VERSION.SDK_INT >= minCode) && Utilities.isNumeric(seccionId) && Integer.parseInt(seccionId) > 0) {
            String deviceId = dbm.getConfig("pn_id_disp");
            String regid = dbm.getConfig("pn_gcm_reg_token");
            if (!Utilities.isNullorEmpty(regid)) {
                if (Utilities.isNullorEmpty(deviceId))
                    PushNotification.configuraDispositivo(getApplicationContext(), regid);
                else
                    PushNotification.obtenerAlertasConfiguradas(MainActivity.this, dbm.getConfig("url_pn_ws") + "/" + dbm.getConfig("pn_oac"), deviceId, null);
            }
        }
    }

    /**
     * On Lollipop and later only the status bar color changes; on older versions the
     * lyt_artdetail_thumb view is shown or hidden instead.
     */
    public void setCollapseToolbarOnScroll(boolean isCollapse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, isCollapse ? R.color.toolbar_background : R.color.status_bar_background));
        } else {
            View v = findViewById(R.id.lyt_artdetail_thumb);
            v.setVisibility(isCollapse ? View.VISIBLE : View.GONE);
        }
    }

    public void quit() {
        // The activity finishes before App.KillApp is called.
        super.finish();
        App.KillApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DataBaseManager dbm2 = Utils.getDataManager(this);
        // Reads the style and sets the theme before setContentView, because a theme set after
        // inflation does not restyle existing views.
        if ((style = dbm2.getSeccionById(dbm2.getConfig("selectedSuburbanaId")).getStyle()) != STYLE_BLUE) {
            this.setTheme(R.style.AppTheme_Red);
        }

        setContentView(R.layout.activity_main);

        final DataBaseManager dbm = Utils.getDataManager(this);
        final SeccionLight seccion = dbm.getSeccionLightById(dbm.getConfig("selectedSuburbanaId"));
        menuSuburbanaId = seccion.getId();
        /* HECHO: considerar en rotación de pantalla */
        if (savedInstanceState == null) {
            Fragment f = PortadaFragment.getInstance(seccion.getId(), seccion.getUrlTR());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.Main_fra_main, f, LEVEL_HOME_PRIMARY);
            ft.addToBackStack(LEVEL_HOME_PRIMARY);
            ft.commitAllowingStateLoss();

            Fragment m = MenuSeccionesFragment.getInstance(1);
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.Main_fra_menu, m, null);
            fm.commitAllowingStateLoss();
        }

        // The video row is hidden and loses its listener when the section has no video URL.
        if (Utilities.isNullorEmpty(seccion.getUrlVideos())) {
            View llVideos = findViewById(R.id.ll_videos);
            llVideos.setVisibility(View.GONE);
            llVideos.setOnClickListener(null);
        } else {
            findViewById(R.id.ll_videos).setVisibility(View.VISIBLE);
        }

        // Restores the saved button after recreation, defaulting to home on a fresh start.
        int selectedItem = savedInstanceState != null ? savedInstanceState.getInt(KEY_MENU_SELECTED_ID) : R.id.Main_img_tr;
        setMenuSelected(selectedItem);

        if (!playServicesRequested) {
            verifyFCMRegistry();
            playServicesRequested = true;
        }

        if (Utilities.isNullorEmptyList(seccionListData))
            suburbanas = seccionListData;

        configSuburbana();

        setCollapseToolbarOnScroll(false);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        drawer = (DrawerLayout) findViewById(R.id.Main_dra_root);

        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(optionsClick);
        }
        switch_modo_texto = (SwitchCompat) findViewById(R.id.Menu_swi_textMode);
        switch_modo_texto.setOnClickListener(optionsClick);
        // The switch starts checked only when modo_texto is exactly "1", the same value
        // switchModoTexto writes as ON.
        switch_modo_texto.setChecked("1".equals(dbm2.getConfig("modo_texto")));

        final Intent intent = getIntent();

        if (intent.getBooleanExtra(KEY_SPLASH, false)) {
            intent.removeExtra(KEY_SPLASH);
        }

        // The account row closes the tools drawer, then opens the subscriber services page if an
        // account exists, or the access options page otherwise.
        findViewById(R.id.rlAccount).setOnClickListener(v -> {
            drawer.closeDrawer(Gravity.END);
            if (CierreApp.hasGrAccount(this)) {
                Log.i(TAG, "Cierre | loadServiciosSubscriptor()");
                mSubTrialDialog = CierreApp.showCierreDialog(this, Cierre.getPathServiciosSubscriptor(), false, true, false);
            } else {
                Log.i(TAG, "Cierre | loadServiciosAccesoOpciones()");
                mSubTrialDialog = CierreApp.showCierreDialog(this, Cierre.getPathAccesoOpciones(), false, false, false);
            }
        });
        updateMenu(getApplicationContext());
        this.loadRightMenu();
    }

    private void configSuburbana() {
    }

    @Override
    protected void onResume() {
        hideSlider();

        String sf = Utils.getDataManager(this).getConfig("config_timestamp");
        String _ct = Utils.getDataManager().getConfig("config_refresh_time");

        // config_refresh_time is in hours; 4 gives 14400000 ms, the same as the default used when
        // it is not numeric. The product is computed as int before widening, so values above 596
        // hours overflow.
        long refresh_time = Utilities.isNumeric(_ct) ? Integer.parseInt(_ct) * 3600000 : 14400000;
        // A missing or non-numeric timestamp counts as 0, so the first resume always triggers a
        // refresh.
        long lastCfgDownload = Utilities.isNumeric(sf) ? Long.parseLong(sf) : 0;

        /*
         * Mapeando scheme de deep-linking
         */
        Uri data = getIntent().getData();

        // After a refresh, reload runs in the callback. Without a refresh, the edition data is
        // reloaded only when the group or its sections are missing.
        if ((lastCfgDownload + refresh_time) < System.currentTimeMillis()) {
            SplashActivity.refreshConfigs(getApplicationContext(), new DownloadListener() {
                @Override
                public void onXMLReady(boolean configRefreshed) {
                    reload();
                }

                @Override
                public void onImagesReady() {
                }
            });
        } else if (Utils.getGrupoImpresa() == null || Utilities.isNullorEmptyList(Utils.getGrupoImpresa().getSecciones())) {
            reloadImpresa();
        }

        CierreApp.threadVerificar(this, true);

        boolean openArticle = false;

        if (data != null) {
            Log.i(TAG, "Article from deep link");
            // Clearing the data stops the next onResume from opening the same link again.
            getIntent().setData(null);
            openArticle = true;
        }

        // On a given resume either the deep link or the notification extras are handled, never
        // both.
        if (!openArticle) {
            validateNotifications(getIntent().getExtras());
        } else {
            ArticuloParcial article = new ArticuloParcial();

            // With the app's own scheme, a link without "url" is resolved by its id parameter and
            // one with "url" by the path of that URL. Any other link uses its own path.
            if (data.toString().startsWith(getString(R.string.schema))) {
                if (!data.toString().contains("url")) {
                    String id = getParameter(data.toString(), "id");
                    if (!Utilities.isNullorEmpty(id))
                        article.setUrlArticulo(Utils.buildArticleUrl(this, -1, id));
                    else
                        Log.e(TAG, "No contiene url ni tampoco contiene id " + data.toString());

                } else {
                    String url = getParameter(data.toString(), "url");
                    if (!Utilities.isNullorEmpty(url))
                        article.setUrlArticulo(Utils.buildArticleUrl(this, 0, Uri.parse(url).getPath()));
                    else
                        Log.e(TAG, "No contiene url ni tampoco contiene id " + data.toString());
                }
            } else {
                Log.i(TAG, "stop");
                article.setUrlArticulo(Utils.buildArticleUrl(this, 0, data.getPath()));
            }
            Log.i(TAG, "stop");
            // Runs even when neither an id nor a url was found, in which case the article has no
            // URL.
            Utils.openArticle(this, article, null);
        }

        // Added here and removed in onPause, so back stack changes made while paused do not update
        // the buttons.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        super.onResume();
    }
    @Override
    protected void onPause() {
        getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(KEY_MENU_SELECTED_ID, mMenuSelectedId);

        if ((Utils.getGrupoImpresa() != null && !Utilities.isNullorEmpty(Utils.getGrupoImpresa().getUrlCover())))
            savedInstanceState.putString(URL_IMG_EI_KEY, Utils.getGrupoImpresa().getUrlCover());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so validateNotifications removes extras from the new intent and
        // the next onResume does not reopen it.
        setIntent(intent);
        validateNotifications(intent.getExtras());
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise only a main fragment tagged primary asks
        // before exiting; fragments placed through setMainView have no tag and get default back
        // handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.Main_fra_main);

        if (!drawer.isDrawerOpen(Gravity.START) && !drawer.isDrawerOpen(Gravity.END)) {
            if (LEVEL_HOME_PRIMARY.equals(fragment.getTag())) {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(MainActivity.this);
                a_builder.setTitle(getResources().getString(R.string.app_name));
                a_builder.setMessage("¿Está seguro de salir?");
                a_builder.setIcon(R.drawable.ic_launcher);
                a_builder.setCancelable(false);
                a_builder.setPositiveButton("Si", (dialog, id1) -> quit());
                a_builder.setNegativeButton("No", (dialog, id12) -> dialog.cancel());

                AlertDialog alert = a_builder.create();
                alert.show();
            } else {
                Log.w(TAG, "onBackPressed() super");
                super.onBackPressed();
            }
        } else {
            hideSlider();
        }
    }

    @Override
    public CloseBehavior getCloseBehavior() {
        return CloseBehavior.build(2);
    }

    /**
     * Loads the tool options for the selected suburbana into a three-column grid; the adapter's
     * span lookup decides how many columns each item takes.
     */
    public void loadRightMenu() {
        final DataBaseManager dbm = Utils.getDataManager();

        optionsTools = dbm.getRightMenu(dbm.getConfig("selectedSuburbanaId"));

        TextView txtView = (TextView) findViewById(R.id.MenuTools_txt_textMode);
        txtView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.MenuTools_rcy_main);
        MenuToolsAdapter adapter = new MenuToolsAdapter(getLayoutInflater(), optionsTools, true);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Flips modo_texto between ON and OFF and tells the portada tagged primary, if there is one,
     * to switch reader mode at once.
     */
    public void switchModoTexto() {
        DataBaseManager dbm = Utils.getDataManager();
        boolean tm = !"1".equals(dbm.getConfig("modo_texto"));
        dbm.saveConfig("modo_texto", (tm) ? ON : OFF, true);
        PortadaFragment artList = (PortadaFragment) getSupportFragmentManager().findFragmentByTag(LEVEL_HOME_PRIMARY);
        if (artList != null) {
            artList.readerModeEnabled(tm);
        }
    }

    public void hideFototiendaIcon(boolean hide) {
    }

    public void setTitle(String title) {
    }

    public void setTitleSpan(SpannableString title) {
    }

    /**
     * Shared by the BUTTONS ids and the text-mode switch; every click is routed through execute by
     * view id.
     */
    private final View.OnClickListener optionsClick = (android.view.View v) -> execute(v.getId());

    private static final String ON = "1";
    private static final String OFF = "0";

    /**
     * Label and icon color follow CierreApp.hasGrAccount. When Cierre has no account name,
     * SwGHelper.signOut is also called.
     */
    private void updateMenu(Context ctx) {
        Log.i(TAG, "Call updateMenu() " + CierreApp.hasGrAccount(ctx));
        boolean hasCredentials = CierreApp.hasGrAccount(ctx);
        String title = (hasCredentials) ? getString(R.string.desconectar_sesion) : getString(R.string.iniciar_sesion);
        int colorResource = hasCredentials ? R.color.account_online : R.color.account_offline;
        TextView txtAccount = (TextView) findViewById(R.id.tvAccount);
        txtAccount.setText(title);
        ImageView ivAccount = (ImageView) findViewById(R.id.ivAccount);
        ivAccount.setColorFilter(ContextCompat.getColor(ctx, colorResource));

        if (Utils.isNullOrEmpty(Cierre.getNombreCuenta())) {
            SwGHelper.signOut(this);
        }

    }

    @Override
    protected void onCredentialsUpdated() {
        // Refreshes the account row and closes the account dialog, if one was opened, once
        // credentials change.
        updateMenu(getApplicationContext());
        if (mSubTrialDialog != null) {
            mSubTrialDialog.dismiss();
        }
    }
}
