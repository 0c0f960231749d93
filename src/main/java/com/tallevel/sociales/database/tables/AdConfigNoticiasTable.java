/*
 * Defines the SQLite schema of the adConfigNoticias table as column-name constants, plus static
 * helpers that build and run its CREATE statement and rebuild the table on upgrade by dropping it
 * and calling onCreate, which loses any stored rows.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class AdConfigNoticiasTable {

    public static final String	TABLE_NAME		= "adConfigNoticias";

    // Campos
    public static final String	ID				= "IdConfig";
	public static final String	ID_SECCION		= "IdSeccion";
	public static final String	POSICION		= "Posicion";
	public static final String 	ARR_TOP			= "ArrTopPadding";
	public static final String 	ARR_NEXUS_INDEX = "ArrNexusIndex";

    private AdConfigNoticiasTable() {
    }

    /**
     * Builds the statement with a StringBuilder and runs it through execSQL; no column is declared
     * as a key, so duplicate rows are accepted.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sb.append(ID_SECCION).append(" INTEGER, ");
        sb.append(POSICION).append(" TEXT NOT NULL, ");
        sb.append(ARR_TOP).append(" INTEGER, ");
        sb.append(ARR_NEXUS_INDEX).append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The version numbers are not read, so every upgrade path ends with the same empty table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
