/*
 * Defines the NoticiasSeccion table, which places news items in sections. Each row ties a section
 * id and a news id to a product, a default position, up to four alternative position and size
 * pairs labelled A to D, and style and colour fields. No upgrade helper is defined: delete drops
 * the table and clean empties it. A rebuild therefore needs delete followed by create, while clean
 * keeps the schema.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class NoticiasSeccionTable {

	public static final String	TABLE_NAME		= "NoticiasSeccion";

	// Campos
	public static final String	COL_SECTIONID	= "sectionId";
	/**
	 * The _FN forms give NoticiasSeccion.sectionId, NoticiasSeccion.newsId and
	 * NoticiasSeccion.posDefault, for queries where a bare column name would be ambiguous.
	 */
	public static final String	COL_SECTIONID_FN= TABLE_NAME+".sectionId";
	public static final String	COL_SECTION_UID	= "sectionUid";

	public static final String	COL_NEWSID		= "newsId";
	public static final String	COL_NEWSID_FN	= TABLE_NAME+".newsId";
	public static final String	COL_IDPRODUCTO	= "productId";
	public static final String	COL_CONTENT_TYPE= "contentType";
	public static final String 	COL_POS			= "posDefault";
	public static final String 	COL_POS_FN		= TABLE_NAME+"."+COL_POS;
	public static final String COL_POS_A		= "posA";
	public static final String COL_SIZE_A		= "sizeA";
	public static final String COL_POS_B		= "posB";
	public static final String COL_SIZE_B		= "sizeB";
	public static final String COL_POS_C		= "posC";
	public static final String COL_SIZE_C		= "sizeC";
	public static final String COL_POS_D		= "posD";
	public static final String COL_SIZE_D		= "sizeD";
	public static final String COL_STYLE_ID		= "styleId";
	public static final String COL_STYLE_NAME	= "styleName";
	public static final String COL_RIELCOLOR	= "rielColor";
	public static final String COL_SCOLOR		= "color";
	public static final String COL_SBORDERCOLOR	= "borderColor";
	public static final String COL_TEXTCOLOR	= "textColor";

    private NoticiasSeccionTable() {

	}

	public static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// sectionId is TEXT while sectionUid is INTEGER. sectionId, newsId, productId and
		// posDefault are the only required columns. No key is declared, so one news item can be
		// placed in many sections and the same placement can repeat.
		sb.append(COL_SECTIONID).append(" TEXT NOT NULL, ");
		sb.append(COL_SECTION_UID).append(" INTEGER, ");
		sb.append(COL_NEWSID).append(" INTEGER NOT NULL, ");
		sb.append(COL_IDPRODUCTO).append(" INTEGER NOT NULL, ");
		sb.append(COL_CONTENT_TYPE).append(" INTEGER, ");
		sb.append(COL_POS).append(" INTEGER NOT NULL, ");
		// Positions A to D are all declared before sizes A to D, so the table's column order
		// differs from the pairing of the constants above; this matters to code that reads columns
		// by index.
		sb.append(COL_POS_A).append(" INTEGER, ");
		sb.append(COL_POS_B).append(" INTEGER, ");
		sb.append(COL_POS_C).append(" INTEGER, ");
		sb.append(COL_POS_D).append(" INTEGER, ");
		sb.append(COL_SIZE_A).append(" INTEGER, ");
		sb.append(COL_SIZE_B).append(" INTEGER, ");
		sb.append(COL_SIZE_C).append(" INTEGER, ");
		sb.append(COL_SIZE_D).append(" INTEGER, ");
		sb.append(COL_STYLE_ID).append(" INTEGER, ");
		sb.append(COL_STYLE_NAME).append(" TEXT, ");
		sb.append(COL_RIELCOLOR).append(" TEXT, ");
		sb.append(COL_SCOLOR).append(" TEXT, ");
		sb.append(COL_SBORDERCOLOR).append(" TEXT, ");
		sb.append(COL_TEXTCOLOR).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Drops the table outright, so create must run again before any insert or query.
	 */
	public static void delete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Removes every row but keeps the table, so it can be refilled without calling create.
	 */
	public static void clean(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(TABLE_NAME);
		db.execSQL(sb.toString());
	}

}
