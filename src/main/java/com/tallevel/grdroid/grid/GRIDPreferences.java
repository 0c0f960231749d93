package com.tallevel.grdroid.grid;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallevel.grdroid.log.Log;

/**
 * Clase que realiza una persistencia en general de parametros relacionados al
 * GRID.
 */
public class GRIDPreferences {

    private static final String TAG = GRIDPreferences.class.getSimpleName();
    /**
     * All GRID values share this single private preferences file.
     */
    private static final String SPREF = "GR_GRID_test";

    /** Valor de Identificador unico */
    public static final int GRID = 0;
    /** Valor del error. */
    public static final int ERROR = 1;
    /**
     * Valor de fecha.
     */
    public static final int FECHA = 2;
    /** Valor de intentos restantes que el cliente puede realizar antes de borrar el GRID local. */
    public static final int REINTENTOS = 3;
    /** Valor de intentos maximos generales que el cliente puede realizar. */
    public static final int MAXREINTENTOS = 4;
    /** URL para la obtencion de los parametros. */
    public static final int URL = 5;
    
    private static final String KEY_GRID = "GRID";
	private static final String KEY_ERROR = "Error";
	private static final String KEY_FECHA = "Fecha";

	private static final String KEY_REINTENTOS = "Reintentos";
	private static final String KEY_MAXRETRY = "MaxReintentos";
	private static final String KEY_URL = "GridURL";
	
	private static final String EMPTY = "";

    /**
     * Constructor default.
     */
    private GRIDPreferences() {
    }

    /**
     * Almacena un Dato referente al indice del ENUM de GRID
     * 
     * @param indice
     *        GRIDPreferences.GRID GRIDPreferences.ERROR GRIDPreferences.FECHA
     *        GRIDPreferences.REINTENTOS etc...
     * @param dato
     *        Dato a almacenar Locahlmente
     * @return <code>true</code> si el dato fue almacenado correctamente, en
     *         caso contrario <code>false</code>
     */
    public static boolean setGRID(Context context, int indice, String dato) {
        // Unknown indices return false and store nothing.
        boolean sResponse = false;
        String sKey = getKey(indice);

        if(sKey !=null){
            SharedPreferences prefs = context.getSharedPreferences(SPREF, Context.MODE_PRIVATE);
            sResponse = prefs.edit().putString(sKey, dato).commit();
        }

        return sResponse;
    }

    /**
     * * Obtiene un dato referente al indice del ENUM de GRID Ejemplo
     * getGRID(context, GRIDPreferences.FECHA);
     * 
     * @param indice
     *        GRIDPreferences.GRID, GRIDPreferences.ERROR, GRIDPreferences.FECHA
     *        GRIDPreferences.REINTENTOS etc..
     * @return Dato referente al indice
     */
    public static String getGRID(Context context, int indice) {
        // Missing keys, unknown indices and exceptions all return "", never null.
        String dato = EMPTY;

        try {
            String sKey = getKey(indice);

    		if (sKey != null) {
    			SharedPreferences prefs = context.getSharedPreferences(SPREF, Context.MODE_PRIVATE);
    			dato = prefs.getString(sKey, EMPTY);
    		}

        }catch (Exception e) {
            Log.e(TAG, "getGRid() :: "+ e.getMessage());
        }

        return dato;
    }
    
    public static boolean deleteGRID(Context context, int indice){
    	boolean sResponse = false;
        String sKey = getKey(indice);

        if(sKey !=null){
            SharedPreferences prefs = context.getSharedPreferences(SPREF, Context.MODE_PRIVATE);
            // Deleting stores "" rather than removing the key, so reads return "" either way.
            sResponse = prefs.edit().putString(sKey, EMPTY).commit();
        }

        return sResponse;
    	
    }

    private static String getKey(int indice){
        switch (indice){
            case GRIDPreferences.FECHA:
                return KEY_FECHA;
            case GRIDPreferences.ERROR:
                return KEY_ERROR;
            case GRIDPreferences.REINTENTOS:
                return KEY_REINTENTOS;
            case GRIDPreferences.MAXREINTENTOS:
                return KEY_MAXRETRY;
            case GRIDPreferences.URL:
                return KEY_URL;
            case GRIDPreferences.GRID:
                return KEY_GRID;
            default:
                return null;
        }
    }
    
}
