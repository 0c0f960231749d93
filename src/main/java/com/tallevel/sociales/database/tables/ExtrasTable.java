/*
 * Defines the Extras table, which links an article and a product to an extra at a position, with a
 * create helper and an upgrade helper that drops and recreates the table.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class ExtrasTable {

    public static final String	T_NAME = "Extras";

    // Campos
    public static final String	ID_ARTICULO = "IdArticulo";
    /**
     * The _FN constants prefix the table name, giving Extras.IdArticulo and Extras.IdExtra. This
     * keeps a column reference unambiguous when a query joins a table with the same column names,
     * such as ExtraItems.
     */
    public static final String 	ID_ARTICULO_FN = T_NAME+".IdArticulo";
    public static final String	ID_PRODUCTO = "IdProducto";
    public static final String	ID_EXTRA = "IdExtra";
    public static final String	ID_EXTRA_FN = T_NAME+".IdExtra";
    public static final String	ORDER = "Position";
    public static final String	CONTENT_TYPE = "ContentType";

	private ExtrasTable() {
	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(T_NAME).append(" (");
		sb.append(ID_ARTICULO).append(" INTEGER NOT NULL, ");
		sb.append(ID_PRODUCTO).append(" INTEGER NOT NULL, ");
		sb.append(ID_EXTRA).append(" INTEGER NOT NULL, ");
		sb.append(ORDER).append(" INTEGER NOT NULL, ");
		// ContentType is the only nullable column, and it closes the column list.
		sb.append(CONTENT_TYPE).append(" INTEGER ");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
		create(db);
	}
}
