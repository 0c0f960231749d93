/*
 * Lazily creates one GRDatabaseManager and returns that same instance on later calls; only the
 * first call's Context is used to build it.
 */
package com.tallevel.grdroid.database;

import android.content.Context;

public class DatabaseUtils {

    private static GRDatabaseManager dbManager;

    public static GRDatabaseManager getDataManager(Context context){
        dbManager = dbManager == null ? new GRDatabaseManager(context) : dbManager;
        return dbManager;
    }
}
