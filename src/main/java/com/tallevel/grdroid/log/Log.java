/*
 * Sends tagged messages to android.util.Log at the info, error, debug, verbose and warning levels,
 * and joc also writes at error level. Each method first replaces a null message with NO_MSG by
 * calling itself once. It then forwards the message only while showLOG is true, which, as a
 * compile-time constant, it always is.
 */
package com.tallevel.grdroid.log;

import android.content.Context;

public final class Log {

    private static final boolean showLOG = true;
    private static final boolean saveLOG = false;
    private static final String NO_MSG = "GRDroid: exception message not defined.";
    private static final String LOG = "GRLog";

    private Log() {
    }

    public static void i(String tag, String message) {
        // The recursion stops after one level because NO_MSG is never null.
        if (message == null) {
            i(tag, NO_MSG);
            return;
        }

        if (showLOG) {
            android.util.Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (message == null) {
            e(tag, NO_MSG);
            return;
        }

        if (showLOG) {
            android.util.Log.e(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (message == null) {
            d(tag, NO_MSG);
            return;
        }
        if (showLOG) {
            android.util.Log.d(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (message == null) {
            v(tag, NO_MSG);
            return;
        }
        if (showLOG) {
            android.util.Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (message == null) {
            w(tag, NO_MSG);
            return;
        }
        if (showLOG) {
            android.util.Log.w(tag, message);
        }
    }

    public static void joc(String tag, String message) {
        if (message == null) {
            joc(tag, NO_MSG);
            return;
        }
        if (showLOG) {
            //Por lo mientras es con android.util.Log.e
            android.util.Log.e(tag, message);
        }
    }

    /**
     * Only writes an info line under the GRLog tag and does not read its context or message
     * arguments.
     */
    private static void saveLog(Context context, String message) {
        i(LOG, "saveLOG is false");
    }

    public static void GRLog(Context context, String message) {
    }

}
