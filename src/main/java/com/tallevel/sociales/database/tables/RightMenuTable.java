/*
 * Defines the RightMenu table, whose six columns are all nullable TEXT with no key, so rows with
 * the same Id can coexist.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scripts para la tabla de los iconos del menu
 *
 */
public class RightMenuTable {

    public static final String T_NAME = "RightMenu";

    public static final String ID = "Id";
    public static final String COL_TITLE = "Title";
    public static final String COL_IMAGE_URL = "ImageUrl";
    public static final String COL_URL = "Url";
    public static final String COL_MA = "Ma";
    public static final String COL_ANDROID_EXTRAS = "android";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_NAME + "(" +
                ID + " TEXT, " +
                COL_TITLE + " TEXT, " +
                COL_IMAGE_URL + " TEXT, " +
                COL_URL + " TEXT, " +
                COL_MA + " TEXT, " +
                COL_ANDROID_EXTRAS + " TEXT" +
                ");");
    }

    /**
     * Drops and rebuilds the table whatever the versions, so every stored menu entry is lost until
     * rows are written again.
     */
    public static void onUpgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + T_NAME);
        onCreate(db);
    }

}
