// Plain stand-in for the Cxense SDK's model.WidgetItem, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk.model;

import java.util.HashMap;
import java.util.Map;

/** One recommended page of a content widget. */
public class WidgetItem {

    public String title;
    public String url;
    public String clickUrl;
    private final Map<String, Object> properties = new HashMap<>();

    /** Other fields of the page, by name (description, image, publish time...). */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
