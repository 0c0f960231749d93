/*
 * Shares content through the networks chosen on the community screen. It keeps one static instance
 * holding the configs, the keys, the button catalogue downloaded once, the listeners of the last
 * share() call and a weak reference to the open screen. getInstance must run first, because
 * getVersion, shareBy and its helpers dereference instance directly. share opens
 * ComunidadesActivity. shareBy fetches the share text from the service on a worker thread, then
 * posts to the main thread to launch the network, notify the listener and close the screen.
 */
package com.tallevel.grshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Punto de entrada del componente: muestra la pantalla de comunidades con las redes configuradas
 * para el tipo de contenido y comparte por la red elegida.
 * <p>
 * Las redes se identifican por su índice en {@link ConfigParser#TAGS_SHARE} (0 facebook, 1
 * twitter, 2 email, 3 whatsapp, 4 hangouts, 5 genérico); el índice 6 es "Mi carpeta".
 * </p>
 */
public class Share {

    private static final String TAG = "Share";
    /**
     * SharedPreferences file where saveAccessToken stores the Twitter tokens.
     */
    private static final String PREFS = "GRShare";

    /**
     * These must stay equal to the positions in ConfigParser.TAGS_SHARE, because getSocialConfig
     * sends TAGS_SHARE[network] as "red"; index 5 has no constant and reaches post's default
     * chooser.
     */
    private static final int NET_FACEBOOK = 0;
    private static final int NET_TWITTER = 1;
    private static final int NET_EMAIL = 2;
    private static final int NET_WHATSAPP = 3;
    private static final int NET_HANGOUTS = 4;
    private static final int NET_MYFOLDER = 6;

    /**
     * Used to aim intents at the installed app; when it is absent the web URLs below are used
     * instead.
     */
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_WHATSAPP = "com.whatsapp";
    private static final String PACKAGE_HANGOUTS = "com.google.android.talk";

    /**
     * The URL-encoded link or text is appended directly after each prefix.
     */
    private static final String URL_FACEBOOK = "https://www.facebook.com/sharer/sharer.php?u=";
    private static final String URL_TWITTER = "https://twitter.com/intent/tweet?text=";
    private static final String URL_WHATSAPP = "https://api.whatsapp.com/send?text=";

    /**
     * Recibe el índice de la red por la que se compartió (6 para "Mi carpeta").
     */
    public interface OnShareListener {
        void onShare(int network);
    }

    /**
     * Se ejecuta cuando se elige el botón "Mi carpeta" en la pantalla de comunidades.
     */
    public interface OnMyFolderClick {
        void onMyFolderClick(Activity activity);
    }

    /**
     * Created by getInstance and never cleared here.
     */
    private static Share instance;

    private ShareConfigs configs;
    private Keys keys;
    /*
     * Botones por tipo de contenido, leídos del archivo de configuración.
     */
    private HashMap<String, List<ContentValues>> buttons = new HashMap<>();
    /**
     * Blocks a second download while one runs; it is cleared in the callback whatever the outcome.
     */
    private boolean downloading;
    /**
     * Overwritten on every share() call, so only the latest call's listeners are notified.
     */
    private OnShareListener listener;
    private OnMyFolderClick myFolder;
    /*
     * Pantalla de comunidades abierta, para cerrarla al terminar de compartir.
     */
    private WeakReference<Activity> sheet;

    private Share() {}

    /**
     * Establece las configuraciones y claves del componente; la primera vez descarga la
     * configuración de botones.
     */
    public static Share getInstance(ShareConfigs configs, Keys keys) {
        if (instance == null) {
            instance = new Share();
        }
        // Configs and keys are replaced on every call, even when the instance already exists.
        instance.configs = configs;
        instance.keys = keys;
        // After the first successful download this does nothing, so repeated calls do not download
        // again.
        instance.loadButtons();
        return instance;
    }

    public static boolean hasConfigs() {
        return instance != null && instance.configs != null;
    }

    public static String getVersion() {
        return instance.configs.getShareVersion();
    }

    private void loadButtons() {
        // A failed download leaves buttons empty, so the next getInstance call tries again.
        if (!downloading && buttons.isEmpty() && configs != null) {
            downloading = true;
            // The parser fills a separate map, which replaces buttons only on success, so a failed
            // parse never overwrites loaded buttons.
            final HashMap<String, List<ContentValues>> types = new HashMap<>();
            Util.downloadXML(configs.getUrlConfig(), Xml.Encoding.UTF_8, new ConfigParser(types), configs.getTempPath(), success -> {
                downloading = false;
                if (success) {
                    buttons = types;
                }
            });
        }
    }

