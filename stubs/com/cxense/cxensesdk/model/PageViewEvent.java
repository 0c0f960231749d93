// Plain stand-in for the Cxense SDK's model.PageViewEvent, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One page view of a site, built through its Builder. */
public class PageViewEvent {

    private final String siteId;
    private final String location;
    private final String eventId;
    private final Map<String, String> customParameters;
    private final List<UserIdentity> externalUserIds;

    private PageViewEvent(Builder b) {
        siteId = b.siteId;
        location = b.location;
        eventId = b.eventId;
        customParameters = Collections.unmodifiableMap(new HashMap<>(b.customParameters));
        externalUserIds = Collections.unmodifiableList(new ArrayList<>(b.externalUserIds));
    }

    public String getSiteId() {
        return siteId;
    }

    public String getLocation() {
        return location;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    public List<UserIdentity> getExternalUserIds() {
        return externalUserIds;
    }

    public static class Builder {

        private final String siteId;
        private String location;
        private String eventId;
        private final Map<String, String> customParameters = new HashMap<>();
        private final List<UserIdentity> externalUserIds = new ArrayList<>();

        public Builder(String siteId) {
            this.siteId = siteId;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder addCustomParameter(String key, String value) {
            customParameters.put(key, value);
            return this;
        }

        public Builder addExternalUserId(String type, String id) {
            externalUserIds.add(new UserIdentity(id, type));
            return this;
        }

        public PageViewEvent build() {
            return new PageViewEvent(this);
        }
    }
}
