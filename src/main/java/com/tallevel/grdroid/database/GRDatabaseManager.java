/*
 * Opens the writable app database once and hands it to a ConfigDAO. The three public methods
 * delegate to that DAO and drop its boolean results.
 */
package com.tallevel.grdroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tallevel.grdroid.log.Log;

import java.util.List;

public class GRDatabaseManager {

    private static final String TAG = "GRDatabaseManager";

    private ConfigDAO confsDAO;
    private SQLiteDatabase db;

    /** Crea y abre la base de datos **/
    GRDatabaseManager(Context context) {
        // Opening the database through the helper creates or upgrades the schema as needed.
        GRDroidSQLiteHelper helper = new GRDroidSQLiteHelper(context, null);
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.e(TAG, "Error de concurrencia... Se tratara de reusar una BD la ya instanciada... " + e.getMessage());
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SQLiteException sqle) {
                Log.e(TAG, "Error al utilizar la instancia de BD actual... " + sqle.getMessage());
                db.close();
            } catch (StackOverflowError s) {
                Log.e(TAG, "StackOverflowError Error al utilizar la instancia de BD actual... " + s.getMessage());
                db.close();
            }
        }
        // db is still null here if opening failed. ConfigDAO then skips every operation: saves
        // write nothing and getConfig returns null.
        confsDAO = new ConfigDAO(db);
    }

    public void saveConfigs(List<ContentValues> lstConfigs) {
        confsDAO.saveConfigs(lstConfigs);
    }

    public String[] getConfig(String configName) {
        return confsDAO.getConfig(configName);
    }

    public void saveConfig(String name, String value, boolean persist) {
        confsDAO.saveConfig(name, value, persist);
    }


}