    /**
     * Redes configuradas para el tipo de contenido (índice en ConfigParser.TAGS_CONTENT); lista
     * vacía si no hay.
     */
    public static List<ContentValues> getButtons(int contentType) {
        List<ContentValues> list = null;
        // No instance, an out-of-range type such as -1, or a type missing from the map yields an
        // empty list.
        if (instance != null && contentType >= 0 && contentType < ConfigParser.TAGS_CONTENT.length) {
            list = instance.buttons.get(ConfigParser.TAGS_CONTENT[contentType]);
        }
        // Missing entries return a fresh list, while found entries return the map's own list, so
        // changes to it affect later calls.
        return list != null ? list : new ArrayList<ContentValues>();
    }

    /**
     * Abre la pantalla de comunidades para el contenido. El botón "Mi carpeta" se muestra solo si
     * myFolder no es nulo.
     */
    public void share(Activity activity, Bundle content, int contentType, OnShareListener listener, OnMyFolderClick myFolder) {
        this.listener = listener;
        this.myFolder = myFolder;
        Intent intent = new Intent(activity, ComunidadesActivity.class);
        intent.putExtra(Keys.SHARE_TYPE, contentType);
        intent.putExtra(Keys.SHARE_CONTENT, content);
        // Tells the screen whether to show the "Mi carpeta" button.
        intent.putExtra(ComunidadesActivity.KEY_MYFOLDER, myFolder != null);
        activity.startActivity(intent);
    }

    /**
     * Comparte el contenido por la red indicada. El texto se pide al servicio de compartidos y, si
     * no responde, se toma del contenido. Los listeners de share() solo se avisan cuando la
     * llamada viene de la pantalla de comunidades.
     */
    public static void shareBy(final Activity activity, final Bundle content, final int network) {
        // Only calls from ComunidadesActivity notify listeners and close a screen; calls from
        // elsewhere just share.
        final boolean fromSheet = activity instanceof ComunidadesActivity;
        if (fromSheet) {
            // A weak reference lets the screen be collected if it is destroyed before finish runs.
            instance.sheet = new WeakReference<>(activity);
        }
        // "Mi carpeta" needs no share text, so the listener is notified and the screen closed at
        // once, without waiting for the folder thread.
        if (network == NET_MYFOLDER) {
            final OnMyFolderClick myFolder = instance.myFolder;
            if (myFolder != null) {
                // Guardar en la carpeta escribe en la base de datos, por eso corre fuera del hilo
                // principal.
                new Thread() {

                    @Override
                    public void run() {
                        // Runs on a worker thread, so the callback must not touch views directly.
                        myFolder.onMyFolderClick(activity);
                    }
                }.start();
            }
            notifyShare(fromSheet, network);
            finish();
            return;
        }
        // The service request blocks, so it runs off the main thread; the launch is posted back to
        // the main thread.
        new Thread() {

            @Override
            public void run() {
                // Never null: without a service response it is built from the Bundle alone.
                final SocialConfig config = getSocialConfig(content, network);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        boolean composer = post(activity, content, config, network);
                        notifyShare(fromSheet, network);
                        // Con el editor de WhatsApp abierto, él mismo cierra la pantalla al enviar.
                        if (!composer) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }

    private static void notifyShare(boolean fromSheet, int network) {
        // Requires both a call from the screen and a listener set by share().
        if (fromSheet && instance.listener != null) {
            instance.listener.onShare(network);
        }
    }

    /**
     * Lanza la red; regresa true si se abrió el editor de WhatsApp.
     */
    private static boolean post(Activity activity, Bundle content, SocialConfig config, int network) {
        // Only the WhatsApp composer path sets this to true.
        boolean composer = false;
        Intent intent;
        switch (network) {
            case NET_FACEBOOK:
                // With the app installed it receives the title as subject and the link as text;
                // otherwise the web sharer gets only the encoded link.
                if (Util.isPackageInstalled(activity, PACKAGE_FACEBOOK)) {
                    intent = getSendIntent(config.getTitle(), config.getUrlShare());
                    intent.setPackage(PACKAGE_FACEBOOK);
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK + encode(config.getUrlShare())));
                }
                activity.startActivity(intent);
                break;
            case NET_TWITTER:
                StringBuilder url = new StringBuilder(URL_TWITTER).append(encode(config.getTitle()))
                        .append("&url=").append(encode(config.getUrlShare()));
                // "via" is added only when a non-empty Twitter account was given to Keys.
                if (instance.keys != null && !Util.isNullorEmpty(instance.keys.getIdTwitter())) {
                    url.append("&via=").append(encode(instance.keys.getIdTwitter()));
                }
                intent = new Intent(activity, TwitterDialog.class);
                intent.putExtra("urlShare", url.toString());
                activity.startActivity(intent);
                break;
            case NET_EMAIL:
                ShareConfigs configs = instance.configs;
                // The email goes through EmailActivity with an HTML body, the service URL, app
                // data, user, GRID and the device fingerprint.
                intent = new Intent(activity, EmailActivity.class);
                intent.putExtra(EmailActivity.KEY_BODY, getEmailBody(config));
                intent.putExtra(EmailActivity.KEY_SUBJECT, config.getTitle());
                intent.putExtra(EmailActivity.KEY_URL, config.getUrlShare());
                intent.putExtra(EmailActivity.KEY_URL_SERVICE, configs.getUrlEmail());
                intent.putExtra(EmailActivity.KEY_IDAPP, configs.getIdApp());
                intent.putExtra(EmailActivity.KEY_VERSION, configs.getAppVersion());
                intent.putExtra(EmailActivity.KEY_USER, content.getString(Keys.SHARE_USER));
                intent.putExtra(EmailActivity.KEY_GRID, content.getString(Keys.SHARE_GRID));
                intent.putExtra(EmailActivity.KEY_FINGER, Build.FINGERPRINT);
                activity.startActivity(intent);
                break;
            case NET_WHATSAPP:
                // isShowComposer chooses between the in-app editor and sending straight to
                // WhatsApp.
                if (instance.configs.isShowComposer()) {
                    intent = new Intent(activity, WhatsAppActivity.class);
                    intent.putExtra(WhatsAppActivity.KEY_MESSAGE, getText(config));
                    activity.startActivity(intent);
                    composer = true;
                }
                else {
                    postWhatsApp(activity, getText(config));
                }
                break;
            case NET_HANGOUTS:
                // Without the Hangouts app the same intent goes to the system chooser.
                intent = getSendIntent(config.getTitle(), getText(config));
                if (Util.isPackageInstalled(activity, PACKAGE_HANGOUTS)) {
                    intent.setPackage(PACKAGE_HANGOUTS);
                    activity.startActivity(intent);
                }
                else {
                    activity.startActivity(Intent.createChooser(intent, "Compartir"));
                }
                break;
            default:
                // The generic network (5) and any other index use the system chooser.
                activity.startActivity(Intent.createChooser(getSendIntent(config.getTitle(), getText(config)), "Compartir"));
                break;
        }
        return composer;
    }

