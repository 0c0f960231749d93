/*
 * Creates and recreates the SQLite table of default key/value keywords, with an extra id_plaza
 * column when useFranchise is set.
 */
package com.tallevel.grdroid.ads;

import android.database.sqlite.SQLiteDatabase;

public class DefaultKeywordsTable {

    public static final String T_NAME = "default_keywords";
    public static final String C_ID_PLAZA = "id_plaza";
    public static final String C_KEY = "key";
    public static final String C_VALUE = "value";

    public static void onCreate(SQLiteDatabase db, boolean useFranchise) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(T_NAME).append(" (");
        if (useFranchise) {
            sb.append(C_ID_PLAZA).append(" TEXT, ");
        }
        sb.append(C_KEY).append(" TEXT, ")
                .append(C_VALUE).append(" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Upgrading drops the table and every stored row before rebuilding it with the current schema,
     * whatever the version numbers.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, boolean useFranchise) {
        db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
        onCreate(db, useFranchise);
    }
}
