/*
 * Shares the article column names and a partial CREATE TABLE statement with table classes in this
 * package. getCreateQuery is package-private, so only classes in this package can call it to
 * extend the column list it returns.
 */
package com.tallevel.sociales.database.tables;

public abstract class BaseArticleTable {
	// Campos
	public static final String	C_ID				= "id";
	public static final String	C_IMAGEN_URL		= "imagenUrl";
	public static final String	C_TITULO			= "titulo";
	public static final String	C_CATEGORIA			= "categoria";
	public static final String	C_RESUMEN			= "resumen";
	public static final String	C_FECHA_PUBLICACION	= "fechaPublicacion";
	public static final String	C_TIPO_FORMATO		= "tipoFormato";
	public static final String	C_URL_CANONICA		= "urlc";
	public static final String 	C_LIBRE 			= "libre";
	public static final String 	C_IS3IDFP 			= "is3idfp";
	public static final String 	C_IS3FECHAPUB 		= "is3fechapub";
	public static final String 	C_TIPOWSS 			= "tipowss";

	/**
	 * Returns the builder still open after the twelfth column and its trailing comma, without the
	 * closing parenthesis. The caller must append at least one more column definition and the
	 * closing ");" before passing the text to execSQL, or SQLite rejects it. For tableName "X" the
	 * text starts "CREATE TABLE X (id INTEGER NOT NULL, imagenUrl TEXT, ...".
	 */
	static StringBuilder getCreateQuery(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(tableName).append(" (");
		// Only id is NOT NULL, and it is not a primary key, so the same id can appear more than
		// once.
		sb.append(C_ID).append(" INTEGER NOT NULL, ");
		sb.append(C_IMAGEN_URL).append(" TEXT, ");
		sb.append(C_TITULO).append(" TEXT, ");
		sb.append(C_CATEGORIA).append(" TEXT, ");
		sb.append(C_RESUMEN).append(" TEXT, ");
		sb.append(C_FECHA_PUBLICACION).append(" TEXT, ");
		sb.append(C_TIPO_FORMATO).append(" TEXT, ");
		sb.append(C_URL_CANONICA).append(" TEXT, ");
		sb.append(C_LIBRE).append(" INTEGER, ");
		sb.append(C_IS3IDFP).append(" TEXT, ");
		sb.append(C_IS3FECHAPUB).append(" TEXT, ");
		sb.append(C_TIPOWSS).append(" TEXT, ");
		return sb;
	}

}
