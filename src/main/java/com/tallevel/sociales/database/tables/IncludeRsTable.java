/*
 * Defines the IncludeRsTable table, which stores HTML fragments by news id, product id and item
 * index, together with a domain, and helpers to create the table and to drop and recreate it.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class IncludeRsTable {
	
	public static final String T_NAME = "IncludeRsTable";
	
	//campos
	public static final String C_NEWS_ID = "NewsId";
	public static final String C_PRODUCT_ID = "ProductId";
	public static final String C_INDEX = "ItemIndex";
	public static final String C_HTML = "Html";
	public static final String C_DOMINIO = "Dominio";

	/**
	 * This type suffix includes the comma separator, so it fits only columns that have another
	 * column after them; the last column, Dominio, appends its own type and the closing text.
	 */
	private static final String INTEGER = " INTEGER, ";
	
	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(T_NAME).append(" (");
		sb.append(C_NEWS_ID).append(INTEGER);
		sb.append(C_PRODUCT_ID).append(INTEGER);
		sb.append(C_INDEX).append(INTEGER);
		sb.append(C_HTML).append(" TEXT, ");
		// No column is NOT NULL or a key, so any field may be null and rows may repeat.
		sb.append(C_DOMINIO).append(" TEXT").append(");");
		db.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
		create(db);
	}
}
