/*
 * Defines the MCFotos table, which stores photos by id and position with a preview URL, a URL and
 * optional pie text, and offers a single create helper.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class MCFotosTable {

	public static final String	TABLE_NAME	= "MCFotos";

	public static final String	COL_ID		= "id";
	public static final String	COL_POSICION = "posicion";
	public static final String	COL_PREVURL = "prevurl";
	public static final String COL_URL		= "url";
	public static final String 	COL_PIE		= "pie";

	private MCFotosTable() {
	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// Every column except pie is NOT NULL. With no key, the same id and position may repeat.
		sb.append(COL_ID).append(" INTEGER NOT NULL, ");
		sb.append(COL_POSICION).append(" INTEGER NOT NULL, ");
		sb.append(COL_PREVURL).append(" TEXT NOT NULL, ");
		sb.append(COL_URL).append(" TEXT NOT NULL, ");
		sb.append(COL_PIE).append(" TEXT ");
		sb.append(");");
		db.execSQL(sb.toString());
	}
}
