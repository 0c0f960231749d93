/*
 * Fills bracketed placeholder tags in ad and catalog templates with values from preferences,
 * device info and arguments, using chained String.replace calls. Each method substitutes its own
 * set of tags. The catalog URL picks a tablet or phone platform value from the screen, while ad
 * JSON and ad URLs always use the phone value.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.os.Build;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.grid.GRIDPreferences;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

public class AdUtils {
    private static final String PLATFORM_ANDROID_CEL = "android";
    private static final String PLATFORM_ANDROID_TAB = "androidtab";

    private static final String TAG_GRID = "[grid]";
    private static final String TAG_CHECKSUM = "[checksum]";
    private static final String TAG_ID_PLAZA = "[idPlaza]";
    private static final String TAG_ID_APP = "[idApp]";
    private static final String TAG_VERSION = "[version]";
    private static final String TAG_PLATFORM = "[plataforma]";

    /**
     * Returns "" for a null template. Otherwise every occurrence of each tag is replaced, and a
     * null replacement value makes String.replace throw NullPointerException.
     */
    public static String processNexusCatalogUrl(String urlCatalogo, String idPlaza, String checksum, String idApp, String version,
                                                Context context) {
        if (urlCatalogo != null) {
            return urlCatalogo.replace(TAG_ID_PLAZA, idPlaza)
                    .replace(TAG_CHECKSUM, checksum )
                    .replace(TAG_ID_APP, idApp)
                    .replace(TAG_GRID, GRID.getStoredGRID(context))
                    .replace(TAG_VERSION, version)
                    .replace(TAG_PLATFORM, Screen.isTablet(context) ? PLATFORM_ANDROID_TAB : PLATFORM_ANDROID_CEL);
        }

        return "";
    }

    /**
     * Maps the stored group id to a plaza name used in ad URLs. Several ids share one name, and
     * any unlisted id falls to the default.
     */
    private static String getAdPlaza(Context context) {
        switch (GRPreferences.getIdGrupo(context)) {
            case "652":
            case "653":
            case "654":
                return "cancha";
            case "453":
                return "elnorte";
            case "455":
                return "mural";
            case "685":
                return "avisosdeocasion";
            default:
                return "reforma";
        }
    }

    /**
     * A template that Utilities.isNullorEmpty rejects is returned untouched, so null comes back as
     * null. Otherwise it substitutes plaza, app version, stored GRID, account, ad context, OS API
     * level, device model and section, and removes the [fingerprint] tag.
     */
    public static String processAdJson(Context context, String adJson, String adNamePFD, String category, String adContext) {
        String event = adJson;

        if (!Utilities.isNullorEmpty(event)) {
            event = event.replace("[plaza]", GRPreferences.getPlazaId(context));
            event = event.replace("[versionapp]", InfoGR.getVersionName(context));
            event = event.replace("[grid]", GRIDPreferences.getGRID(context, 0));
            event = event.replace("[fpcuenta]", Utilities.getReffpUser(context));
            event = event.replace("[adContext]", adContext);
            event = event.replace(TAG_PLATFORM, PLATFORM_ANDROID_CEL);
            event = event.replace("[osversion]", String.valueOf(Build.VERSION.SDK_INT));
            event = event.replace("[modelo]", Build.MODEL);
            event = event.replace("[seccion]", adNamePFD);
            event = event.replace("[fingerprint]", "");
        }
        return event;
    }

    /**
     * Null or empty input passes through here as in processAdJson. Unlike processAdJson, [plaza]
     * gets the name from getAdPlaza rather than the stored plaza id.
     */
    public static String processAdUrl(Context context, String post, String idVideo) {
        String event = post;

        if (!Utilities.isNullorEmpty(event)) {
            event = event.replace("[idvideo]", idVideo);
            event = event.replace("[plaza]", AdUtils.getAdPlaza(context));
            event = event.replace(TAG_PLATFORM, PLATFORM_ANDROID_CEL);
        }
        return event;
    }
}
