package com.tallevel.grdroid.cierre;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

/**
 * Has only static members and keeps no instance state, so it is used without constructing it.
 */
public class Cierre {

    public static final String GOOGLE_EMAIL = "emailSwG";
    public static final String GOOGLE_ID = "idGoogle";
    public static final String GOOGLE_NAME = "nameSwG";
    public static final String GOOGLE_URLIMG = "urlPhotoSwG";

    private static final String TAG = "GrCierre";
    /**
     * Keys of the subscription block, read by recuperarDatosSuscripcion and written by
     * saveSubscripcion, saveCredentials and deleteSubscripcion. Changing a key string leaves
     * values already stored under the old key unreadable.
     */
    private static final String KEY_NOMBRE = "grcuenta_nombre";
    private static final String KEY_TITULAR = "grcuenta_titular";
    private static final String KEY_IDSUBSCRIPTOR = "grcuenta_idSuscriptor";
    /**
     * KEY_TRIAL holds a boolean and KEY_ESTADO_APP an int. Reading either with a getter of another
     * type from SharedPreferences throws ClassCastException.
     */
    private static final String KEY_TRIAL = "grcuenta_trial";
    private static final String KEY_ESTADO_APP = "grestado";
    private static final String KEY_TOKEN_APP_ACTUAL = "grcuenta_tokenSus";
    /**
     * Holds the boolean trial-alert flag. KEY_ALERTA_TRIAL_SHOWN below is a separate long entry,
     * so the two must not be swapped.
     */
    private static final String KEY_ALERTA_TRIAL = "grcuenta_alertaTrial";
    private static final String KEY_TICKET = "grcuenta_ticket";
    /**
     * KEY_USUARIO_IS, KEY_PERFIL_SUBSCRIPTION, KEY_STATUSCX and KEY_URLSTATUS are written by
     * saveCredentials. Of these, only KEY_USUARIO_IS is also written by saveSubscripcion and
     * saveEstado, and only KEY_PERFIL_SUBSCRIPTION is read back into a static field, by
     * getPerfilSuscriptorStored.
     */
    private static final String KEY_USUARIO_IS = "usuario_infostats";
    private static final String KEY_PERFIL_SUBSCRIPTION = "perfil_suscriptor";
    private static final String KEY_STATUSCX = "estatuscx";
    private static final String KEY_URLSTATUS = "urlEstatus";

    /**
     * KEY_ESQUEMA is used only by recuperarEsquema and guardarEsquema. KEY_STATUS_NAV is used only
     * by saveCredentials and getCredentials.
     */
    private static final String KEY_ESQUEMA = "esquema";
    private static final String KEY_STATUS_NAV = "statusNav";

    /**
     * Long entries read by recuperarTiempos and written by saveTiempos. The two alert-shown keys
     * are also written alone by guardarAlertaTrial and guardarAlertaPrecierre.
     */
    private static final String KEY_TIEMPO_TRIAL = "grtiempo_trial";
    private static final String KEY_TIEMPO_PRECIERRE = "grtiempo_precierre";
    private static final String KEY_ALERTA_TRIAL_SHOWN = "gralerta_trial";
    private static final String KEY_ALERTA_PRECIERRE = "gralerta_precierre";

    /**
     * Endpoint and configuration keys, all nineteen of which are round-tripped by
     * recuperarDatosAcceso and guardarPaths. A new key must be added to both methods, or its value
     * is either never stored or never reloaded.
     */
    private static final String KEY_URL_REGISTROCOMPRA = "grpath_accesoRegistro";
    private static final String KEY_URL_ACCESOOPCIONES = "grpath_accesoOpciones";
    private static final String KEY_URL_ACCESOGPS = "grpath_validarAccesoGPS";
    private static final String KEY_URL_ACCESOINAPP = "grpath_validarAccesoInapp";
    private static final String KEY_URL_ACCESO_SWG = "grpath_acceso_swg";
    private static final String KEY_ENTITLEMENTS_PUBID = "entitlements_pubId";
    private static final String KEY_URL_ENTITLEMENTS = "grpath_entitlements";
    private static final String KEY_URL_SAVE_USER_DATA = "grpath_save_user_data";
    private static final String KEY_URL_SAVE_PURCHASE_SWG = "grpath_save_purchase_swg";
    private static final String KEY_URL_LINK_TOKEN_SWG = "grpath_link_token_swg";
    private static final String KEY_URL_APP_EXPERIENCE = "grpath_app_experience";
    private static final String KEY_URL_ESCAPE = "grpath_escape";
    private static final String KEY_URL_SERVICIOS = "grpath_servicios";
    private static final String KEY_PRODUCT_IDS_SWG = "grpath_product_ids_swg";
    private static final String KEY_PRODUCT_IDS_TRIAL_SWG = "grpath_product_ids_trial_swg";
    private static final String KEY_VERSIONS_SWG = "grpath_versions_swg";
    private static final String KEY_INFO_SWG = "info_swg";
    private static final String KEY_URL_OPT_MEMBER = "url_opt_miembro";
    private static final String KEY_URL_REASIGNA_REG = "url_reasigna_reg";

