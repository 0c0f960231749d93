/*
 * Names the adConfig columns the DAO reads and writes, and creates the table. Upgrading from any
 * version drops and recreates it, so all stored configs and closure timestamps are lost until
 * saved again.
 */
package com.tallevel.grdroid.ads;

import android.database.sqlite.SQLiteDatabase;

public class AdConfigTable {

	private AdConfigTable(){}

	public static final String TABLE_NAME = "adConfig";

	/**
	 * Not a key and not unique: saveAdConfigs numbers rows from 0 and saveAdConfig always writes
	 * 0, so ids can repeat.
	 */
	public static final String ID 			= "IdConfig";
	public static final String POSICION 	= "Posicion";
	public static final String URL 			= "URL";
	public static final String INDICE 		= "Indice";
	public static final String TIEMPO 		= "Tiempo";
	public static final String VISIBLE 		= "Visible";
	public static final String CERRABLE 	= "Cerrable";
	public static final String CADUCIDAD	= "Caducidad";
	public static final String ANIMACION	= "Animacion";
	public static final String CIERRE_TST	= "CierreTimestamp";
	public static final String P_SEGMENTATION = "ps";
	public static final String ARR_NEXUS_INDEX = "ArrNexusIndex";
	public static final String ARR_CONTAINER_HEIGHT	= "ArrContainerHeight";
	public static final String	ADTYPE			= "adType";


	public static void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Posicion and URL are NOT NULL, so an insert with a null position name or URL is rejected
		// and db.insert returns -1.
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(ID + " INTEGER NOT NULL, ")
			.append(POSICION + " TEXT NOT NULL, ")
			.append(URL + " TEXT NOT NULL, ")
			.append(INDICE + " INTEGER, ")
			.append(TIEMPO + " INTEGER, ")
			.append(CADUCIDAD + " INTEGER, ")
			.append(CERRABLE + " INTEGER, ")
			.append(VISIBLE + " INTEGER, ")
			.append(ANIMACION + " INTEGER, ")
			.append(ARR_CONTAINER_HEIGHT + " TEXT, ")
			.append(CIERRE_TST + " INTEGER, ")
			.append(P_SEGMENTATION + " INTEGER, ")
			.append(ARR_NEXUS_INDEX + " TEXT, ")
			.append(ADTYPE  + " INTEGER")
			.append(");");
			
		db.execSQL(builder.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
