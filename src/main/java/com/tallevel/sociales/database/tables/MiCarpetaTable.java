/*
 * Defines the MiCarpeta table of stored items, each with an id, a title, preview URLs, text
 * fields, a content type and an order, and offers a single helper that creates the table.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class MiCarpetaTable {

	public static final String	TABLE_NAME	= "MiCarpeta";

	public static final String	COL_ID		= "id";
	public static final String	COL_TITULO	= "titulo";
	public static final String	COL_SECCION	= "seccion";
	public static final String	COL_RESUMEN	= "resumen";
	public static final String	COL_PREVURL	= "prevurl";
	public static final String	COL_PREVURLGDE = "prevurlgde";
	public static final String COL_SUBURBANA= "suburbana";
	public static final String 	COL_UL 		= "ul";
	public static final String 	COL_CONTENIDO 	= "contenido";
	public static final String 	COL_IS3IDFP 	= "is3idfp";
	public static final String 	COL_IS3FECHA 	= "is3fechapub";
	/**
	 * position is nullable while orden is required; they are separate columns, and both are
	 * INTEGER.
	 */
	public static final String 	COL_POSITION 	= "position";
	/**
	 * The constant COL_MCTYPE names the column tipocontenido, so queries must use the constant and
	 * not its name.
	 */
	public static final String	COL_MCTYPE 		= "tipocontenido";

	public static final String	COL_ORDER	= "orden";

	private MiCarpetaTable() {
	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// Nine of the fourteen columns are NOT NULL: id, titulo, prevurl, prevurlgde, suburbana,
		// is3idfp, is3fechapub, tipocontenido and orden. An insert missing any of them fails, so
		// the caller must supply a non-null value, possibly an empty string, for each one.
		sb.append(COL_ID).append(" INTEGER NOT NULL, ");
		sb.append(COL_TITULO).append(" TEXT NOT NULL, ");
		sb.append(COL_SECCION).append(" TEXT, ");
		sb.append(COL_RESUMEN).append(" TEXT, ");
		sb.append(COL_PREVURL).append(" TEXT NOT NULL, ");
		sb.append(COL_PREVURLGDE).append(" TEXT NOT NULL, ");
		sb.append(COL_SUBURBANA).append(" TEXT NOT NULL, ");
		sb.append(COL_UL).append(" TEXT, ");
		sb.append(COL_CONTENIDO).append(" TEXT, ");
		sb.append(COL_IS3IDFP).append(" TEXT NOT NULL, ");
		sb.append(COL_IS3FECHA).append(" TEXT NOT NULL, ");
		sb.append(COL_POSITION).append(" INTEGER, ");
		sb.append(COL_MCTYPE).append(" INTEGER NOT NULL, ");
		sb.append(COL_ORDER).append(" INTEGER NOT NULL ");
		sb.append(");");
		db.execSQL(sb.toString());
	}
}
