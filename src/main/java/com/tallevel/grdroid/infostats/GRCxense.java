/*
 * Wraps the Cxense SDK singleton for four jobs: sending a page-view event for a URL, fetching a
 * user's audience segments and caching them, loading widget recommendations, and tracking clicks.
 * sendCXenseHit and getSegments each set a new credentials provider on the shared SDK
 * configuration before calling it. getWidget and trackClick set none, so they work with whatever
 * provider a previous call left there. Segments flow from getSegments through the SDK callback
 * into saveCXenseSegments, which stores them in the SharedPreferences file named after TAG under
 * the key "segments". retrieveCXenseSegments reads that file and key back as one joined string,
 * and widget results reach a WidgetListener as CxWidgetItem objects together with a
 * caller-supplied tag.
 */
package com.tallevel.grdroid.infostats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cxense.cxensesdk.CredentialsProvider;
import com.cxense.cxensesdk.CxenseConfiguration;
import com.cxense.cxensesdk.CxenseSdk;
import com.cxense.cxensesdk.LoadCallback;
import com.cxense.cxensesdk.model.PageViewEvent;
import com.cxense.cxensesdk.model.UserIdentity;
import com.cxense.cxensesdk.model.WidgetContext;
import com.cxense.cxensesdk.model.WidgetItem;
import com.tallevel.grdroid.cxense.CxWidget;
import com.tallevel.grdroid.cxense.CxWidgetContainer;
import com.tallevel.grdroid.cxense.CxWidgetItem;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GRCxense {

    /**
     * Also names the SharedPreferences file that holds the cached segments, so changing it makes
     * previously saved segments unreachable.
     */
    private static final String TAG         = "GRCXense";
    private static final String IMAGE       = "dominantimage";
    private static final String IDFP        = "articleid";
    private static final String DESCRIPTION = "description";

    public GRCxense() {}


    /**
     * Sends a page-view event for url to site CX_SITE and tags it with refAppId as custom
     * parameter "ref-fpapp". When refUser is present it is added as an external id of type "ref",
     * and a click on the same url is then registered. Nothing is sent when url or refAppId is null
     * or empty, while refUser may be empty. Every exception is caught and logged, so callers get
     * no failure signal.
     */
    public static void sendCXenseHit(final String CX_USERNAME, final String CX_API_KEY, final String CX_SITE,
                                     final String url, final String refUser, final String refAppId){

        try {
            if (Utilities.isNullorEmpty(url) || Utilities.isNullorEmpty(refAppId)) {
                Log.e(TAG, "sendCXenseHit() urlc : " + url + " ,reffpuser: " + refUser + " ,reffpapp: " + refAppId + " , CX_SITE: " + CX_SITE);
                return;
            }

            CxenseSdk cxenseSdk = CxenseSdk.getInstance();
            CxenseConfiguration cxConfig = cxenseSdk.getConfiguration();

            cxConfig.setCredentialsProvider(new CredentialsProvider() {
                @Override
                public String getUsername() {
                    return CX_USERNAME;
                }

                @Override
                public String getApiKey() {
                    return CX_API_KEY;
                }
            });
            // Reads the credentials back through the provider just installed, so this is the same
            // as testing CX_USERNAME and CX_API_KEY; both must be non-empty before any event is
            // built.
            if(!Utilities.isNullorEmpty(cxConfig.getCredentialsProvider().getApiKey()) && !Utilities.isNullorEmpty(cxConfig.getCredentialsProvider().getUsername())){
                PageViewEvent.Builder builder = new PageViewEvent.Builder(CX_SITE);

                Log.i(TAG, "sendCXenseHit() \"sendPageViewEvent\" url: " + url + " ,ref-fpuser: " + refUser + " ,ref-fpapp: " + refAppId
                        + " , CX_SITE: " + CX_SITE);

                // The event id is the fixed text "sendPageViewEvent" for every hit, so events
                // differ only by location, site and parameters.
                builder.setLocation(url).setEventId("sendPageViewEvent").addCustomParameter("ref-fpapp",refAppId);

                if (!Utilities.isNullorEmpty(refUser)) {
                    builder.addExternalUserId("ref", refUser);
                }
                cxenseSdk.pushEvents(builder.build());

                // Reached only after pushEvents returned without throwing, so a skipped or failed
                // page view also skips the click.
                trackClick(url);

            }else{
                Log.e(TAG,"sendCXenseHit() No se han proporcionado credenciales, autenticaci\u00f3n incorrecta.");
            }
        }catch (Exception e){
            Log.e(TAG,"sendCXenseHit() " + e.getMessage());
        }
    }

    /**
     * Posts the work to the main looper and returns at once, so the lookup starts later on the UI
     * thread even when called from a background thread. The user is identified by refUser with
     * identity type "ref", and refAppId is sent as the only audience segment id. On success the
     * returned ids replace the cached set through saveCXenseSegments; on error only a log line is
     * written.
     */
    public static void getSegments(Context context, String refUser, String refAppId, String CX_USERNAME, String CX_API_KEY){
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    CxenseSdk cxenseSdk = CxenseSdk.getInstance();
                    CxenseConfiguration cxConfig = cxenseSdk.getConfiguration();

                    cxConfig.setCredentialsProvider(new CredentialsProvider() {
                        @Override
                        public String getUsername() {
                            return CX_USERNAME;
                        }

                        @Override
                        public String getApiKey() {
                            return CX_API_KEY;
                        }
                    });
                    if (Utilities.isNullorEmpty(cxConfig.getCredentialsProvider().getApiKey()) || Utilities.isNullorEmpty(cxConfig.getCredentialsProvider().getUsername())) {
                        Log.e(TAG, "\u2022 getSegments() No se han proporcionado credenciales, autenticaci\u00f3n incorrecta.");
                    } else {
                        Log.i(TAG, "\u2022 getSegments() cxenseSdk: " + cxenseSdk.getUserId());
                        // refUser is not checked here; a null or empty value reaches the SDK as
                        // given.
                        UserIdentity userIdentity = new UserIdentity(refUser, "ref");

                        List<UserIdentity> users = new ArrayList<>();
                        users.add(userIdentity);

                        String audienceId = refAppId;
                        // Arrays.asList yields a fixed-size list holding just refAppId.
                        List<String> audienceSegmentIds = Arrays.asList(audienceId);

                        cxenseSdk.getUserSegmentIds(users, audienceSegmentIds, new LoadCallback<List<String>>() {
                            @Override
                            public void onSuccess(List<String> segmentIds) {
                                saveCXenseSegments(context, segmentIds);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.e(TAG, "getSegments() " + throwable.getMessage());
                            }
                        });
                    }
                } catch (NullPointerException np) {
                    Log.e(TAG, "NullPointerException getSegments() " + np.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "Exception getSegments() " + e.getMessage());
                }
            });
    }

    /**
     * Overwrites the cached set with segmentList and drops duplicates and order because it goes
     * through a HashSet, so [a, b, a] is stored as {a, b}. A null list leaves the previous cache
     * untouched, and an empty list stores an empty set. apply() updates the in-memory preferences
     * at once and writes to disk asynchronously.
     */
    public static void saveCXenseSegments(Context context, List<String> segmentList) {
        try {
            if (segmentList == null) {
                Log.e(TAG, "saveCXenseSegments() No existen segmentos definidos.");
            } else {
                Log.i(TAG, "saveCXenseSegments() Guarda " + segmentList.size() + " segmentos.");
                String sTempKey = "segments";
                SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, 0);

                if (segmentList == null) {
                    segmentList = new ArrayList<>();
                }
                Set<String> segments = new HashSet<>(segmentList);
                sharedPreferences.edit().putStringSet(sTempKey, segments).apply();
            }
        }catch(Exception e){
            Log.i(TAG,"* saveCXenseSegments() Error " + e.getMessage());
        }
    }

    /**
     * Returns the cached segments as one string, or "" when nothing was ever saved. The stored set
     * has no defined order, so the order of ids in the result can differ between calls.
     */
    public static String retrieveCXenseSegments(Context context) {
        Log.i(TAG, "retrieveCXenseSegments() obtiene segmentos almacenados.");
        String sTempKey = "segments";
        Set<String> segments = context.getSharedPreferences(TAG, 0).getStringSet(sTempKey, null);
        String segmentsAsString = "";

        if(segments!= null){
            // The branches use different separators: API 26 and newer join with ", " and older
            // releases with ",", so {a, b} gives "a, b" or "a,b" depending on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                segmentsAsString = String.join(", ", segments);
            } else {
                StringBuilder builder = new StringBuilder();
                for (String segment : segments) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(segment);
                }
                segmentsAsString = builder.toString();
            }
        }
        return segmentsAsString;
    }

    /**
     * Requests recommendations for widgetId in the context of cannonicalUrl and answers through
     * wListener from the SDK callback. On success the listener gets one CxWidgetItem per returned
     * item, or an empty list if the response is null. On error it gets null instead, so listeners
     * must tell null apart from empty. tag comes back unchanged so callers can match responses to
     * requests, and an empty widgetId only logs and never calls the listener.
     */
    public static void getWidget(final Context context, final String widgetId, final String cannonicalUrl, final WidgetListener wListener, final Object tag){
        if (!Utilities.isNullorEmpty(widgetId)) {
            WidgetContext widgetContext = new WidgetContext.Builder(cannonicalUrl).build();
            CxenseSdk.getInstance().loadWidgetRecommendations(widgetId, widgetContext, new LoadCallback<List<WidgetItem>>() {
                @Override
                public void onSuccess(List<WidgetItem> response) {
                    Log.i(TAG, "loadWidgetRecommendations onSuccess() ");
                    List<CxWidget> arrayList = new ArrayList<>();
                    if (response != null) {
                        for (WidgetItem i : response) {
                            CxWidgetItem wItem = new CxWidgetItem(context, i);
                            arrayList.add(wItem);
                        }
                    }

                    if (wListener != null) {
                        Log.i(TAG, "loadWidgetRecommendations onSuccess() wListener != null ");
                        wListener.onWidgetResponse(arrayList, tag);
                    }else{
                        Log.i(TAG,"loadWidgetRecommendations onSuccess() wListener == null ");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if(wListener != null){
                        wListener.onWidgetResponse(null, tag);
                    }
                    Log.e(TAG,"loadWidgetRecommendations onError() " + throwable.getMessage());
                }
            });
        } else {
            Log.e(TAG,"getWidget() widgetId null or empty.");
        }
    }

    public static void getWidget(Context context, CxWidgetContainer w, WidgetListener wl){
        // Passes a null tag, so listeners served through this overload cannot tell requests apart
        // by tag.
        getWidget(context, w.getWidgetId(), w.getCannonicalUrl(),wl, null);
    }

    /**
     * Registers a click on clickUrl with the SDK; a null or empty URL only logs a warning. The raw
     * LoadCallback makes onSuccess receive a plain Object, which is only logged.
     */
    public static void trackClick(final String clickUrl) {
        if(Utilities.isNullorEmpty(clickUrl)) {
            Log.w(TAG,"trackClick() not defined!");
            return;
        }
        CxenseSdk.getInstance().trackClick(clickUrl, new LoadCallback() {
            public void onSuccess(Object response) {
                Log.i(TAG, "trackClick("+clickUrl+") successful!");
            }

            public void onError(Throwable throwable) {
                if(throwable != null) {
                    Log.e(TAG, "trackClick() error:" + throwable.getMessage());
                }
            }
        });
    }

    /**
     * Receives widget results on the SDK callback; items is null after a failed load and may be
     * empty after a successful one.
     */
    public interface WidgetListener {
        void onWidgetResponse(List<CxWidget> items, Object tag);
    }

}
