/*
 * Reads and writes the app's user settings as key/value pairs in the default SharedPreferences
 * reached through the given Context. Each setting has a key constant plus a setter and a getter.
 * Every setter goes through getSP(c).edit()...apply(), so later reads see the new value at once
 * while the disk write happens in the background. Getters supply a fallback when the key was never
 * written, so callers need no setup first. A key must always be read with the same type it was
 * written with, or SharedPreferences throws ClassCastException on the read.
 */
package com.tallevel.sociales.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Se utiliza esta clase para preservar los datos de preferencia del usuario.
 * El uso de preferencias incluye configuraciones básicas de usuario tales como:
 * Modo de la aplicación (Día/Noche) y el tamaño de fuente participante en el tamaño de la letra del texto
 * de los artículos.
 */
public class Prefs {

    /**
     * Fallback values returned by the matching getters when nothing has been stored; for example
     * getFontSize returns 16 until setFontSize is first called.
     */
    public static final float DEF_FONT_SIZE = 16f;
    public static final boolean DEF_NIGHT_MODE = false;
    public static final long DEF_PLAY_SOUND = 0l;
    public static final String ND = "N/D";
    public static final String PLAZA_DEFAULT = "-1";

    /**
     * Key names under which each value is stored; changing one of these strings makes values saved
     * under the old key unreachable, because the getters then look up a key that was never
     * written.
     */
    public static final String NIGHT_MODE = "keyNightMode";
    public static final String FONT_SIZE = "keyFontSize";
    public static final String EMAIL_USER = "user_email";
    public static final String USER_COMMENTS = "user_comments";
    public static final String CHECK_USER_COMMENTS = "check_user_comments";
    public static final String FIRST_TIME_LAUNCH = "firstTimeLaunch";
    public static final String AUDIO_SHAKE = "audio_shake";
    public static final String MOD_BUSQUEDA = "modulo_busqueda";
    public static final String PALABRA_BUSQUEDA = "palabra_busqueda";
    public static final String PN_PLAY_SOUND = "pn_sound";

    public static final String SEARCH_START_DATE  = "searchStartDate";
    public static final String SEARCH_END_DATE  = "searchEndDate";
    public static final String ID_PORTADA = "idPortada";
    public static final String URL_PORTADA = "urlPortada";
    public static final String SETTING_UPDATE_MODE = "updateMode";
    public static final String TUTORIAL = "tutorial_app";

    /**
     * Each accessor fetches the default preferences for the context's package rather than holding
     * a reference, so any Context of the app reaches the same stored values.
     */
    private static SharedPreferences getSP(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static void setFontSize(Context c, float size) {
        getSP(c).edit().putFloat(FONT_SIZE, size).apply();
    }

    public static float getFontSize(Context c) {
        return getSP(c).getFloat(FONT_SIZE, DEF_FONT_SIZE);
    }

    public static void setNightMode(Context c, boolean mode) {
        getSP(c).edit().putBoolean(NIGHT_MODE, mode).apply();
    }

    public static boolean getNightMode(Context c) {
        return getSP(c).getBoolean(NIGHT_MODE, DEF_NIGHT_MODE);
    }

    /**
     * The string setters here pass the value straight to putString; SharedPreferences treats a
     * null string as a removal, so the next getter call returns the empty-string fallback.
     */
    public static void setEmailUser(Context c, String s) {
        getSP(c).edit().putString(EMAIL_USER, s).apply();
    }

    public static String getEmailUser(Context c) {
        return getSP(c).getString(EMAIL_USER, "");
    }


    public static void setSearchStartDate(Context c, String s) {
        getSP(c).edit().putString(SEARCH_START_DATE, s).apply();
    }

    public static String getSearchStartDate(Context c) {
        return getSP(c).getString(SEARCH_START_DATE, "");
    }

    public static void setSearchEndDate(Context c, String s) {
        getSP(c).edit().putString(SEARCH_END_DATE, s).apply();
    }

    public static String getSearchEndDate(Context c) {
        return getSP(c).getString(SEARCH_END_DATE, "");
    }

    public static void setUserComments(Context c, String s) {
        getSP(c).edit().putString(USER_COMMENTS, s).apply();
    }

    public static String getUserComments(Context c) {
        return getSP(c).getString(USER_COMMENTS, "");
    }

    public static void setCheckUserComments(Context c, boolean check) {
        getSP(c).edit().putBoolean(CHECK_USER_COMMENTS, check).apply();
    }

    public static boolean getCheckUserComments(Context c) {
        return getSP(c).getBoolean(CHECK_USER_COMMENTS, false);
    }

    public static void setFirstTimeLaunch(Context c, boolean first) {
        getSP(c).edit().putBoolean(FIRST_TIME_LAUNCH, first).apply();
    }

    /**
     * Returns false when the flag was never written, so it reads true only after
     * setFirstTimeLaunch(c, true) has been stored.
     */
    public static boolean isFirstTimeLaunch(Context c) {
        return getSP(c).getBoolean(FIRST_TIME_LAUNCH, false);
    }

    public static void setAudioShake(Context c, boolean isShake) {
        getSP(c).edit().putBoolean(AUDIO_SHAKE, isShake).apply();
    }

    public static boolean getAudioShake(Context c) {
        return getSP(c).getBoolean(AUDIO_SHAKE, false);
    }

    public static void setTutorial(Context c, boolean isTutorial) {
        getSP(c).edit().putBoolean(TUTORIAL, isTutorial).apply();
    }

    public static boolean getTutorial(Context c) {
        // Unlike the other flags here, this one falls back to true, so it reads true until
        // setTutorial(c, false) is stored.
        return getSP(c).getBoolean(TUTORIAL, true);
    }

    public static void setModBusquedaActiva(Context c, int mod){
        getSP(c).edit().putInt(MOD_BUSQUEDA, mod).apply();
    }

    public static int getModBusquedaActiva(Context c){
        // Stored with putInt and read with getInt; 0 comes back when no value was saved.
        return getSP(c).getInt(MOD_BUSQUEDA, 0);
    }

    public static String getPalabraBusqueda(Context c) {
        return getSP(c).getString(PALABRA_BUSQUEDA, "");
    }
    public static void setPalabraBusqueda(Context c, String p){
        getSP(c).edit().putString(PALABRA_BUSQUEDA, p).apply();
    }

    /**
     * Written with putLong, so it must be read with getLong as getPNPlaySound does; the fallback
     * is DEF_PLAY_SOUND, which is 0.
     */
    public static void setPNPlaySound(Context c, long value) {
        getSP(c).edit().putLong(PN_PLAY_SOUND, value).apply();
    }

    public static long getPNPlaySound(Context c) {
        return getSP(c).getLong(PN_PLAY_SOUND, DEF_PLAY_SOUND);
    }

    public static String getSettingUpdateMode(Context c){
        // Returns the literal "Solo Wi-Fi" when no mode was saved, so code that compares the
        // result must use that same text.
        return getSP(c).getString(SETTING_UPDATE_MODE,"Solo Wi-Fi");
    }

    public static void setSettingUpdateMode(Context c, String value) {
        getSP(c).edit().putString(SETTING_UPDATE_MODE,value).apply();
    }

}
