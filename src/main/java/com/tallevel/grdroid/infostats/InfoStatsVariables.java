/*
 * Keeps four string settings (grc_id_com, grc_id_elem and two infostats URLs) in the private
 * GR_PREF_INFOSTATS SharedPreferences file and mirrors each one in a static field. Each getter
 * reads its key from the file only while its cached field is null, using "" when the key is
 * absent, and afterwards serves the cached value for the rest of the process. Each setter updates
 * the cache first, then commits synchronously and returns commit()'s success flag.
 */
package com.tallevel.grdroid.infostats;

import android.content.Context;

public final class InfoStatsVariables {

    private static final String PREFERENCE = "GR_PREF_INFOSTATS";
    private static final String KEY_GRCIDCOM = "grc_id_com";
    private static final String KEY_GRCIDELEM = "grc_id_elem";
    private static final String KEY_URLSTATS = "url_infostats";
    private static final String KEY_URLSTATS3 = "url_infostats3";

    /**
     * Process-wide caches, where null means not yet loaded, so the next getter call reads
     * SharedPreferences.
     */
    private static String idcom;
    private static String idelem;
    private static String urlStats;
    private static String urlStats3;

    private InfoStatsVariables() {
    }

    /**
     * Once loaded, the value is never reread, so the getter does not see changes to the file made
     * by anything other than these setters.
     */
    public static String getGrcIdCom(Context context) {
        if (idcom == null) {
            idcom = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_GRCIDCOM, "");
        }
        return idcom;
    }

    /**
     * Passing null caches null and removes the key, so the next getGrcIdCom reloads and returns
     * "". The cache is updated even when commit() returns false.
     */
    public static boolean setGrcIdCom(Context context, String grc_id_com) {
        idcom = grc_id_com;
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(KEY_GRCIDCOM, grc_id_com).commit();
    }

    public static String getGrcIdElem(Context context) {
        if (idelem == null) {
            idelem = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_GRCIDELEM, "");
        }
        return idelem;
    }

    public static boolean setGrcIdElem(Context context, String grc_id_elem) {
        idelem = grc_id_elem;
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(KEY_GRCIDELEM, grc_id_elem).commit();
    }

    public static String getUrlInfoStats(Context context) {
        if (urlStats == null) {
            urlStats = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_URLSTATS, "");
        }
        return urlStats;
    }

    public static boolean setUrlInfoStats(Context context, String url_infostats) {
        urlStats = url_infostats;
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(KEY_URLSTATS, url_infostats).commit();
    }

    public static String getUrlInfoStats3(Context context) {
        if (urlStats3 == null) {
            urlStats3 = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_URLSTATS3, "");
        }
        return urlStats3;
    }

    public static boolean setUrlInfoStats3(Context context, String url_infostats) {
        urlStats3 = url_infostats;
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(KEY_URLSTATS3, url_infostats).commit();
    }
}
