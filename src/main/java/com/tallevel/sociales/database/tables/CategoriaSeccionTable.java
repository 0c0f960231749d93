/*
 * Holds the schema of the CategoriaSeccion table, with helpers to create it and to rebuild it on
 * upgrade by dropping it first, which discards its rows.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class CategoriaSeccionTable {

	public static final String	T_NAME			= "CategoriaSeccion";

	public static final String	C_ID_COMPOUND	= "idCompound";
	public static final String	C_NAME			= "name";
	public static final String	C_FEED_URL		= "feedUrl";
	public static final String	C_ORDEN			= "Orden";

	private CategoriaSeccionTable() {
	}

	public static void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(T_NAME).append(" (");
		// As an INTEGER PRIMARY KEY, idCompound is the rowid alias, so inserting a value that
		// already exists fails with a constraint error.
		sb.append(C_ID_COMPOUND).append(" INTEGER PRIMARY KEY NOT NULL, ");
		sb.append(C_NAME).append(" TEXT, ");
		sb.append(C_FEED_URL).append(" TEXT, ");
		// Orden is the last column, so the closing ");" is appended directly after its type.
		sb.append(C_ORDEN).append(" INTEGER").append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
		onCreate(db);
	}
}