    /**
     * Each persistence method opens this one file in MODE_PRIVATE, so they all share a single
     * store.
     */
    private static final String PREFS_CUENTA = "GR_Noticias_Cuenta";
    /**
     * Default returned for absent preference keys, and the value written when an entry is cleared.
     */
    private static final String EMPTY = "";


    /**
     * Last fallback of getUrlWSAcceso. It is null until recuperarDatosAcceso or setUrlWSAccesoGPS
     * runs.
     */
    private static String urlWSAccesoGPS;
    /**
     * Fields initialised to EMPTY return "" rather than null before anything is loaded. The fields
     * without an initialiser start as null.
     */
    private static String pathRegistroCompra = EMPTY;
    private static String pathAccesoOpciones = EMPTY;
    private static String pathXMLEscape = EMPTY;
    private static String pathServiciosSubscriptor = EMPTY;
    private static String nombreCuenta = EMPTY;
    private static String titularNombre = EMPTY;
    private static String tokenApp = EMPTY;
    private static String idTicket = EMPTY;
    private static String gpsLatitud;
    private static String gpsLongitud;
    private static String urlAccesoInapp;
    private static String perfilSuscriptor;
    private static String entitlemensPubId;
    private static String urlEntitlements;
    private static String urlSaveUserDataSwg;
    private static String urlSavePurchaseSwg;
    private static String urlLinkTokenSwg;
    private static String urlAccesoSwg;
    private static String productIdsSwg;
    private static String productIdsTrialSwg;
    private static String versionesSwG;
    private static String infoSwG;
    private static String urlAppExperience;
    private static String urlOptMember;
    private static String urlReasignaReg;
    /**
     * These three URLs exist only in memory: guardarPaths does not write them and
     * recuperarDatosAcceso does not read them, so they are lost when the process ends.
     */
    private static String urlAsociaFBSlotPrincipal;
    private static String urlQuitarSesion;
    private static String urlAmResultado;

    /**
     * Google account values exist only in memory, and no method here persists them.
     */
    private static String emailSwG;
    private static String nameSwG;
    private static String idGoogle;
    private static Uri urlPhotoSwG;

    /**
     * recuperarEsquema hands the stored scheme to CierreApp and does not assign this field, so
     * this field changes only through setPathEsquema.
     */
    private static String pathEsquema = EMPTY;
    private static String usuarioInfostats;
    /**
     * diasTrial and purchased are memory-only. After a restart they return to "" and false.
     */
    private static String diasTrial = EMPTY;
    private static String idSuscriptor = EMPTY;
    private static boolean trial;
    private static boolean alertaTrial;
    /**
     * Loaded with a default of 2 when the key is absent, both here and in getCredentials.
     */
    private static int estadoApp;
    private static int statusNav;
    /**
     * Long values loaded by recuperarTiempos, where absent keys become 0.
     */
    private static long alertaTrialMostrada;
    private static long alertaPrecierreMostrada;
    /**
     * Kept in milliseconds when set through the String overload of setTiempoAlertaTrial.
     */
    private static long tiempoAlertaTrial;
    private static long tiempoAlertaPrecierre;
    private static boolean purchased;

    public static String getUsuarioInfostats() {
        return usuarioInfostats;
    }

    public static void setUsuarioInfostats(String usuarioInfostats) {
        Cierre.usuarioInfostats = usuarioInfostats;
    }

    /**
     * Logs an error when the value is null or empty but still returns it, so callers still receive
     * a possible null.
     */
    public static String getIdGoogle() {
        if (Utilities.isNullorEmpty(idGoogle)) {
            Log.e(TAG, "*** Valor idGoogle es " + idGoogle);
        }
        return idGoogle;
    }

    public static void setIdGoogle(String idGoogle) {
        Log.w(TAG, "setIdGoogle(" + idGoogle + ")");
        Cierre.idGoogle = idGoogle;
    }

    /**
     * Same pattern as getIdGoogle: the log is a warning only, and a null or empty value is still
     * returned.
     */
    public static String getEmailSwG() {
        if (Utilities.isNullorEmpty(emailSwG)) {
            Log.e(TAG, "*** Valor emailSwG es " + emailSwG);
        }
        return emailSwG;
    }

    public static void setEmailSwG(String emailSwG) {
        Log.i(TAG, "setEmailSwG(" + emailSwG + ")");
        Cierre.emailSwG = emailSwG;
    }

