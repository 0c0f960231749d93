/*
 * Defines the ImpresaFoto table of gallery photos, each with a gallery id, a product id and a
 * position, and helpers to create the table and to drop and rebuild it on upgrade.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class FotosTable {

    public static final String  TABLE_NAME = "ImpresaFoto";

    public static final String	ID_GALERIA = "IdGaleria";
    /**
     * Evaluates to ImpresaFoto.IdGaleria, for use when a join makes a bare IdGaleria ambiguous.
     */
    public static final String	ID_GALERIA_FN = TABLE_NAME+"."+ID_GALERIA;
	public static final String	ID_PRODUCTO = "IdProducto";
	public static final String	ORDER = "Position";
	public static final String	URL = "UrlImgGdePrev";
	public static final String 	PIE = "Pie";
	public static final String 	IT = "it";
	public static final String  TIPOWSS = "tipowss";

	private FotosTable() {
	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// Gallery id, product id and position are required, while UrlImgGdePrev, Pie, it and
		// tipowss may be null. With no key, the same photo row can be stored twice.
		sb.append(ID_GALERIA).append(" INTEGER NOT NULL, ");
		sb.append(ID_PRODUCTO).append(" INTEGER NOT NULL, ");
		sb.append(ORDER).append(" INTEGER NOT NULL, ");
		sb.append(URL).append(" TEXT, ");
		sb.append(PIE).append(" TEXT, ");
		sb.append(IT).append(" TEXT, ");
        sb.append(TIPOWSS).append(" TEXT ");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}
}
