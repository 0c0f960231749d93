/*
 * Defines the Videos table through column name constants and static helpers to create and drop it;
 * the private constructor keeps the class from being instantiated.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scripts para la tabla Videos
 *
 */
public class VideoTable {

    /** Nombre de la tabla */
    public static final String TABLE_NAME = "Videos";

    /** Nombre de las columnas */
    public static final String COL_ID = "idVideo";
    public static final String COL_PROVIDER_VIDEO_ID = "ProvideridVideo";
    public static final String COL_NOMBRE = "nombre";
    public static final String COL_TITULO = "titulo";
    public static final String COL_RESUMEN = "resumen";
    public static final String COL_TIPOWSS = "tipowss";
    public static final String COL_ID_PRODUCTO = "idProducto";
    public static final String COL_IT = "it";
    public static final String COL_ID_CANAL = "idCanal";
    public static final String COL_ID_PROGRAMA = "idPrograma";
    public static final String COL_ID_CAT_PROGRAMA = "idCatPrograma";
    public static final String COL_LIBRE = "libre";
    public static final String COL_TIPO = "tipoVideo";
    public static final String COL_VIDEO_URL = "videoUrl";
    public static final String COL_IMG_URL = "imgUrl";
    public static final String COL_DISCOVER_URL = "discoverUrl";
    public static final String COL_FEED_URL = "feedUrl";

    private VideoTable() {
        super();
    }

    /**
     * Only idVideo, idProducto, titulo, tipoVideo and libre are NOT NULL, so an insert lacking any
     * of them fails while the other columns may be left out. idCanal, idPrograma and idCatPrograma
     * are TEXT, unlike idVideo and idProducto, so values stored there are kept as text.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COL_ID + " INTEGER NOT NULL, " +
                COL_ID_PRODUCTO + " INTEGER NOT NULL, " +
                COL_TITULO + " TEXT NOT NULL, " +
                COL_TIPO + " INTEGER NOT NULL, " +
                COL_RESUMEN + " TEXT, " +
                COL_LIBRE + " INTEGER NOT NULL, " +
                COL_TIPOWSS + " TEXT, " +
                COL_PROVIDER_VIDEO_ID + " TEXT, " +
                COL_VIDEO_URL + " TEXT, " +
                COL_IMG_URL + " TEXT, " +
                COL_DISCOVER_URL + " TEXT, " +
                COL_IT + " TEXT, " +
                COL_ID_CANAL + " TEXT, " +
                COL_ID_PROGRAMA + " TEXT, " +
                COL_ID_CAT_PROGRAMA + " TEXT, " +
                COL_FEED_URL + " TEXT, " +
                COL_NOMBRE + " TEXT" +
                ");");
    }

    /**
     * Uses IF EXISTS, so calling it before create or twice in a row does not raise an error.
     */
    public static void delete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
