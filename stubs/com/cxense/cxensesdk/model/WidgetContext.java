// Plain stand-in for the Cxense SDK's model.WidgetContext, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk.model;

/** The page a widget's recommendations are asked for. */
public class WidgetContext {

    private final String url;

    private WidgetContext(String url) {
        this.url = url;
    }

    public static class Builder {

        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public WidgetContext build() {
            return new WidgetContext(url);
        }
    }
}
