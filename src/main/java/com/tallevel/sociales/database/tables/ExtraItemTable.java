/*
 * Describes the ExtraItems table, whose rows are keyed by article, extra and product ids with a
 * position, plus optional media, video and image fields. It supplies create and upgrade helpers.
 * The upgrade drops the table and calls create, so the table comes back empty whatever the
 * versions. Its IdArticulo, IdExtra, IdProducto and Position column names match those of
 * ExtrasTable.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class ExtraItemTable {

    public static final String  TABLE_NAME = "ExtraItems";

    public static final String  ID_ARTICULO = "IdArticulo";
    public static final String  ID_EXTRA = "IdExtra";
    public static final String 	ID_PRODUCTO = "IdProducto";
    /**
     * The stored column is named Position, so queries must use this constant and not the word
     * order, which is an SQL keyword.
     */
    public static final String  ORDER = "Position";
    public static final String  MEDIA_TYPE = "MediaType";
    public static final String  VIDEO_TYPE = "VideoType";
    public static final String  VIDEO_URL = "VideoUrl";
    public static final String  VIDEO_PROVIDER_ID = "ProviderIdVideo";
    public static final String  DISCOVER_URL = "DiscoverUrl";
    public static final String  TIPOWSS = "tipoWss";
    public static final String  IMAGE_PIE = "imagenPie";
    public static final String  IMAGE_URL = "imagenUrl";
    public static final String  IMAGE_MODE = "imagenModo";
    public static final String  IMAGE_IT = "imagenIt";

    
    private ExtraItemTable() {
    }

    public static void create(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // The first four columns are NOT NULL, so an insert without an article id, extra id,
        // product id or position fails. No primary key is declared, so duplicate rows are kept.
        sb.append(ID_ARTICULO).append(" INTEGER NOT NULL, ");
        sb.append(ID_EXTRA).append(" INTEGER NOT NULL, ");
        sb.append(ID_PRODUCTO).append(" INTEGER NOT NULL, ");
        sb.append(ORDER).append(" INTEGER NOT NULL, ");
        // All media, video and image fields are nullable, so a row may carry any mix of them, or
        // none.
        sb.append(MEDIA_TYPE).append(" INTEGER, ");
        sb.append(VIDEO_TYPE).append(" INTEGER, ");
        sb.append(VIDEO_URL).append(" TEXT, ");
        sb.append(VIDEO_PROVIDER_ID).append(" TEXT, ");
        sb.append(DISCOVER_URL).append(" TEXT, ");
        sb.append(TIPOWSS).append(" TEXT, ");
        sb.append(IMAGE_PIE).append(" TEXT, ");
        sb.append(IMAGE_URL).append(" TEXT, ");
        sb.append(IMAGE_MODE).append(" TEXT, ");
        sb.append(IMAGE_IT).append(" TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
    
}
