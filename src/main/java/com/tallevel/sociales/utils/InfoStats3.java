/*
 * Sends one usage-statistics hit per call to sendInfoStat. The call builds an instance from
 * module, FP and date values, then a background thread requests a configured URL whose query
 * describes the app, device, user and module. The referrer and the cached grid value are static,
 * so every hit shares them. Each hit records its module as the referrer, and the next hit reports
 * it unless overrideReferrer changes it first.
 */
package com.tallevel.sociales.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.IOException;
import java.net.URLConnection;

public class InfoStats3 {

    private String mFechaPub;

    private String mIdModulo;

    private String mIdFP;

    private String mTipo;

    private String mExtra;

    private Context mContext;

    /**
     * Starts as "0", so the first hit after the process starts reports "0" as its referrer.
     */
    private static String mReferrer = "0";

    private static String mGrid;

    private static final String TAG = "IS3";

    /**
     * A null date becomes an empty string; isPrincipal maps to the type "0", and false maps to
     * "1".
     */
    private InfoStats3(Context context, String modulo, String fp, String fecha, boolean isPrincipal, String udrop) {
        mContext = context;
        mIdModulo = modulo;
        mIdFP = fp;
        mFechaPub = fecha == null ? "" : fecha;
        mTipo = isPrincipal ? "0" : "1";
        mExtra = udrop;
    }

    /**
     * Passes null for both the date and the extra and then sets the extra afterwards, so the date
     * ends up empty.
     */
    private InfoStats3(Context context, String modulo, String fp, boolean isPrincipal, String udrop) {
        this(context, modulo, fp, null, isPrincipal, null);
        mExtra = udrop;
    }

    /**
     * Returns at once; the network request runs on its own thread, and its result is never
     * returned to the caller.
     */
    public static void sendInfoStat(Context context, String modulo, String fp, String fecha, boolean isPrincipal, String udrop) {
        InfoStats3 infoStats = new InfoStats3(context, modulo, fp, fecha, isPrincipal, udrop);
        infoStats.send(context);
    }

    private void send(Context context) {
        new Thread() {
            public void run() {
                URLConnection conn = null;
                try {
                    ContentValues headers = Net.buildContentValues("User-Agent", Utils.getUserAgent(mContext));
                    // The URL is built on the background thread, so the referrer is updated there
                    // too and not in the calling thread.
                    conn = Net.getConnection(getISUrl(context), null, headers);
                    conn.connect();
                    // Opening and closing the response stream is what sends the request; the
                    // response body is never read.
                    conn.getInputStream().close();
                } catch (AssertionError ae) {
                    Log.w(TAG, "AE on stats hit " + ae.getMessage());
                } catch (IOException ioe) {
                    Log.w(TAG, "IOE on stats hit " + ioe.getMessage());
                } catch (Exception e) {
                    Log.w(TAG, "Ex on stats hit " + e.getMessage());
                } finally {
                    Net.disconnect(conn);

                }
            }

        }.start();
    }

    private String getISUrl(Context context) {
        StringBuilder builder = new StringBuilder(512);
        builder.append("grcidapp=" + getAppId());
        builder.append("&grcversionapp=" + getAppVersion());
        builder.append("&grcidmodulo=" + mIdModulo);
        builder.append("&grcidmoduloreferrer=" + mReferrer);
        builder.append("&grcidplazaconsulta=" + getPlazaId());
        builder.append("&grcidtcon=" + mTipo);
        builder.append("&grcurl=null");
        builder.append("&grcidfp=" + mIdFP);
        builder.append("&grcfechapub=" + mFechaPub);
        builder.append("&grciddevicecategory=" + getDeviceCategory());
        builder.append("&grcdevicemodel=" + getDeviceModel());
        builder.append("&grcos=" + getOperatingSystem());
        builder.append("&grcosversion=" + android.os.Build.VERSION.RELEASE);
        builder.append("&grcbrowser=null");
        builder.append("&grcuser=" + getUsuario());
        builder.append("&grcid=null");
        builder.append("&grcipcliente=null");
        builder.append("&grid=" + getGrid(context));
        // The extra is appended as it is, so it has to carry its own leading "&", as the output of
        // getEdicion does.
        if (!Utilities.isNullorEmpty(mExtra)) {
            builder.append(mExtra);
        }
        String query = builder.toString();
        // Saves this module as the referrer for the next hit. For example, a hit for "02" followed
        // by one for "03" sends grcidmoduloreferrer=02 on the second.
        mReferrer = mIdModulo;
        // Uri.encode leaves "&", "=" and ":" untouched so the query keeps its structure, while
        // spaces and quotes are percent-encoded.
        return getUrlIS() + "?" + Uri.encode(query, "&=:");
    }

    private String getUrlIS() {
        return Utils.getDataManager(mContext).getConfig("url_is3");
    }

    private String getAppId() {
        return Utils.getDataManager(mContext).getConfig("idgrupo");
    }

    private String getAppVersion() {
        return Utils.getVersionName(mContext);
    }

    /**
     * Swaps plaza "1" and "2"; any other value, including null, is sent unchanged.
     */
    private String getPlazaId() {
        String plaza = Utils.getDataManager(mContext).getConfig("idplaza");
        if ("1".equalsIgnoreCase(plaza)) {
            plaza = "2";
        } else if ("2".equalsIgnoreCase(plaza)) {
            plaza = "1";
        }
        return plaza;
    }

    private String getDeviceCategory() {
        // Tablets report "2" and all other devices report "3".
        return Screen.isTablet(mContext) ? "2" : "3";
    }

    private String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    private String getOperatingSystem() {
        return android.os.Build.BRAND.contains("BlackBerry") ? "BlackBerry 10" : "Android";
    }

    /**
     * Tries three sources in order: the stored infostats user, then the account name when both a
     * token and an account name exist, then the device id.
     */
    private String getUsuario() {
        String user = null;
        if (!Utilities.isNullorEmpty(Cierre.getUsuarioInfostats())) {
            user = Cierre.getUsuarioInfostats();
        } else if (!(Utilities.isNullorEmpty(Cierre.getTokenApp())
                || Utilities.isNullorEmpty(Cierre.getNombreCuenta()))) {
            user = Cierre.getNombreCuenta();
        } else {
            user = Utils.getDeviceID(mContext);
        }
        return user;
    }

    /**
     * Cached in a static field after the first non-null lookup; a null result is looked up again
     * on the next call.
     */
    private String getGrid(Context context) {
        if (mGrid == null) {
            mGrid = GRID.getStoredGRID(context);
        }
        return mGrid;
    }

    /**
     * Builds the extra parameter grcd1 from the selected suburban name, lowercased with
     * Utils.LOCALE_MX; a missing name leaves the quotes empty.
     */
    public static String getEdicion(Context c) {
        String edicion = Utils.getDataManager(c).getConfig("selectedSuburbanaNombre");
        return new StringBuilder().append("&grcd1='edicion: ")
                .append(edicion != null ? edicion.toLowerCase(Utils.LOCALE_MX) : "")
                .append("'").toString();
    }

    public static void overrideReferrer(String module) {
        // A null or empty module keeps the current referrer.
        mReferrer = Utilities.isNullorEmpty(module) ? mReferrer : module;
    }
}
