/*
 * Defines the ImpresaGrupos table of groups, with an integer group id, a run of optional text
 * fields and a required integer Orden, plus helpers that create the table and rebuild it empty on
 * upgrade. The upgrade ignores both version numbers and always drops before creating.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class ImpresaGruposTable {

	public static final String	TABLE_NAME	= "ImpresaGrupos";

	public static final String	COL_ID_GRUPO = "idGrupo";
	public static final String	COL_DESCRIPCION	= "Descripcion";
	public static final String	COL_NOMBRE = "Nombre";
	public static final String	COL_NOMBRE_OAS = "NombreOAS";
	public static final String 	COL_DISPLAY		= "Display";
	public static final String	COL_CHECKSUM	= "Checksum";
	/**
	 * idEI is stored as TEXT here, while the idEI column of ImpresaPagina is INTEGER NOT NULL;
	 * code that joins or compares the two must allow for that difference.
	 */
	public static final String	COL_ID_EI		= "idEI";
	public static final String COL_FECHA_PUB = "FechaPub";
	public static final String	COL_PAGINAS_UNIDAS = "PaginasUnidas";
	public static final String	COL_ASPECTO		= "Aspecto";
	public static final String	COL_PERIODICIDAD = "Periodicidad";
	public static final String  COL_DIRECTORIO	= "Directorio";

	public static final String 	COL_PREVISTA 	= "Prevista";
	public static final String 	COL_URL_CANONICA = "urlc";
	/**
	 * Libre is TEXT here, while the libre columns of Noticias and of BaseArticleTable's query are
	 * INTEGER.
	 */
	public static final String	COL_LIBRE 		= "Libre";

	public static final String	COL_ORDEN		= "Orden";

    private ImpresaGruposTable() {
    }

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// Only idGrupo and Orden are NOT NULL, so each insert must supply both. There is no
		// primary key, so a group id can repeat.
		sb.append(COL_ID_GRUPO).append(" INTEGER NOT NULL, ");
		sb.append(COL_DESCRIPCION).append(" TEXT, ");
		sb.append(COL_NOMBRE).append(" TEXT, ");
		sb.append(COL_NOMBRE_OAS).append(" TEXT, ");
		sb.append(COL_DISPLAY).append(" TEXT, ");
		sb.append(COL_CHECKSUM).append(" TEXT, ");
		sb.append(COL_ID_EI).append(" TEXT, ");
		sb.append(COL_FECHA_PUB).append(" TEXT, ");
		sb.append(COL_PAGINAS_UNIDAS).append(" TEXT, ");
		sb.append(COL_ASPECTO).append(" TEXT, ");
		sb.append(COL_PERIODICIDAD).append(" TEXT, ");
		sb.append(COL_DIRECTORIO).append(" TEXT, ");
		sb.append(COL_PREVISTA).append(" TEXT, ");
		sb.append(COL_URL_CANONICA).append(" TEXT, ");
		sb.append(COL_LIBRE).append(" TEXT, ");
		// Orden is last and takes the closing parenthesis; a column added after it needs a comma
		// appended to this text.
		sb.append(COL_ORDEN).append(" INTEGER NOT NULL ");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}

}
