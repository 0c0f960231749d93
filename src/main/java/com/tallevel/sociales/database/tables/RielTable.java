/*
 * Holds the SQLite schema for the Rieles table: column name constants that other code uses to
 * build queries, plus static helpers to create the table, drop it, or empty it. create issues a
 * plain CREATE TABLE, so it fails on an existing table unless delete ran first.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scripts para la tabla Riel
 *
 */
public class RielTable {

    /** Nombre de la tabla */
    public static final String TABLE_NAME = "Rieles";

    /** Nombre de las columnas */
    public static final String COL_ID_RIEL = "rielId";
    public static final String COL_ID_NEWS = "newsId";
    public static final String COL_ID_PRODUCT = "productId";
    public static final String COL_CONTENT_TYPE = "contentType";
    public static final String COL_ORDER = "position";
    public static final String COL_STYLE_ID = "styleId";
    public static final String COL_STYLE_BKG_COLOR = "styleBkgColor";
    public static final String COL_STYLE_TXT_COLOR = "styleTxtColor";

    /**
     * Table-qualified names such as Rieles.rielId, for statements where another table exposes a
     * column with the same name.
     */
    public static final String COL_ID_RIEL_FN = TABLE_NAME + "." + COL_ID_RIEL;
    public static final String COL_ID_NEWS_FN = TABLE_NAME + "." + COL_ID_NEWS;

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COL_ID_RIEL + " INTEGER NOT NULL, " +
                COL_ID_NEWS + " INTEGER NOT NULL, " +
                COL_ID_PRODUCT + " INTEGER NOT NULL, " +
                COL_CONTENT_TYPE + " INTEGER NOT NULL, " +
                COL_ORDER + " INTEGER NOT NULL, " +
                COL_STYLE_ID + " INTEGER NOT NULL, " +
                COL_STYLE_BKG_COLOR + " TEXT, " +
                COL_STYLE_TXT_COLOR + " TEXT" +
                ");");
    }

    public static void delete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Removes every row but keeps the table and its columns, unlike delete.
     */
    public static void clean(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }
}
