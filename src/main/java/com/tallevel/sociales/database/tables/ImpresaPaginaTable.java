/*
 * Defines the ImpresaPagina table of pages, each tied to an idEI and carrying a page number,
 * thumbnail, PDF and interactive URLs, and an Orden, with a create helper and an upgrade helper
 * that drops and recreates the table.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class ImpresaPaginaTable {

	public static final String	TABLE_NAME		= "ImpresaPagina";

	// Campos
	public static final String	ID_EI			= "idEI";
	public static final String	NUM_PAG			= "NumPag";
	public static final String	THUMB_URL		= "ThumbUrl";
	public static final String	PDF_URL			= "PdfUrl";

	public static final String	IS3_FECHA		= "Is3FechaPub";
	public static final String	IS3IDFP		= "Is3IdFp";

	public static final String	INTERACTIVA_URL	= "interactivaUrl";
	public static final String	TABLOIDE		= "tabloide";
	public static final String 	TIPOWSS 		= "tipowss";

	public static final String	ORDEN			= "Orden";

    private ImpresaPaginaTable() {
    }

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// idEI and Orden are the only required columns. NumPag is TEXT, so ORDER BY NumPag sorts
		// as text and puts "10" before "2", while Orden is an INTEGER and sorts numerically.
		sb.append(ID_EI).append(" INTEGER NOT NULL, ");
		sb.append(NUM_PAG).append(" TEXT, ");
		sb.append(THUMB_URL).append(" TEXT, ");
		sb.append(PDF_URL).append(" TEXT, ");
		sb.append(IS3_FECHA).append(" TEXT, ");
		sb.append(IS3IDFP).append(" TEXT, ");
		sb.append(INTERACTIVA_URL).append(" TEXT, ");
		sb.append(TABLOIDE).append(" TEXT, ");
		sb.append(TIPOWSS).append(" TEXT, ");
		// As the last column, Orden has no trailing comma, and the closing parenthesis follows it.
		sb.append(ORDEN).append(" INTEGER NOT NULL ");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}
}
