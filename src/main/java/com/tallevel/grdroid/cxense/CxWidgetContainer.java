/*
 * Sets the terms for a holder of recommendation results: it names a widget id and a canonical URL,
 * reports how many items it wants, and receives the item list.
 */
package com.tallevel.grdroid.cxense;

import com.cxense.cxensesdk.model.WidgetItem;

import java.util.List;

public interface CxWidgetContainer {

    public static final int ONE = 1;
    public static final int ANY = -1;

    String getWidgetId();
    void setWidgetId(String widgetId);
    String getCannonicalUrl();
    void setCannonicalUrl(String url);
    int getMaxCxWidgets();
    public void setLstCxWidget(List<WidgetItem> lstCxWidget);
}
