/*
 * Describes the Seccion table through column name constants and builds it with onCreate; onUpgrade
 * discards it and calls onCreate again. The class has only static members and a private
 * constructor, so it is never instantiated.
 */
package com.tallevel.sociales.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scripts para la tabla Secciones
 *
 */
public class SeccionesTable {

    /** Nombre de la tabla */
    public static final String TABLE_NAME = "Seccion";

    /** Nombre de las columnas */
    public static final String ID = "Id";
    public static final String C_TIPO_PORTADA = "TipoPortada";
    public static final String ID_CATEG = "IdCateg";
    public static final String IS3IDMOD = "is3idmod";
    public static final String IS3IDFP = "Is3idfp";
    public static final String IS3FECHAPUB = "Is3FechaPub";
    public static final String NOMBRE = "Nombre";
    public static final String C_URL_TR = "UrlFeedTR";
    public static final String CHECKSUM = "Checksum";
    public static final String C_TIMESTAMP = "Timestamp";
    public static final String VISIBLE = "Visible";
    public static final String LIBRE = "Libre";
    public static final String POSICION = "Posicion";
    public static final String BUSCADOR = "Buscador";
    public static final String TXT_COLOR = "TxtColor";
    public static final String C_BKG_URL = "BkgUrl";
    public static final String C_HEADER_URL = "HeaderUrl";
    public static final String C_DESCRIPCION = "Descripcion";
    public static final String C_URL_TOOLS = "UrlTools";
    public static final String C_URL_PLAY = "UrlPlay";
    public static final String C_URL_FOTOTIENDA = "UrlFototienda";
    public static final String C_LOGO_URL = "LogoUrl";

    private SeccionesTable() {
        super();
    }

    /**
     * Fails if Seccion already exists, since the statement has no IF NOT EXISTS; onUpgrade drops
     * it first, which keeps this call valid there.
     */
    public static void onCreate(SQLiteDatabase db) {
        // Five columns hold numbers (Timestamp, Visible, Buscador, Libre, Posicion) and are
        // created as INTEGER; every other column is TEXT, and none is NOT NULL or a key.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                ID + " TEXT, " +
                C_TIPO_PORTADA + " TEXT, " +
                ID_CATEG + " TEXT, " +
                IS3IDMOD + " TEXT, " +
                IS3IDFP + " TEXT, " +
                IS3FECHAPUB + " TEXT, " +
                NOMBRE + " TEXT, " +
                C_URL_TR + " TEXT, " +
                C_TIMESTAMP + " INTEGER, " +
                VISIBLE + " INTEGER, " +
                BUSCADOR + " INTEGER, " +
                LIBRE + " INTEGER, " +
                POSICION + " INTEGER, " +
                CHECKSUM + " TEXT, " +
                TXT_COLOR + " TEXT, " +
                C_BKG_URL + " TEXT, " +
                C_HEADER_URL + " TEXT, " +
                C_LOGO_URL + " TEXT, " +
                C_DESCRIPCION + " TEXT, " +
                C_URL_TOOLS + " TEXT, " +
                C_URL_PLAY + " TEXT, " +
                C_URL_FOTOTIENDA + " TEXT" +
                ");");
    }

    /**
     * oldVersion and newVersion are not read: any version change drops the table and leaves it
     * empty until rows are inserted again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
