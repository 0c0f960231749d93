/*
 * Opens GRDroid.db using the app's version code as the schema version. A build with a higher
 * version code therefore triggers onUpgrade, which drops and rebuilds the Configs table.
 */
package com.tallevel.grdroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallevel.grdroid.utilerias.InfoGR;

public class GRDroidSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "GRDroid.db";

    public GRDroidSQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // A null factory makes SQLiteOpenHelper use the default cursor factory.
        super(context, DATABASE_NAME, factory, InfoGR.getVersionCode(context));
    }

    public GRDroidSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, InfoGR.getVersionCode(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ConfigTable.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Synchronized so that threads sharing this helper open the database one at a time.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(){
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(){
        return super.getWritableDatabase();
    }

}
