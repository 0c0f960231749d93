package com.tallevel.grdroid.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.tallevel.grdroid.log.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Componente para obtener la ubicacion actual del dispositivo (Coordenadas
 * geograficas).
 */
public class GPS {
    /**
     * Shared by every call; the providers are only looked up the first time a non-null Context
     * arrives.
     */
    private static String TAG = GPS.class.getSimpleName();
    private static boolean pNetwork = false;
    private static boolean pGps = false;
    private static String provider = null;
    private static LocationManager locManager = null;

    private GPS() {
    }

    /**
     * Actualiza la disponibilidad de los proveedores de red y GPS.
     */
    private static void updateAvailability() {

        try {
            // Each provider is checked in its own try, so a failure on one still lets the other be
            // read.
            pNetwork = locManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Set as soon as the call returns, even when the network provider is disabled.
            provider = "network";
        }
        catch (Exception e) {
            Log.w(TAG, "Ex getting provider status 1 " + e.getMessage());
        }
        try {
            pGps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Overrides "network" only when GPS is enabled, so the last-location lookup
            // prefers "gps" while it is switched on.
            if (pGps) {
                provider = "gps";
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Ex getting provider status 2 " + e.getMessage());
        }
    }


    /**
     * 
     * Obtiene la ultima ubicacion conocida de un proveedor de ubicacion.
     * 
     * @param context
     *        Contexto de la aplicacion.
     * @return La ultima ubicacion conocida.
     */
    public static Location getLastLocation(Context context) {
        // Stays null for a null context, missing permissions, or a provider with no cached fix.
        Location loc = null;
        if (context != null) {
            if (locManager == null) {
                locManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
            }
            updateAvailability();
            if (provider != null) {
                // Both fine and coarse permission must be granted; holding only one returns null.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    loc = locManager.getLastKnownLocation(provider);
                }
            }
        }
        return loc;
    }
    /**
     * Inicia la obtencion de las coordenadas via un metodo caliente el cual se
     * mantiene activo durante un tiempo determinado.
     * 
     * @param ctx
     *        <code>Context</code> que requiere el servicio
     * @param listener
     *        <code>LocationListener</code> que escuchara los cambios de
     *        ubicacion.
     * @param duracion
     *        en milisegundos que se quiere este activo el servicio.
     * @return <code>true</code> si algun proveedor de ubicacion fue activado
     *         y se tienen los permisos correctos, en caso contrario
     *         <code>false</code>.
     */
    public static boolean getLocation(Context ctx,
            LocationListener listener, final long duracion) {
    	// Captured so the TimerTask can remove the listener after the method has returned.
    	final Context context = ctx;
        boolean valido = false;


        if (ctx != null && listener != null) {
            if (locManager == null) {
                locManager = (LocationManager) ctx
                        .getSystemService(Context.LOCATION_SERVICE);
            }

            updateAvailability();
            // Each enabled provider is registered separately; with both on, the same listener gets
            // updates from both.
            if (pGps) {
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Zero minimum time and distance ask for every fix; callbacks run on the main
                    // looper whatever thread calls this.
                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                    valido = true;
                }
            }
            // This register is guarded against NullPointerException, unlike the GPS one above.
            if (pNetwork) {
                try {
                	if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    	locManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                    	valido = true;
                	}
                }
                catch (NullPointerException e) {
                }
            }
        }
        // Scheduled even when nothing was registered or ctx or listener was null, so every call
        // starts a new Timer thread.
        Timer mytimer = new Timer();
        mytimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread after duracion ms; the permission checks inside use the
                // captured context.
                if (context != null) {
                    removeListener(context, listener);
                }
            }
        }, duracion);
        

        return valido;
    }
    /**
     * Encripta una cadena alfanumerica.
     * 
     * @param data
     *        Cadena alfanumerica que se buscara encriptar.
     * @return Cadena alfanumerica encriptada.
     */
    public static String EncriptALfaNum(String data) {
        // Characters outside '-', '.', '0'-'9', 'A'-'Z' and 'a'-'z' pass through unchanged, so the
        // output length equals the input length.
        char[] dresult = data.toCharArray();
        for (int i = 0; i < dresult.length; i++) {
            if ((dresult[i] >= '-' && dresult[i] <= '.')
                    || (dresult[i] >= '0' && dresult[i] <= '9')
                    || (dresult[i] >= 'A' && dresult[i] <= 'Z')
                    || (dresult[i] >= 'a' && dresult[i] <= 'z')) {
                // Lleva el caracter a un rango continuo a partir de '-'
                int valor = dresult[i];
                // These three shifts must run in this order, from high to low, because each one
                // lowers the value below the next bound. Together they pack the 64 allowed
                // characters into 45..108: '-' maps to 45, '0' to 47, 'A' to 57 and 'a' to 83.
                if (valor >= 'a') {
                    valor -= 6;
                }
                if (valor >= 'A') {
                    valor -= 7;
                }
                if (valor >= '0') {
                    valor--;
                }
                // The shift depends on the position: (i*13+31)%51, so i=0 shifts by 31 and i=1 by
                // 44. Example: 'A' at i=0 gives 57-45+31=43, %64=43, +45=88.
                int cifrado = (char) ((valor - '-' + (i * 13 + 31) % 51) % 64 + '-');
                // Regresa el valor al conjunto alfanumerico original
                if (cifrado >= 'S') {
                    cifrado += 6;
                }
                if (cifrado >= '9') {
                    cifrado += 7;
                }
                if (cifrado >= '/') {
                    cifrado++;
                }
                dresult[i] = (char) cifrado;
            }
        }
        return new String(dresult);
    }
    /**
     * Obtiene un dato alfa numerico Encriptado.
     * 
     * @param data
     *        Cadena alfanumerica encriptada.
     * @return Cadena desencriptada.
     */
    public static String DecriptALfaNum(String data) {
        // Must use the same character set, packing and position shift as EncriptALfaNum for the
        // round trip to hold.
        char[] dresult = data.toCharArray();
        for (int i = 0; i < dresult.length; i++) {
            if ((dresult[i] >= '-' && dresult[i] <= '.')
                    || (dresult[i] >= '0' && dresult[i] <= '9')
                    || (dresult[i] >= 'A' && dresult[i] <= 'Z')
                    || (dresult[i] >= 'a' && dresult[i] <= 'z')) {
                // Lleva el caracter a un rango continuo a partir de '-'
                int valor = dresult[i];
                if (valor >= 'a') {
                    valor -= 6;
                }
                if (valor >= 'A') {
                    valor -= 7;
                }
                if (valor >= '0') {
                    valor--;
                }
                // Adding 19 gives (valor-45)+64, which keeps the value non-negative before the
                // shift is subtracted and the % 64 applied.
                valor += 19;
                // Example: 'f' at i=0 packs to 88; then 88+19=107, 107-31=76, 76%64=12, and
                // 12+45=57. Unpacking turns 57 into 'A'.
                int descifrado = (char) ((valor - (i * 13 + 31) % 51) % 64 + '-');
                // Regresa el valor al conjunto alfanumerico original
                if (descifrado >= 'S') {
                    descifrado += 6;
                }
                if (descifrado >= '9') {
                    descifrado += 7;
                }
                if (descifrado >= '/') {
                    descifrado++;
                }
                dresult[i] = (char) descifrado;
            }
        }
        return new String(dresult);
    }

    public static void removeListener(Context context, LocationListener listener) {
        // Does nothing if no location lookup ever set up the LocationManager.
        if(locManager != null){
            if(listener != null){
                // Without both permissions the listener is never unregistered.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locManager.removeUpdates(listener);
                }
            }
        }
    }
}
