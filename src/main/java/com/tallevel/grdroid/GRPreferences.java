/*
 * Static accessors over one SharedPreferences file named GR_PREF_AUTH, looked up on every call
 * with mode 0 (Context.MODE_PRIVATE). Setters write with apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a getter called right after a setter sees
 * the new value. Most keys are fixed constants. A few are built by appending a plaza or group id,
 * and several generic methods accept any key; all of them share one namespace.
 */
package com.tallevel.grdroid;

import android.content.Context;

public class GRPreferences {
    private static final String EMPTY = "";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_APP_VERSION = "app_version";
    /**
     * getAndroidDeviceId and setAndroidDeviceId use the literal android_device_id rather than this
     * constant, so renaming the key here alone would not move those reads and writes.
     */
    private static final String KEY_ID_DEVICE = "android_device_id";
    private static final String KEY_ID_GRUPO = "id_grupo";
    private static final String KEY_ID_PLAZA = "plaza_id";
    /**
     * getUid1 reads through KEY_UID1 while setUid1 writes the literal uid1, and both uid2 methods
     * use the literal. The constants and the literals must stay equal, or reads will miss what was
     * written.
     */
    private static final String KEY_UID1 = "uid1";
    private static final String KEY_UID2 = "uid2";
    private static final String NAME_PREFERENCE = "GR_PREF_AUTH";
    public static final long DEF_TIME_INTERVAL = 0L;
    private static final String KEY_URL_ESTATUS = "urlEstatus";
    /**
     * These are prefixes that get the group id appended, so group 12 is stored under
     * Config_ANUNCIOS_DESACTIVADOS_12 and Config_ANUNCIOS_ARRANQUE_12.
     */
    private static final String KEY_CONF_ANUNCIOS_DESACTIVADOS = "Config_ANUNCIOS_DESACTIVADOS_";
    private static final String KEY_CONF_ANUNCIOS_ARRANQUE = "Config_ANUNCIOS_ARRANQUE_";
    private static final String KEY_PLAZA_DESC = "plaza_desc";
    /**
     * Also a prefix: the plaza code is appended directly, so plaza MTY is stored under
     * idsquemeMTY.
     */
    private static final String KEY_ID_ESQUEME = "idsqueme";
    private static final String KEY_URL_TRANSFORMER = "path_imgTransformer";
    private static final String KEY_DFLT_CHANNEL = "default_channel";
    private static final String KEY_LOAD_CX_ADS = "load_cx_ads";

    public static String getUrlEstatus(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_URL_ESTATUS, "");
    }

    /**
     * Passing null to any String setter here removes the key, after which the getter returns its
     * default again.
     */
    public static void setUrlEstatus(Context pContext, String pOpts) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_URL_ESTATUS, pOpts).apply();
    }

    public static String getIdGrupo(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_ID_GRUPO, "");
    }

    public static void setIdGrupo(Context pContext, String pIdGrupo) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_ID_GRUPO, pIdGrupo).apply();
    }

    public static String getAppVersion(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_APP_VERSION, "");
    }

    public static void setAppVersion(Context pContext, String pAppVersion) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_APP_VERSION, pAppVersion).apply();
    }

    public static String getAppName(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_APP_NAME, "");
    }

    public static void setAppName(Context pContext, String pAppName) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_APP_NAME, pAppName).apply();
    }

    public static String getPlazaId(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_ID_PLAZA, "");
    }

    public static void setPlazaId(Context pContext, String pIdPlaza) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_ID_PLAZA, pIdPlaza).apply();
    }

    /**
     * Only the plaza-specific key is read, with no fallback to another plaza's scheme id, so a
     * plaza code that has never been stored gets the default.
     */
    public static String getEsquemaId(Context pContext, String pPlazaCode) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_ID_ESQUEME + pPlazaCode, "");
    }

    public static void setEsquemaId(Context pContext, String pPlazaCode, String pIdEsquema) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_ID_ESQUEME + pPlazaCode, pIdEsquema).apply();
    }

    public static String getAndroidDeviceId(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString("android_device_id", "");
    }

    public static void setAndroidDeviceId(Context pContext, String pAndroidDeviceId) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString("android_device_id", pAndroidDeviceId).apply();
    }

    public static String getUid1(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_UID1, "");
    }

    public static void setUid1(Context pContext, String pUid1) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString("uid1", pUid1).apply();
    }

    public static String getUid2(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString("uid2", "");
    }

    public static void setUid2(Context pContext, String pUid2) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString("uid2", pUid2).apply();
    }

    public static String getTransformerUrl(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_URL_TRANSFORMER, "");
    }

    public static void setTransformerUrl(Context pContext, String pUrlTransformer) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_URL_TRANSFORMER, pUrlTransformer).apply();
    }

    public static String getDefaultChannel(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_DFLT_CHANNEL, "");
    }

    public static void setDefaultChannel(Context pContext, String pDfltChannel) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_DFLT_CHANNEL, pDfltChannel).apply();
    }

    public static String getLoadCXAds(Context pContext) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_LOAD_CX_ADS, "");
    }

    /**
     * The CX ads flag is stored as the String it is given and is not parsed here.
     */
    public static void setLoadCXAds(Context pContext, String pLoadCXAds) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_LOAD_CX_ADS, pLoadCXAds).apply();
    }

    /**
     * Unlike the other String getters, these two return 0 when nothing is stored for the group.
     */
    public static String getConfig_ANUNCIOS_DESACTIVADOS(Context pContext, String pIdGrupo) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_CONF_ANUNCIOS_DESACTIVADOS + pIdGrupo, "0");
    }

    public static void setConfig_ANUNCIOS_DESACTIVADOS(Context pContext, String pIdGrupo, String pValNet) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_CONF_ANUNCIOS_DESACTIVADOS + pIdGrupo, pValNet).apply();
    }

    public static String getConfig_ANUNCIOS_ARRANQUE(Context pContext, String pIdGrupo) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(KEY_CONF_ANUNCIOS_ARRANQUE + pIdGrupo, "0");
    }

    public static void setConfig_ANUNCIOS_ARRANQUE(Context pContext, String pIdGrupo, String pValRec) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(KEY_CONF_ANUNCIOS_ARRANQUE + pIdGrupo, pValRec).apply();
    }

    /**
     * Generic accessors where the caller picks the key, so a caller key equal to a fixed key such
     * as uid1 reads or replaces that same entry.
     */
    public static String getGoogleData(Context pContext, String pKey) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(pKey, "");
    }

    public static void setGoogleData(Context pContext, String pKey, String pVal) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(pKey, pVal).apply();
    }

    /**
     * Long values share the file with the String entries. Calling getLongValue on a key that holds
     * a String throws ClassCastException, and a missing key yields 0.
     */
    public static void setLongValue(Context pContext, String pKey, long pVal) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putLong(pKey, pVal).apply();
    }

    public static long getLongValue(Context pContext, String pKey) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getLong(pKey, 0L);
    }

    /**
     * Same storage as setGoogleData; GRDroid.setConfigParams calls it with keys such as
     * descriptionCx and imageCx.
     */
    public static void setPropertiesCx(Context pContext, String pKey, String pVal) {
        pContext.getSharedPreferences(NAME_PREFERENCE, 0).edit().putString(pKey, pVal).apply();
    }

    public static String getPropertiesCx(Context pContext, String pKey) {
        return pContext.getSharedPreferences(NAME_PREFERENCE, 0).getString(pKey, "");
    }
}