    public static String getNameSwG() {
        if (Utilities.isNullorEmpty(nameSwG)) {
            Log.e(TAG, "*** Valor nameSwG es " + nameSwG);
        }
        return nameSwG;
    }

    public static void setNameSwG(String nameSwG) {
        Log.i(TAG, "setNameSwG(" + nameSwG + ")");
        Cierre.nameSwG = nameSwG;
    }

    /**
     * Kept as a Uri, unlike the other Google fields, and never persisted.
     */
    public static Uri getUrlPhotoSwG() {
        return urlPhotoSwG;
    }

    public static void setUrlPhotoSwG(Uri urlPhotoSwG) {
        Cierre.urlPhotoSwG = urlPhotoSwG;
    }

    public static String getUrlAccesoSwg() {
        return urlAccesoSwg;
    }

    public static void setUrlAccesoSwg(String urlAccesoSwg) {
        Cierre.urlAccesoSwg = urlAccesoSwg;
    }

    public static String getUrlEntitlements() {
        return urlEntitlements;
    }

    public static void setUrlEntitlements(String urlEntitlements) {
        Cierre.urlEntitlements = urlEntitlements;
    }

    public static String getUrlSaveUserDataSwg() {
        return urlSaveUserDataSwg;
    }

    public static void setUrlSaveUserDataSwg(String urlSaveUserDataSwg) {
        Cierre.urlSaveUserDataSwg = urlSaveUserDataSwg;
    }

    public static String getUrlSavePurchaseSwg() {
        return urlSavePurchaseSwg;
    }

    public static void setUrlSavePurchaseSwg(String urlSavePurchaseSwg) {
        Cierre.urlSavePurchaseSwg = urlSavePurchaseSwg;
    }

    public static String getUrlLinkTokenSwg() {
        return urlLinkTokenSwg;
    }

    public static void setUrlLinkTokenSwg(String urlLinkTokenSwg) {
        Cierre.urlLinkTokenSwg = urlLinkTokenSwg;
    }

    public static String getUrlAppExperience() {
        return urlAppExperience;
    }

    public static void setUrlAppExperience(String urlAppExperience) {
        Cierre.urlAppExperience = urlAppExperience;
    }

    public static String getProductIdsSwg() {
        return productIdsSwg;
    }

    public static final void setProductIdsSwg(String productIdsSwg) {
        Cierre.productIdsSwg = productIdsSwg;
    }

    public static String getProductIdsTrialSwg() {
        return productIdsTrialSwg;
    }

    public static void setProductIdsTrialSwg(String productIdsTrialSwg) {
        Cierre.productIdsTrialSwg = productIdsTrialSwg;
    }

    public static String getVersionesSwG() {
        return versionesSwG;
    }

    public static void setVersionesSwG(String versionesSwG) {
        Cierre.versionesSwG = versionesSwG;
    }

    public static String getInfoSwG() {
        return infoSwG;
    }

    public static void setInfoSwG(String infoSwG) {
        Cierre.infoSwG = infoSwG;
    }

    public static String getUrlAccesoInapp() {
        return urlAccesoInapp;
    }

    public static void setUrlAccesoInapp(String urlAccesoInapp) {
        Cierre.urlAccesoInapp = urlAccesoInapp;
    }

    public static String getIdTicket() {
        return idTicket;
    }

    /**
     * Only memory state: nothing here saves it.
     */
    public static boolean didPurchase() {
        return purchased;
    }
    public static void purchase(boolean purchase) {
		purchased =  purchase;
    }

    public static void setIdTicket(String id) {
        idTicket = id;
    }

    public static String getNombreCuenta() {
        return nombreCuenta;
    }

    public static void setNombreCuenta(String valor) {
        nombreCuenta = valor;
    }

    public static String getGpsLatitud() {
        return gpsLatitud;
    }

    public static void setGpsLatitud(String valor) {
        gpsLatitud = valor;
    }

    public static String getGpsLongitud() {
        return gpsLongitud;
    }

    public static void setGpsLongitud(String valor) {
        gpsLongitud = valor;
    }

    public static String getIdSuscriptor() {
        return idSuscriptor;
    }

    public static void setIdSuscriptor(String nSus) {
        idSuscriptor = nSus;
    }

    public static String getTitularNombre() {
        return titularNombre;
    }

    public static void setTitularNombre(String nombre) {
        titularNombre = nombre;
    }

    /**
     * Maps null to "", so callers never get null from this getter. For example, after
     * setTokenApp(null) this returns "". saveSubscripcion relies on it to store "" instead of
     * removing the key.
     */
    public static String getTokenApp() {
        Log.w(TAG, "tokenAPP getTokenApp()");
        return (tokenApp == null) ? EMPTY : tokenApp;
    }

