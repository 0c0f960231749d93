/*
 * Defines the Configs table, whose rows hold a text name and value tagged with an integer group
 * and an integer persist flag, with helpers to create it and to drop and recreate it on upgrade.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class ConfigsTable {

    public static final String	TABLE_NAME = "Configs";

	// Campos
	public static final String	COL_CONFIGNAME = "name";
	public static final String	COL_VALUE = "value";
	public static final String	COL_GROUP = "nodegroup";
	public static final String	COL_PERSIST = "persist";

	private ConfigsTable() {
	}

	/**
	 * All four columns are NOT NULL and there is no key or unique constraint, so inserting a null
	 * value fails while a repeated name is stored as another row.
	 */
	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(COL_CONFIGNAME).append(" TEXT NOT NULL, ");
		sb.append(COL_VALUE).append(" TEXT NOT NULL, ");
		sb.append(COL_GROUP).append(" INTEGER NOT NULL, ");
		sb.append(COL_PERSIST).append(" INTEGER NOT NULL ");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}
}
