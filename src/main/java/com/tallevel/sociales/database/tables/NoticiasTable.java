/*
 * Defines the Noticias table, with one row per news item keyed by id, holding product, type, text,
 * dates, URLs, media counters, program ids, note details and audio fields. create builds the table
 * and delete drops it. No upgrade helper is defined, so a rebuild is delete then create, which
 * loses every stored item. The statement appends the columns in an order different from the
 * constant list.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class NoticiasTable {

	private static final String TAG = "NoticiasTable";
	
	public static final String	TABLE_NAME	= "Noticias";

	// Campos
	public static final String	COL_ID						= "id";
	public static final String	COL_URL						= "url";
	public static final String	COL_OAS						= "isOas";
	public static final String	COL_IDPRODUCTO				= "idproducto";
	public static final String	COL_TIPO					= "tipo";			
	public static final String	COL_LIBRE					= "libre";			
	public static final String	COL_TITULO					= "titulo";			
	public static final String	COL_RESUMEN					= "resumen";		
	public static final String	COL_CATEGORIA				= "categoria";		
	public static final String	COL_FECHA_PUB				= "fechaPub";		
	public static final String	COL_TIPO_FORMATO			= "tipoFormato";	
	public static final String	COL_URL_CANONICA			= "urlc";			
	public static final String	COL_IMAGEN					= "imagen";			
	public static final String	COL_IS3IDFP					= "is3idfp"; 		
	public static final String	COL_IS3FECHA 				= "is3fechapub"; 	
	public static final String	COL_SHARE_PATH				= "sharePath";		
	public static final String	COL_TOT_COMENTARIOS			= "totalComentarios";
	public static final String	COL_TOT_FOTOGALERIAS		= "totalFotogalerias";
	public static final String	COL_TOT_VIDEOS				= "totalVideos";	
	public static final String	COL_ID_PROGRAMA 			= "idPrograma";		
	public static final String	COL_ID_CAT_PROGRAMA			= "idCatPrograma";	
	public static final String	COL_FEED_URL 				= "feedUrl";		
	public static final String	COL_IT 						= "it";
	public static final String 	COL_IDPLAZA					= "idplaza";
	public static final String 	COL_TIPOELEMENTO			= "tipoelemento";
	public static final String 	COL_TITULO_NOTA				= "tituloNota";
	public static final String 	COL_AUTOR					= "autor";
	public static final String 	COL_CIUDAD					= "ciudad";
	public static final String 	COL_FECHA_HORA				= "fechaHora";
	public static final String 	COL_CONTENIDO				= "contenido";
	public static final String 	COL_MP3						= "mp3";
	public static final String 	COL_MP3_TIPOWSS				= "mp3Tipowss";

	private NoticiasTable() {
	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// id is an INTEGER PRIMARY KEY, the rowid alias, so each id is unique. Inserting an
		// existing id fails unless the insert uses a conflict mode such as replace, and an insert
		// without an id lets SQLite assign one.
		sb.append(COL_ID).append(" INTEGER PRIMARY KEY, ");
		sb.append(COL_IDPRODUCTO).append(" INTEGER, ");
		// tipo is the only NOT NULL column besides the key, so every insert must set it.
		sb.append(COL_TIPO).append(" INTEGER NOT NULL, ");
		sb.append(COL_LIBRE).append(" INTEGER, ");
		sb.append(COL_TITULO).append(" TEXT, ");
		sb.append(COL_RESUMEN).append(" TEXT, ");
		sb.append(COL_CATEGORIA).append(" TEXT, ");
		sb.append(COL_FECHA_PUB).append(" TEXT, ");
		sb.append(COL_TIPO_FORMATO).append(" TEXT, ");
		sb.append(COL_URL_CANONICA).append(" TEXT, ");
		sb.append(COL_IMAGEN).append(" TEXT, ");
		sb.append(COL_IS3IDFP).append(" TEXT, ");
		sb.append(COL_IS3FECHA).append(" TEXT, ");
		sb.append(COL_SHARE_PATH).append(" TEXT, ");
		// totalComentarios is declared TEXT while the gallery and video totals are INTEGER, so a
		// number stored there takes TEXT affinity and sorting by it is lexical, for example "9"
		// after "10".
		sb.append(COL_TOT_COMENTARIOS).append(" TEXT, ");
		sb.append(COL_TOT_FOTOGALERIAS).append(" INTEGER, ");
		sb.append(COL_TOT_VIDEOS).append(" INTEGER, ");
		sb.append(COL_ID_PROGRAMA).append(" INTEGER, ");
		sb.append(COL_ID_CAT_PROGRAMA).append(" INTEGER, ");
		sb.append(COL_FEED_URL).append(" TEXT, ");
		sb.append(COL_IT).append(" TEXT, ");
		sb.append(COL_IDPLAZA).append(" TEXT, ");
		sb.append(COL_TIPOELEMENTO).append(" TEXT, ");
		sb.append(COL_TITULO_NOTA).append(" TEXT, ");
		sb.append(COL_AUTOR).append(" TEXT, ");
		sb.append(COL_CIUDAD).append(" TEXT, ");
		sb.append(COL_FECHA_HORA).append(" TEXT, ");
		sb.append(COL_CONTENIDO).append(" TEXT, ");
		sb.append(COL_MP3).append(" TEXT, ");
		sb.append(COL_MP3_TIPOWSS).append(" TEXT, ");
		// isOas and url come early in the constant list but are appended last here, and url closes
		// the statement. Code that reads columns by index must follow this order, not the order of
		// the constants.
		sb.append(COL_OAS).append(" INTEGER, ");
		sb.append(COL_URL).append(" TEXT").append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Drops the table and all its rows; create must run again before the table is used.
	 */
	public static void delete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);		
	}
}