    public static void setTokenApp(String token) {
        Log.w(TAG, "tokenAPP setTokenApp()");
        tokenApp = token;
    }

    public static boolean isTrial() {
        return trial;
    }

    public static void setTrial(boolean value) {
        trial = value;
    }

    public static boolean isAlertaTrial() {
        return alertaTrial;
    }

    public static void setAlertaTrial(boolean value) {
        alertaTrial = value;
    }

    public static String getDiasTrial() {
        return diasTrial;
    }

    public static void setDiasTrial(String val) {
        diasTrial = val;
    }

    public static int getEstadoApp() {
        return estadoApp;
    }
    public static void setEstadoApp(int estado) {
        estadoApp = estado;
    }

    public static long getTiempoAlertaTrial() {
        return tiempoAlertaTrial;
    }

    /**
     * Stores the value unchanged. recuperarTiempos uses this overload so that milliseconds already
     * on disk are not multiplied again.
     */
    public static void setTiempoAlertaTrial(long time) {
        tiempoAlertaTrial = time;
    }
    // Value given in minutes; defaults to one day when not numeric
    public static void setTiempoAlertaTrial(String time) {
        // For example, "5" gives 5 * 60 * 1000 = 300000 ms. The default of 86400000 applies
        // whenever Utilities.isNumeric rejects the input.
        tiempoAlertaTrial = (Utilities.isNumeric(time)) ? Long.parseLong(time) * 60 * 1000 : 86400000;
    }

    public static long getTiempoAlertaPrecierre() {
        return tiempoAlertaPrecierre;
    }

    public static void setTiempoAlertaPrecierre(long time) {
        tiempoAlertaPrecierre = time;
    }

    public static long getAlertaTrialMostrada() {
        return alertaTrialMostrada;
    }

    public static void setAlertaTrialMostrada(long value) {
        alertaTrialMostrada = value;
    }

    public static long getAlertaPrecierreMostrada() {
        return alertaPrecierreMostrada;
    }

    public static void setAlertaPrecierreMostrada(long value) {
        alertaPrecierreMostrada = value;
    }

    public static String getPathRegistroCompra() {
        return pathRegistroCompra;
    }
    public static void setPathRegistroCompra(String valor) {
        pathRegistroCompra = valor;
    }

    public static String getPathAccesoOpciones() {
        return pathAccesoOpciones;
    }
    public static void setPathAccesoOpciones(String valor) {
        pathAccesoOpciones = valor;
    }

    public static String getPathEsquema() {
        return pathEsquema;
    }
    public static void setPathEsquema(String valor) {
        pathEsquema = valor;
    }

    public static String getPathXMLEscape() {
        return pathXMLEscape;
    }
    public static void setPathXMLEscape(String path) {
        pathXMLEscape = path;
    }

    public static String getPathServiciosSubscriptor() {
        return pathServiciosSubscriptor;
    }
    public static void setPathServiciosSubscriptor(String path) {
        pathServiciosSubscriptor = path;
    }

    /**
     * Picks the first non-empty of three URLs. If urlAccesoSwg is non-empty it wins; otherwise
     * urlAccesoInapp if non-empty; otherwise urlWSAccesoGPS, which may itself be "" or null. For
     * example, Swg "" with Inapp "x" returns "x".
     */
    public static String getUrlWSAcceso() {
        return (Utilities.isNullorEmpty(urlAccesoSwg)) ?
                (Utilities.isNullorEmpty(urlAccesoInapp)) ?
                        urlWSAccesoGPS : urlAccesoInapp : urlAccesoSwg;
    }

    public static void setUrlWSAccesoGPS(String url) {
        urlWSAccesoGPS = url;
    }
    public static String getUrlWSAccesoGPS() {
        return urlWSAccesoGPS;
    }

    /**
     * Writes only the alert-shown time, so setAlertaTrialMostrada must run first. commit writes
     * synchronously and blocks the calling thread until the file is written.
     */
    public static void guardarAlertaTrial(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        preferences.edit()
                .putLong(KEY_ALERTA_TRIAL_SHOWN, getAlertaTrialMostrada())
                .commit();
    }

