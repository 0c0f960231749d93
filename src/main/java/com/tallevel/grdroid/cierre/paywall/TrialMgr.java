/*
 * Keeps, per subscriber and experience, the content ids that were granted a trial, storing them as
 * a comma-separated list with a start timestamp in private shared preferences and mirroring the
 * split list in a static in-memory map. isTrial answers from that map when an entry exists;
 * otherwise it starts a background thread that loads the stored data, fills the map and reports
 * the status through TrialListener. requestTrial checks first and, unless the id is already a
 * trial, runs the same background path with ACTION_REQUEST, which also appends the id while the
 * quantity limit allows. The stored list resets once the experience period, in days, has passed
 * since the timestamp.
 */
package com.tallevel.grdroid.cierre.paywall;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the local trial data per experience, keeps it cached in memory and answers trial requests and checks.
 */
public class TrialMgr {
    public static final String TAG = "TrialMgr";

    // -------------------------------------------------------- IntDef //

    private static final long DAY_MS = 1000*60*60*24;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            TRIAL_STATUS_UNDEFINED,
            TRIAL_STATUS_OK,
            TRIAL_STATUS_NONE
    })
    @interface TrialStatus {}

    /**
     * UNDEFINED means no answer is available yet or at all, for example on a cache miss where the
     * real result arrives later through the listener; NONE means the list was read and the id is
     * not in it.
     */
    public static final int TRIAL_STATUS_UNDEFINED = -1;
    public static final int TRIAL_STATUS_OK = 1;
    public static final int TRIAL_STATUS_NONE = 0;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ACTION_REQUEST,
            ACTION_CHECK
    })
    @interface TrialAction {}

    public static final int ACTION_REQUEST = 1;
    public static final int ACTION_CHECK = 2;


    private static final String SEPARATOR = ",";
    // -------------------------------------------------------- PROPERTIES //

    public interface TrialListener {
        /**
         * Invoked on the worker thread started by requestLstTrialContent, not on the thread that
         * made the call.
         */
        void onTrialResponseReady(@NonNull String contentId, @TrialAction int action, @TrialStatus int trialResponse);
    }

    private static TrialMgr sTrialMgr;
    /**
     * Keyed by the same string as the data preference (expId, subscriber number, "_", experience
     * id) and holding that list already split on commas.
     */
    private static Map<String, String[]> sMapTrialCache;

    private static final String SP_TRIAL = "sp_trial";
    private static final String EXP_ID = "expId";
    private static final String _TIMESTAMP = "_timestamp";

    // -------------------------------------------------------- INIT //

    private TrialMgr() {
        // The map is created here, so get() must run before the cache is used; get() creates the
        // instance only once.
        sMapTrialCache = new HashMap<>();
    }

    /**
     * Returns the singleton instance.
     * @return TrialMgr
     */
    public static TrialMgr get() {
        if (sTrialMgr == null) {
            sTrialMgr = new TrialMgr();
        }
        return sTrialMgr;
    }

    // -------------------------------------------------------- GETTERS/SETTERS //

    private String getTrialDataPref(Context context, ExpItem experienceItem) {
        // Combining the subscriber number with the experience id keeps a separate list per user;
        // an absent key reads as an empty string.
        String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId();
        return context.getSharedPreferences(SP_TRIAL, Context.MODE_PRIVATE).getString(keyName, "");
    }

    private void setTrialDataPref(Context context, ExpItem experienceItem, String trialData) {
        SharedPreferences sp = context.getSharedPreferences(SP_TRIAL, Context.MODE_PRIVATE);
        String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId();
        sp.edit().putString(keyName, trialData).commit();
        Log.v(TAG, "SET " + keyName  + ":" + sp.getString(keyName, ""));
    }

    private long getTrialTimestampPref(Context context, ExpItem experienceItem) {
        String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId() + _TIMESTAMP;
        // Default 0 means no trial has started; requestTrialData then sees the full current time
        // as elapsed, which exceeds any period, so it clears the data.
        return context.getSharedPreferences(SP_TRIAL, Context.MODE_PRIVATE).getLong(keyName, 0);
    }

    private void setTrialTimestampPref(Context context, ExpItem experienceItem, long timestamp) {
        SharedPreferences sp = context.getSharedPreferences(SP_TRIAL, Context.MODE_PRIVATE);
        String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId() + _TIMESTAMP;
        sp.edit().putLong(keyName, timestamp).commit();
        Log.v(TAG, "SET " + keyName  + ":" + sp.getLong(keyName, 0));
    }

    private static boolean isIn(String contentId, String csvIds) {
        // Splitting an empty list yields one empty element, so a valid id never matches it.
        String[] stringIdsArray = csvIds.split(SEPARATOR);
        for (String s : stringIdsArray) {
            if (s.equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------- TRIAL TEST - REQUESTS //

    private String requestTrialData(Context context, ExpItem experienceItem, @Nullable String contentId) {
        long timestamp = getTrialTimestampPref(context, experienceItem);
        String trialData = getTrialDataPref(context, experienceItem);
        Log.d(TAG, "requestTrialData() expId: " + experienceItem.getId() + ", timestamp: " + timestamp + ", data: " + trialData);

        // Example with period 7: a timestamp 3 days old keeps the data, since 3 days of millis is
        // under 7; one 8 days old clears both data and timestamp.
        long elapsed = System.currentTimeMillis() - timestamp;
        if (elapsed > experienceItem.getPeriod() * DAY_MS) {
            Log.v(TAG, "requestTrialData() expId:" + experienceItem.getId() + " clearing trial values");
            setTrialDataPref(context, experienceItem, "");
            setTrialTimestampPref(context, experienceItem, 0);
            trialData = "";
            // ensures trialData is empty for this expId
        } else {
            // Integer division truncates, so 3.5 days elapsed with period 7 reports 4 remaining
            // days.
            Log.v(TAG, "requestTrialData() expId:" + experienceItem.getId() + " trial data still valid, " + (experienceItem.getPeriod() - (elapsed / (DAY_MS))) + " remaining days");
        }
        // ACTION_CHECK passes a null contentId, so a check only reads and possibly expires the
        // data without adding anything.
        if (contentId != null && experienceItem.getQuantity() > 0) {
            // With quantity 3, "a,b" has 2 ids and may grow; "a,b,c" has reached the limit and the
            // id is not added.
            if (Utilities.isNullorEmpty(trialData) || trialData.split(SEPARATOR).length < experienceItem.getQuantity()) {
                // Limit not reached
                if ("".equals(trialData)) {
                    Log.v(TAG, "requestTrialData() trial data empty, setting timestamp");
                    setTrialTimestampPref(context, experienceItem, System.currentTimeMillis());
                }
                if (!isIn(contentId, trialData)) {
                    // Add the contentId to the trialData
                    Log.i(TAG, "requestTrialData() [" + contentId + "] adding trial");
                    // Prepends a comma only when the list is non-empty: "" becomes "a", then "a"
                    // becomes "a,b".
                    trialData += (!trialData.isEmpty() ? SEPARATOR : "") + contentId;
                    setTrialDataPref(context, experienceItem, trialData);
                } else {
                    Log.i(TAG, "requestTrialData() [" + contentId + "] already trial");
                }
            } else {
                // Limit reached for this experience
                Log.w(TAG, "requestTrialData() [" + contentId + "] trial limit reached (" + experienceItem.getQuantity() + ")");
            }
        }
        return trialData;
    }

    /**
     * A null array gives UNDEFINED; the callers here always pass a split result, so they get OK or
     * NONE.
     */
    private static int checkCoincidence(String contentId, String[] contentStringIdsArray) {
        if (contentStringIdsArray != null) {
            for (String s : contentStringIdsArray) {
                if (s.equals(contentId)) {
                    return TRIAL_STATUS_OK;
                }
            }
            return TRIAL_STATUS_NONE;
        }
        return TRIAL_STATUS_UNDEFINED;
    }

    private void requestLstTrialContent(Context context, String contentId, ExpItem experienceItem, @TrialAction int action, TrialListener trialListener) {
        new Thread(() -> {
            // Preference reads and commit() writes happen on this thread; only ACTION_REQUEST
            // passes the id so it can be appended.
            String trialData = requestTrialData(context, experienceItem, action == ACTION_REQUEST ? contentId : null);
            String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId();
            // Even an empty list is cached, as a single empty element, so later isTrial calls
            // answer NONE from memory instead of starting another fetch.
            String[] trialArrayIds = trialData.split(SEPARATOR);
            // save response in static cache
            sMapTrialCache.put(keyName, trialArrayIds);
            Log.d(TAG, "requestLstTrialContent() cache updated " + keyName + ": " + trialData);

            if (trialListener != null) {
                // Reports the status after any addition, so a request refused because the limit
                // was reached arrives as NONE.
                trialListener.onTrialResponseReady(contentId, action, checkCoincidence(contentId, trialArrayIds));
            } else {
                Log.w(TAG, "requestLstTrialContent() listener not set");
            }
        }).start();
    }

    private boolean isValidId(String contentId) {
        // Empty and "0" are treated like null, meaning no content id.
        return contentId != null && !"".equals(contentId) && !"0".equals(contentId);
    }

    /**
     * Returns the trial status of the contentId from the cached trial data. When the cache is missing,
     * the trial data is loaded in background and the listener gets the result.
     */
    int isTrial(Context context, String contentId, ExpItem experienceItem, TrialListener trialListener) {
        // Stays UNDEFINED for an invalid id and for a cache miss; only a cache hit yields OK or
        // NONE here.
        int proceed = TRIAL_STATUS_UNDEFINED;
        if (isValidId(contentId)) {
            String keyName = EXP_ID + CierreApp.getCredentials(context).getNoSubscriptor() + "_" + experienceItem.getId();
            String[] trialIds = sMapTrialCache.get(keyName);
            if (trialIds != null) {
                // isTrial based on cached data
                proceed = checkCoincidence(contentId, trialIds);
                Log.d(TAG, "isTrial() [" + contentId + "] keyName: " + keyName + ", trialResponse: " + proceed);
            } else {
                Log.v(TAG, "isTrial() [" + contentId + "] missing cache, fetching trial data");
                // isTrial is initiated but the cache is missing, so response is asynchronous
                requestLstTrialContent(context, contentId, experienceItem, ACTION_CHECK, trialListener);
            }
        } else {
            Log.w(TAG, "isTrial() can't be determined because trialId is invalid");
        }
        return proceed;
    }

    /**
     * Adds the contentId to the local trial data when it is not already a trial.
     * The response is delivered async through requestLstTrialContent(), which updates the cache.
     * @param contentId id to be counted
     * @param experienceItem containing quantity and period
     */
    void requestTrial(Context context, String contentId, ExpItem experienceItem, TrialListener trialListener) {
        // Each later failing check overwrites the message, so when several fail only the last one
        // is logged.
        String trialError = null;

        if (context == null) {
            trialError = "Context null";
        }

        if (!isValidId(contentId)) {
            trialError = "ContentId invalid: " + contentId;
        }

        if (experienceItem == null) {
            trialError = "Experience null";
        }

        if (trialError == null) {
            // On a cache miss this call already starts an ACTION_CHECK fetch, and the request
            // below starts a second thread, so the listener can receive both a CHECK and a REQUEST
            // response.
            int trialResponse = isTrial(context, contentId, experienceItem, trialListener);

            // NONE and UNDEFINED both lead to a request; only a cached OK skips it.
            if (trialResponse != TRIAL_STATUS_OK) {
                    requestLstTrialContent(context, contentId, experienceItem, ACTION_REQUEST, trialListener);
            } else {
                Log.v(TAG, "requestTrial() [" + contentId + "] already trial");
            }
        } else {
            Log.e(TAG,"requestTrial() [" + contentId + "] can't request trial, error: " + trialError);
        }
    }
}
