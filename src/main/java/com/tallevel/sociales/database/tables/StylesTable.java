/*
 * Holds the schema of the Styles table and static helpers to create and drop it; the private
 * constructor keeps the class from being instantiated.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scripts para la tabla Styles
 *
 */
public class StylesTable {

    /** Nombre de la tabla */
    public static final String TABLE_NAME = "Styles";

    /** Nombre de las columnas */
    public static final String COL_STYLE = "style";
    public static final String COL_STYLE_ID = "styleId";
    public static final String COL_PROPERTY = "property";
    public static final String COL_GROUP = "grupo";
    public static final String COL_COLOR = "color";
    public static final String COL_BGCOLOR = "bgcolor";
    public static final String COL_SIZE = "size";
    public static final String COL_MARGIN = "margin";
    public static final String COL_RADIUS = "radius";
    public static final String COL_LAYOUT = "layout";
    public static final String COL_BOLD = "bold";
    public static final String COL_SCALE = "scale";
    public static final String COL_ALWAYS = "always";


    private StylesTable() {
        super();
    }

    public static void create(SQLiteDatabase db) {
        // style, styleId, property and grupo must be present on every insert; the visual values
        // (color, bgcolor, size and the rest) are nullable INTEGER, so colours are stored as
        // numbers here, while Rieles keeps its style colours as TEXT. There is no key, so repeated
        // rows are kept.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                COL_STYLE + " TEXT NOT NULL, " +
                COL_STYLE_ID + " INTEGER NOT NULL, " +
                COL_PROPERTY + " TEXT NOT NULL, " +
                COL_GROUP + " INTEGER NOT NULL, " +
                COL_COLOR + " INTEGER, " +
                COL_BGCOLOR + " INTEGER, " +
                COL_SIZE + " INTEGER, " +
                COL_MARGIN + " INTEGER, " +
                COL_RADIUS + " INTEGER, " +
                COL_LAYOUT + " INTEGER, " +
                COL_BOLD + " INTEGER, " +
                COL_SCALE + " INTEGER, " +
                COL_ALWAYS + " INTEGER" +
                ");");
    }

    /**
     * Dropping does nothing when the table is absent; create must run again before the table is
     * used.
     */
    public static void delete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