    /**
     * An absent key yields "". The value goes to CierreApp.setEsquema, not to pathEsquema.
     */
    public static void recuperarEsquema(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        String valor = preferences.getString(KEY_ESQUEMA, EMPTY);
        CierreApp.setEsquema(valor);
    }
    /**
     * Stores the argument as given, independent of pathEsquema or CierreApp, and writes with a
     * blocking commit.
     */
    public static void guardarEsquema(Context context, String valor) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(KEY_ESQUEMA, valor)
                .commit();
    }

    /**
     * Persists only estadoApp, with a synchronous commit. Call it after setEstadoApp.
     */
    public static void guardarEstado(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        preferences.edit()
                .putInt(KEY_ESTADO_APP, getEstadoApp())
                .commit();
    }

    /**
     * Persists only alertaPrecierreMostrada, synchronously. Call it after
     * setAlertaPrecierreMostrada.
     */
    public static void guardarAlertaPrecierre(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        preferences.edit()
                .putLong(KEY_ALERTA_PRECIERRE, getAlertaPrecierreMostrada())
                .commit();
    }

    /**
     * Updates the in-memory ticket before writing. Unlike saveTicket, it uses a synchronous
     * commit, so the value is on disk when this returns.
     */
    public static void guardarTicket(Context context, String ticket) {
        idTicket = ticket;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(KEY_TICKET, ticket)
                .commit();
    }

    /**
     * Every absent key becomes "", so after this call none of these nineteen fields is null. A
     * null written earlier by guardarPaths removed its key and therefore also comes back as "".
     */
    public static void recuperarDatosAcceso(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        setPathAccesoOpciones(preferences.getString(KEY_URL_ACCESOOPCIONES, EMPTY));
        setPathRegistroCompra(preferences.getString(KEY_URL_REGISTROCOMPRA, EMPTY));
        setUrlWSAccesoGPS(preferences.getString(KEY_URL_ACCESOGPS, EMPTY));
        setPathXMLEscape(preferences.getString(KEY_URL_ESCAPE, EMPTY));
        setPathServiciosSubscriptor(preferences.getString(KEY_URL_SERVICIOS, EMPTY));
        setUrlAccesoInapp(preferences.getString(KEY_URL_ACCESOINAPP, EMPTY));
        setUrlAccesoSwg( preferences.getString(KEY_URL_ACCESO_SWG, EMPTY));
        setUrlOptMember(preferences.getString(KEY_URL_OPT_MEMBER, EMPTY));
        setUrlReasignaReg(preferences.getString(KEY_URL_REASIGNA_REG, EMPTY));


        setUrlEntitlements( preferences.getString(KEY_URL_ENTITLEMENTS, EMPTY));
        setUrlSaveUserDataSwg( preferences.getString(KEY_URL_SAVE_USER_DATA, EMPTY));
        setUrlSavePurchaseSwg( preferences.getString(KEY_URL_SAVE_PURCHASE_SWG, EMPTY));
        setUrlLinkTokenSwg( preferences.getString(KEY_URL_LINK_TOKEN_SWG, EMPTY));
        setUrlAppExperience( preferences.getString(KEY_URL_APP_EXPERIENCE, EMPTY));
        setProductIdsSwg( preferences.getString(KEY_PRODUCT_IDS_SWG, EMPTY));
        setProductIdsTrialSwg( preferences.getString(KEY_PRODUCT_IDS_TRIAL_SWG, EMPTY));
        setVersionesSwG( preferences.getString(KEY_VERSIONS_SWG, EMPTY));
        setInfoSwG( preferences.getString(KEY_INFO_SWG, EMPTY));
        setEntitlemensPubId( preferences.getString( KEY_ENTITLEMENTS_PUBID , EMPTY));

    }

    /**
     * Mirror of recuperarDatosAcceso. apply is asynchronous, so a read on the same
     * SharedPreferences instance sees the new values at once, but the disk write may finish later.
     * A null field makes putString remove its key rather than store null.
     */
    public static void guardarPaths(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString(KEY_URL_ACCESOOPCIONES, getPathAccesoOpciones());
        preferencesEditor.putString(KEY_URL_ACCESOGPS, getUrlWSAccesoGPS());
        preferencesEditor.putString(KEY_URL_ACCESOINAPP, getUrlAccesoInapp());
        preferencesEditor.putString(KEY_URL_REGISTROCOMPRA, getPathRegistroCompra());
        preferencesEditor.putString(KEY_URL_ESCAPE, getPathXMLEscape());
        preferencesEditor.putString(KEY_URL_SERVICIOS, getPathServiciosSubscriptor());
        preferencesEditor.putString(KEY_URL_ACCESO_SWG, getUrlAccesoSwg());
        preferencesEditor.putString(KEY_URL_OPT_MEMBER, getUrlOptMember());
        preferencesEditor.putString(KEY_URL_REASIGNA_REG, getUrlReasignaReg());
        preferencesEditor.putString(KEY_URL_ENTITLEMENTS, getUrlEntitlements());
        preferencesEditor.putString(KEY_URL_SAVE_USER_DATA, getUrlSaveUserDataSwg());
        preferencesEditor.putString(KEY_URL_SAVE_PURCHASE_SWG, getUrlSavePurchaseSwg());
        preferencesEditor.putString(KEY_URL_LINK_TOKEN_SWG, getUrlLinkTokenSwg());
        preferencesEditor.putString(KEY_URL_APP_EXPERIENCE, getUrlAppExperience());
        preferencesEditor.putString(KEY_PRODUCT_IDS_SWG, getProductIdsSwg());
        preferencesEditor.putString(KEY_PRODUCT_IDS_TRIAL_SWG, getProductIdsTrialSwg());
        preferencesEditor.putString(KEY_VERSIONS_SWG, getVersionesSwG());
        preferencesEditor.putString(KEY_INFO_SWG, getInfoSwG());
        preferencesEditor.putString( KEY_ENTITLEMENTS_PUBID, getEntitlemensPubId());

        preferencesEditor.apply();
    }

    /**
     * Loads eight values into memory, with estadoApp defaulting to 2 and the booleans to false.
     * usuarioInfostats and perfilSuscriptor are not loaded here; perfilSuscriptor is read by
     * getPerfilSuscriptorStored.
     */
    public static void recuperarDatosSuscripcion(Context context) {
        Log.w(TAG, "recuperarDatosSuscripcion() ");
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        setNombreCuenta(preferences.getString(KEY_NOMBRE, EMPTY));
        setTitularNombre(preferences.getString(KEY_TITULAR, EMPTY));
        setIdSuscriptor(preferences.getString(KEY_IDSUBSCRIPTOR, EMPTY));
        setTokenApp(preferences.getString(KEY_TOKEN_APP_ACTUAL, EMPTY));
        setTrial(preferences.getBoolean(KEY_TRIAL, false));
        setAlertaTrial(preferences.getBoolean(KEY_ALERTA_TRIAL, false));
        setEstadoApp(preferences.getInt(KEY_ESTADO_APP, 2));
        setIdTicket(preferences.getString(KEY_TICKET, EMPTY));
    }

    /**
     * Copies the ValidaAcceso fields straight to disk without updating the static fields, so
     * getters reflect them only after recuperarDatosSuscripcion. The status string goes through
     * Utilities.coarseInt with 0 as the fallback.
     */
    public static void saveCredentials(Context context, ValidaAcceso validaAcceso) {
        Log.w(TAG, "saveCredentials() save Credentials to SharedPreferences.");
        SharedPreferences sp = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt(KEY_STATUS_NAV, Utilities.coarseInt(validaAcceso.getStatus(), 0));
        spEditor.putString(KEY_TOKEN_APP_ACTUAL, validaAcceso.getTokenApp());
        spEditor.putString(KEY_NOMBRE, validaAcceso.getUserName());
        spEditor.putInt(KEY_ESTADO_APP, validaAcceso.getStatusApp());
        spEditor.putString(KEY_IDSUBSCRIPTOR, validaAcceso.getNoSubscriptor());
        spEditor.putString(KEY_TITULAR, validaAcceso.getNombreSuscriptor());
        // Only the exact string "1" stores true; "0", any other text and null all store false,
        // since "1".equals is null-safe.
        spEditor.putBoolean(KEY_ALERTA_TRIAL, "1".equals(validaAcceso.getAlertaTrial()));
        spEditor.putString(KEY_TICKET, validaAcceso.getTicket());
        spEditor.putString(KEY_USUARIO_IS, validaAcceso.getUsuarioInfostats());
        spEditor.putString(KEY_PERFIL_SUBSCRIPTION, validaAcceso.getPerfilSuscriptor());
        spEditor.putInt(KEY_STATUSCX, validaAcceso.getUserType());
        spEditor.putString(KEY_URLSTATUS, validaAcceso.getUrlEstatus());

        spEditor.apply();
    }

    /**
     * Builds a new ValidaAcceso from disk each time. Its timestamp is the time of this call, not
     * the time the values were saved.
     */
    public static ValidaAcceso getCredentials(Context context) {
        Log.i(TAG, "getCredentials() userCredentials from ValidaAcceso.");
        SharedPreferences sp = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        ValidaAcceso validaAcceso = new ValidaAcceso();
        validaAcceso.setTimestamp(System.currentTimeMillis());
        // Ints and booleans are turned back into the strings saveCredentials consumed. An absent
        // status gives "0", an absent estado "2", and the trial flag "1" or "0". So an alertaTrial
        // of "yes" saved earlier comes back as "0".
        validaAcceso.setStatus(String.valueOf(sp.getInt(KEY_STATUS_NAV, 0)));
        validaAcceso.setTokenApp(sp.getString(KEY_TOKEN_APP_ACTUAL, EMPTY));
        validaAcceso.setUserName(sp.getString(KEY_NOMBRE, EMPTY));
        validaAcceso.setAppEstatus(String.valueOf(sp.getInt(KEY_ESTADO_APP, 2)));
        validaAcceso.setNoSubscriptor(sp.getString(KEY_IDSUBSCRIPTOR, EMPTY));
        validaAcceso.setNombreSuscriptor(sp.getString(KEY_TITULAR, EMPTY));
        validaAcceso.setAlertaTrial(sp.getBoolean(KEY_ALERTA_TRIAL, false) ? "1" : "0");
        validaAcceso.setTicket(sp.getString(KEY_TICKET, EMPTY));
        validaAcceso.setUsuarioInfostats(sp.getString(KEY_USUARIO_IS, EMPTY));
        validaAcceso.setPerfilSuscriptor(sp.getString(KEY_PERFIL_SUBSCRIPTION, EMPTY));
        validaAcceso.setUserType(sp.getInt(KEY_STATUSCX, 0));
        validaAcceso.setUrlEstatus(sp.getString(KEY_URLSTATUS, EMPTY));

        return validaAcceso;
    }

    /**
     * Absent keys load as 0. The long setters are used so stored millisecond values are taken as
     * they are.
     */
    public static void recuperarTiempos(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        setTiempoAlertaTrial(preferences.getLong(KEY_TIEMPO_TRIAL, 0));
        setTiempoAlertaPrecierre(preferences.getLong(KEY_TIEMPO_PRECIERRE, 0));
        setAlertaTrialMostrada(preferences.getLong(KEY_ALERTA_TRIAL_SHOWN, 0));
        setAlertaPrecierreMostrada(preferences.getLong(KEY_ALERTA_PRECIERRE, 0));
    }

    /**
     * Writes all four timing values with asynchronous apply, and is the counterpart of
     * recuperarTiempos.
     */
    public static void saveTiempos(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putLong(KEY_TIEMPO_TRIAL, getTiempoAlertaTrial());
        preferencesEditor.putLong(KEY_TIEMPO_PRECIERRE, getTiempoAlertaPrecierre());
        preferencesEditor.putLong(KEY_ALERTA_TRIAL_SHOWN, getAlertaTrialMostrada());
        preferencesEditor.putLong(KEY_ALERTA_PRECIERRE, getAlertaPrecierreMostrada());

        preferencesEditor.apply();
    }

    /**
     * Package-private. It writes the current memory state of the subscription block, including
     * usuarioInfostats, which recuperarDatosSuscripcion does not read back.
     */
    static void saveSubscripcion(Context context) {
        Log.w(TAG, "saveSubscripcion() ");
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(KEY_USUARIO_IS, getUsuarioInfostats());
        preferencesEditor.putString(KEY_NOMBRE, getNombreCuenta());
        preferencesEditor.putString(KEY_IDSUBSCRIPTOR, getIdSuscriptor());
        preferencesEditor.putString(KEY_TITULAR, getTitularNombre());
        preferencesEditor.putString(KEY_TOKEN_APP_ACTUAL, getTokenApp());
        preferencesEditor.putBoolean(KEY_TRIAL, isTrial());
        preferencesEditor.putBoolean(KEY_ALERTA_TRIAL, isAlertaTrial());
        preferencesEditor.putInt(KEY_ESTADO_APP, getEstadoApp());
        preferencesEditor.putString(KEY_TICKET, getIdTicket());
        preferencesEditor.apply();
    }

    /**
     * Writes a subset of saveSubscripcion, leaving name, subscriber id, token and ticket on disk
     * as they were.
     */
    static void saveEstado(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(KEY_USUARIO_IS, getUsuarioInfostats());
        preferencesEditor.putBoolean(KEY_TRIAL, isTrial());
        preferencesEditor.putBoolean(KEY_ALERTA_TRIAL, isAlertaTrial());
        preferencesEditor.putInt(KEY_ESTADO_APP, getEstadoApp());
        preferencesEditor.apply();
    }


    /**
     * Disk entries are set to "" or false instead of removed, which reads the same as absent for
     * these defaults. alertaTrial, estadoApp, perfilSuscriptor and usuarioInfostats stay on disk
     * and in memory.
     */
    public static void deleteSubscripcion(Context c) {
        Log.i(TAG, "deleteSubscripcion() ... ");
        SharedPreferences preferences = c.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_NOMBRE, EMPTY);
        editor.putString(KEY_TITULAR, EMPTY);
        editor.putString(KEY_IDSUBSCRIPTOR, EMPTY);
        editor.putString(KEY_TOKEN_APP_ACTUAL, EMPTY);
        editor.putString(KEY_TICKET, EMPTY);
        editor.putBoolean(KEY_TRIAL, false);
        editor.apply();

        // Memory is cleared after the apply call, so in-memory getters match the cleared state
        // when this returns.
        setNombreCuenta(EMPTY);
        setTitularNombre(EMPTY);
        setTokenApp(EMPTY);
        setIdTicket(EMPTY);
        setIdSuscriptor(EMPTY);
        setTrial(false);
    }

    public static String getEntitlemensPubId() {
        return entitlemensPubId;
    }

    public static void setEntitlemensPubId(String entitlemensPubId) {
        Cierre.entitlemensPubId = entitlemensPubId;
    }

    /**
     * Same effect as guardarTicket, but with asynchronous apply.
     */
    public static void saveTicket(Context ctx, String ticket) {
        Log.i(TAG, "saveTicket() Guarda TICKET");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TICKET, ticket);
        setIdTicket(ticket);
        editor.apply();
    }

    /**
     * Stores "" rather than removing the key, so later loads read "" just as for an absent key.
     */
    public static void deleteTicket(Context ctx) {
        Log.i(TAG, "deleteTicket() elimina TICKET");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TICKET,EMPTY);
        editor.apply();
        setIdTicket(EMPTY);
    }

    /**
     * The parameter holds the token value despite its name. Memory and disk are both set, and the
     * disk write is asynchronous.
     */
    public static void saveTokenApp(Context ctx, String ticket) {
        Log.i(TAG, "saveTokenApp() Guarda tokenApp");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN_APP_ACTUAL, ticket);
        setTokenApp(ticket);
        editor.apply();
    }

    /**
     * Like deleteTicket: the key is set to "" and memory follows.
     */
    public static void deleteTokenApp(Context ctx) {
        Log.i(TAG, "deleteTokenApp() elimina tokenApp");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN_APP_ACTUAL, EMPTY);
        editor.apply();
        setTokenApp(EMPTY);
    }

    /**
     * Returns only the memory value, which stays null until getPerfilSuscriptorStored or
     * setPerfilSuscriptor runs.
     */
    public static String getPerfilSuscriptor() {
        Log.e(TAG, "getPerfilSuscriptor RAM: " + perfilSuscriptor);
        return perfilSuscriptor;
    }

    /**
     * Reloads the stored profile into memory each call, with absent giving "". If a
     * NullPointerException is thrown, for example on a null ctx, the previous memory value is
     * returned unchanged.
     */
    public static String getPerfilSuscriptorStored(Context ctx) {
        try {
            SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
            perfilSuscriptor = preferences.getString(KEY_PERFIL_SUBSCRIPTION, EMPTY);
            Log.i(TAG, "Perfil Suscriptor: " + perfilSuscriptor + " (1: No muestra anuncios; 2: muestra anuncios de arranque, 3: Muestra todos los anuncios.)");
        } catch (NullPointerException e) {
            Log.e(TAG, "getPerfilSuscriptorStored() NullPointerException " + e.getMessage());
        }

        return perfilSuscriptor;
    }

    public static void setPerfilSuscriptor(String perfil) {
        perfilSuscriptor = perfil;
    }

    /**
     * Writes synchronously before updating memory, so the disk already holds the new profile when
     * the field changes.
     */
    public static void savePerfilSuscriptor(Context ctx, String perfil) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PERFIL_SUBSCRIPTION, perfil);
        editor.commit();
        setPerfilSuscriptor(perfil);
    }

    /**
     * Stores "" rather than removing the key, so getPerfilSuscriptorStored then returns "".
     */
    public static void deletePerfilSuscriptor(Context ctx) {
        Log.i(TAG, "PREFS_CUENTA deleteTicket() elimina PerfilSuscriptor");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_CUENTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PERFIL_SUBSCRIPTION, EMPTY);
        editor.commit();
        setPerfilSuscriptor(EMPTY);
    }

    public static String getUrlOptMember() {
        return urlOptMember;
    }

    public static void setUrlOptMember(String urlOpt) {
        Cierre.urlOptMember = urlOpt;
    }

    public static String getUrlReasignaReg() {
        return urlReasignaReg;
    }

    public static void setUrlReasignaReg(String urlReasigna) {
        Cierre.urlReasignaReg = urlReasigna;
    }

    public static String getUrlAsociaFBSlotPrincipal() {
        return urlAsociaFBSlotPrincipal;
    }

    public static void setUrlAsociaFBSlotPrincipal(String urlAsociaFBSlot) {
        Cierre.urlAsociaFBSlotPrincipal = urlAsociaFBSlot;
    }

    public static String getUrlQuitarSesion() {
        return urlQuitarSesion;
    }

    public static void setUrlQuitarSesion(String urlQuitarSes) {
        Cierre.urlQuitarSesion = urlQuitarSes;
    }

    public static String getUrlAmResultado() {
        return urlAmResultado;
    }

    public static void setUrlAmResultado(String urlAmResultado) {
        Cierre.urlAmResultado = urlAmResultado;
    }
}