    public static void postWhatsApp(Activity activity, String message) {
        Intent intent;
        // With the app installed the message is sent without a subject; otherwise api.whatsapp.com
        // is opened with the encoded message.
        if (Util.isPackageInstalled(activity, PACKAGE_WHATSAPP)) {
            intent = getSendIntent(null, message);
            intent.setPackage(PACKAGE_WHATSAPP);
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WHATSAPP + encode(message)));
        }
        activity.startActivity(intent);
    }

    /**
     * Cierra la pantalla de comunidades, si hay una abierta.
     */
    public static void finish() {
        // The reference is cleared either way, so a later finish does not act again.
        if (instance != null && instance.sheet != null) {
            Activity activity = instance.sheet.get();
            if (activity != null) {
                activity.finish();
            }
            instance.sheet = null;
        }
    }

    /**
     * Guarda el token que regresa el login de Twitter en la URL de retorno.
     */
    public static void saveAccessToken(Context context, Uri uri) {
        // A missing query parameter is stored as null, which SharedPreferences treats as removing
        // that key; apply writes in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("oauth_token", uri.getQueryParameter("oauth_token"))
                .putString("oauth_verifier", uri.getQueryParameter("oauth_verifier"))
                .apply();
    }

    /**
     * Pide al servicio de compartidos el contenido para la red (o el genérico); los campos que no
     * lleguen se toman del contenido.
     */
    private static SocialConfig getSocialConfig(Bundle content, int network) {
        ShareConfigs configs = instance.configs;
        SocialConfig result = null;
        // Without a service URL no request is made and every field comes from the Bundle.
        if (!Util.isNullorEmpty(configs.getUrlWs())) {
            List<SocialConfig> list = new ArrayList<>();
            HttpURLConnection con = null;
            try {
                // Parameters are the product, app id, versions and network tag, plus every
                // non-null Bundle entry converted with String.valueOf.
                ContentValues values = Util.buildContentValues("producto", configs.getProduct(), "idapp", configs.getIdApp(),
                        "versionapp", configs.getAppVersion(), "versionshare", configs.getShareVersion(),
                        "red", ConfigParser.TAGS_SHARE[network]);
                for (String key : content.keySet()) {
                    Object value = content.get(key);
                    if (value != null) {
                        values.put(key, String.valueOf(value));
                    }
                }
                // A positive timeout uses the overload that takes it; otherwise Util's default is
                // used.
                int timeout = configs.getShare_timeout();
                con = timeout > 0 ? Util.getConnection(configs.getUrlWs(), values, null, null, timeout)
                        : Util.getConnection(configs.getUrlWs(), values, null, null);
                // On any exception it is only logged, and the list keeps whatever was parsed,
                // possibly nothing.
                Xml.parse(con.getInputStream(), Xml.Encoding.UTF_8, new ShareServiceParser(list));
            }
            catch (Exception e) {
                Log.e(TAG, "Ex getting share content " + e.getMessage());
            }
            finally {
                // Runs even when getConnection threw, in which case con is still null.
                Util.disconnect(con);
            }
            // The entry for this network wins, then the DEFAULT entry; with neither an empty
            // SocialConfig is used.
            result = findConfig(list, getType(network));
            if (result == null) {
                result = findConfig(list, SocialConfig.SHARE_TYPE.DEFAULT);
            }
        }
        if (result == null) {
            result = new SocialConfig();
        }
        // Each empty field falls back on its own: content from SHARE_CONTENT or else SHARE_RESUME,
        // URL from SHARE_SHORT or else SHARE_URL.
        String text = content.getString(Keys.SHARE_CONTENT);
        String url = content.getString(Keys.SHARE_SHORT);
        if (Util.isNullorEmpty(result.getTitle())) {
            result.setTitle(content.getString(Keys.SHARE_TITLE));
        }
        if (Util.isNullorEmpty(result.getContent())) {
            result.setContent(Util.isNullorEmpty(text) ? content.getString(Keys.SHARE_RESUME) : text);
        }
        if (Util.isNullorEmpty(result.getUrlShare())) {
            result.setUrlShare(Util.isNullorEmpty(url) ? content.getString(Keys.SHARE_URL) : url);
        }
        if (Util.isNullorEmpty(result.getDomain())) {
            result.setDomain(content.getString(Keys.SHARE_APPURL));
        }
        return result;
    }

    private static SocialConfig.SHARE_TYPE getType(int network) {
        // Hangouts, generic and "Mi carpeta" all map to DEFAULT.
        switch (network) {
            case NET_FACEBOOK:
                return SocialConfig.SHARE_TYPE.FACEBOOK;
            case NET_TWITTER:
                return SocialConfig.SHARE_TYPE.TWITTER;
            case NET_EMAIL:
                return SocialConfig.SHARE_TYPE.EMAIL;
            case NET_WHATSAPP:
                return SocialConfig.SHARE_TYPE.WHATSAPP;
            default:
                return SocialConfig.SHARE_TYPE.DEFAULT;
        }
    }

    private static SocialConfig findConfig(List<SocialConfig> list, SocialConfig.SHARE_TYPE type) {
        // The first entry of the type wins; null when there is none.
        for (SocialConfig config : list) {
            if (config.getType() == type) {
                return config;
            }
        }
        return null;
    }

    private static Intent getSendIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is left out when null, as postWhatsApp passes.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Título, texto y liga, uno por renglón, omitiendo los vacíos o el texto igual al título.
     */
    private static String getText(SocialConfig config) {
        StringBuilder sb = new StringBuilder();
        String[] parts = {config.getTitle(), config.getContent(), config.getUrlShare()};
        for (int i = 0; i < parts.length; i++) {
            // Only the content is compared with the title. Example: title "Gol", content "Gol",
            // URL "u" gives "Gol\nu".
            if (!Util.isNullorEmpty(parts[i]) && !(i == 1 && parts[i].equals(parts[0]))) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    private static String getEmailBody(SocialConfig config) {
        // Null fields become empty; the link text is the domain when set, else the URL itself.
        String url = config.getUrlShare() != null ? config.getUrlShare() : "";
        StringBuilder sb = new StringBuilder("<html><body>");
        sb.append("<h2>").append(config.getTitle() != null ? config.getTitle() : "").append("</h2>");
        if (!Util.isNullorEmpty(config.getUrlImg())) {
            sb.append("<img src=\"").append(config.getUrlImg()).append("\" width=\"100%\"/>");
        }
        sb.append("<p>").append(config.getContent() != null ? config.getContent() : "").append("</p>");
        sb.append("<a href=\"").append(url).append("\">")
                .append(Util.isNullorEmpty(config.getDomain()) ? url : config.getDomain()).append("</a>");
        sb.append("</body></html>");
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty string; UTF-8 is always supported on Java, so
            // the catch branch does not run in practice.
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            Log.w(TAG, "UEE " + e.getMessage());
            return "";
        }
    }
}
