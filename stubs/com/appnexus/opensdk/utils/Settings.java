// Plain stand-in for the AppNexus ad SDK's utils.Settings, for this project's build and tests under Robolectric.
package com.appnexus.opensdk.utils;

/** SDK-wide settings shared by every ad view. */
public class Settings {

    private static final Settings settings = new Settings();

    /** User agent sent with ad requests. */
    public String ua;

    public static Settings getSettings() {
        return settings;
    }
}
