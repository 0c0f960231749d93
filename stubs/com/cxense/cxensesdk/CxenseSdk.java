// Plain stand-in for the Cxense SDK's CxenseSdk, for this project's build and tests under
// Robolectric. No Cxense server is reached: pushed events and tracked clicks are kept in memory and
// can be read back; each request is answered through its callback on the main thread, from what
// was pushed.
package com.cxense.cxensesdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cxense.cxensesdk.model.PageViewEvent;
import com.cxense.cxensesdk.model.UserIdentity;
import com.cxense.cxensesdk.model.WidgetContext;
import com.cxense.cxensesdk.model.WidgetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The SDK singleton: page-view events, user segments, widget recommendations and click tracking. */
public class CxenseSdk {

    private static CxenseSdk instance;

    private final CxenseConfiguration configuration = new CxenseConfiguration();
    private final String userId = UUID.randomUUID().toString();
    private final List<PageViewEvent> pushedEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<String> trackedClicks = Collections.synchronizedList(new ArrayList<>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CxenseSdk getInstance() {
        if (instance == null) instance = new CxenseSdk();
        return instance;
    }

    public CxenseConfiguration getConfiguration() {
        return configuration;
    }

    /** This device's anonymous Cxense user id. */
    public String getUserId() {
        return userId;
    }

    public void pushEvents(PageViewEvent... events) {
        Collections.addAll(pushedEvents, events);
    }

    /** Every event pushed so far, oldest first. */
    public List<PageViewEvent> getPushedEvents() {
        synchronized (pushedEvents) {
            return new ArrayList<>(pushedEvents);
        }
    }

    /** Every URL passed to trackClick so far, oldest first. */
    public List<String> getTrackedClicks() {
        synchronized (trackedClicks) {
            return new ArrayList<>(trackedClicks);
        }
    }

    /**
     * Answers the segments of the given users. The stand-in's segments are the sections the users
     * read: the first path segment of each page viewed under one of their external ids. It has a
     * single site group, so every pushed event counts whatever group is asked for.
     */
    public void getUserSegmentIds(List<UserIdentity> identities, List<String> siteGroupIds, LoadCallback<List<String>> callback) {
        Set<String> segments = new LinkedHashSet<>();
        for (PageViewEvent event : getPushedEvents()) {
            if (event.getLocation() == null || !viewedBy(event, identities)) continue;
            List<String> path = Uri.parse(event.getLocation()).getPathSegments();
            if (!path.isEmpty()) segments.add(path.get(0));
        }
        handler.post(() -> callback.onSuccess(new ArrayList<>(segments)));
    }

    private static boolean viewedBy(PageViewEvent event, List<UserIdentity> identities) {
        for (UserIdentity external : event.getExternalUserIds())
            for (UserIdentity identity : identities)
                if (external.getType().equals(identity.getType()) && external.getId().equals(identity.getId()))
                    return true;
        return false;
    }

    /** The stand-in has no recommendation engine: every widget answers an empty list. */
    public void loadWidgetRecommendations(String widgetId, WidgetContext widgetContext, LoadCallback<List<WidgetItem>> callback) {
        handler.post(() -> callback.onSuccess(new ArrayList<>()));
    }

    public void trackClick(String url, LoadCallback<Void> callback) {
        trackedClicks.add(url);
        handler.post(() -> callback.onSuccess(null));
    }
}
