/*
 * Defines the Configs table: a text name and a text value, an integer node group and an integer
 * persist flag, all NOT NULL. onUpgrade drops and recreates the table, so every stored config is
 * lost on a version change, persistent or not.
 */
package com.tallevel.grdroid.database;

import android.database.sqlite.SQLiteDatabase;

public final class ConfigTable{

    public static final String TABLE_NAME = "Configs";
    public static final String COL_CONFIGNAME = "name";
    public static final String COL_VALUE = "value";
    public static final String COL_GROUP = "nodegroup";
    public static final String COL_PERSIST = "persist";

    private ConfigTable() {
    }

    public static void onCreate(SQLiteDatabase sqld){
        // The DAO fragments end in a comma, so the last column is written out without one to close
        // the column list.
        sqld.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_CONFIGNAME + DAO.PRM_TXTNN
                + COL_VALUE + DAO.PRM_TXTNN
                + COL_GROUP + DAO.PRM_INTEGERNN
                + COL_PERSIST + " INTEGER NOT NULL "
                + ");");
    }

    public static void onUpgrade(SQLiteDatabase sqld, int oldVersion, int newVersion) {
        sqld.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqld);
    }
}
