// Plain stand-in for the Cxense SDK's model.UserIdentity, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk.model;

/** A user id under a given identity type (for example "ref"). */
public class UserIdentity {

    private final String id;
    private final String type;

    public UserIdentity(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
