/*
 * Builds the SQLite table that stores catalog placements: index, placement id, inventory code,
 * size and keyword keys and values, with an id_plaza column placed after idx when useFranchise is
 * set.
 */
package com.tallevel.grdroid.ads;

import android.database.sqlite.SQLiteDatabase;

public class NexusCatalogTable {

    public static final String T_NAME = "catalogo_nexus";
    public static final String C_INDEX = "idx";
    public static final String C_ID_PLAZA = "id_plaza";
    public static final String C_PLACEMENT_ID = "placement_id";
    public static final String C_INVENTORY_CODE = "inventory_code";
    public static final String C_WIDTH = "width";
    public static final String C_HEIGHT = "height";
    /**
     * Keywords are held as two TEXT columns, one for keys and one for values, rather than in a
     * child table.
     */
    public static final String C_KEYS = "kw_keys";
    public static final String C_VALUES = "kw_values";

    public static void onCreate(SQLiteDatabase db, boolean useFranchise) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(T_NAME).append(" (")
                .append(C_INDEX).append(" INTEGER NOT NULL, ");
        if (useFranchise) {
            sb.append(C_ID_PLAZA).append(" TEXT, ");
        }
        sb.append(C_PLACEMENT_ID).append(" TEXT, ")
                .append(C_INVENTORY_CODE).append(" TEXT, ")
                .append(C_WIDTH).append(" INTEGER, ")
                .append(C_HEIGHT).append(" INTEGER, ")
                .append(C_KEYS).append(" TEXT, ")
                .append(C_VALUES).append(" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Upgrades discard all stored placements and recreate the empty table, regardless of the
     * version numbers.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, boolean useFranchise) {
        db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
        onCreate(db, useFranchise);
    }
}
