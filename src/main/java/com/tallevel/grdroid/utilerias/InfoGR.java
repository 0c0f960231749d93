/*
 * Builds device identifiers, the request user agent and version values, caching most of them in
 * static fields on first use. Later calls return the cached value for the life of the process, so
 * Build, settings or Context data that change afterwards are not seen. The padded identifiers have
 * fixed widths built from ANDROID_ID, or GRID.getUniqueID when it is missing, and from the Wi-Fi
 * MAC text.
 */
package com.tallevel.grdroid.utilerias;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;

/**
 * La clase sirve para obtener los valores de los parámetros requeridos por App.
 */
public final class InfoGR {
	
	/** Etiqueta utilizada al publicar trazas */
	private static final String TAG = "InfoGR";
	
	private static String userAgent;
	private static String dvc1;
	private static String dvc2;
	private static String dvcApps;
	
	private static int versionCode;
	private static String versionName;
	private static String model;
	
	/**
	 * Widths: createDeviceID pads its id part to USER_LENGTH and its model part to 6;
	 * createDeviceID2 pads the MAC text to ID2_LENGTH.
	 */
	private static final String ZERO = "0";
	private static final int USER_LENGTH = 21;
	private static final int ID2_LENGTH = 27;
	
	private InfoGR(){}
	
	/**
     * Regresa el valor de <i>USERAGENT</i> utilizado en las peticiones al servidor.
     */
	public static String getUserAgent(final Context ctx) {
		
		// Shape: Android/versionName/DEVICE,PRODUCT,MODEL,1080x1920,0/Android/RELEASE. The smaller
		// screen side always comes first, so orientation does not change it; the 0 becomes 1 on
		// tablets. Every '<' is removed from the whole string.
		if(userAgent == null)
			userAgent = 
				new StringBuilder()
					.append("Android")
					.append("/")
					.append(getVersionName(ctx))
					.append("/")
					.append(Build.DEVICE)
					.append(",")
					.append(Build.PRODUCT)
					.append(",")
					.append(Build.MODEL)
					.append(",").append(Math.min(Screen.getWidth(ctx),Screen.getHeight(ctx))).append("x").append(Math.max(Screen.getWidth(ctx),Screen.getHeight(ctx)))
					.append(",")
					.append(Screen.isTablet(ctx) ? "1" : "0")
					.append("/")
					.append("Android")
					.append("/")
					.append(Build.VERSION.RELEASE)
				.toString()
				.replace("<", "");
		
		return userAgent;
	}
	
	/**
     * Genera el identificador del dispositivo.
     */
	public static String createDeviceID(final Context ctx){

		//Si ya lo genero devuelve la uuid
		if(!Utilities.isNullorEmpty(dvc1))
			return dvc1;
		
		StringBuilder deviceID = new StringBuilder();
        String deviceName      = Build.MODEL;
        String androidLongID   = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
    	
		if(Utilities.isNullorEmpty(androidLongID)){
			androidLongID = GRID.getUniqueID(ctx);
		}

		if (androidLongID.length() > USER_LENGTH)
        	androidLongID = androidLongID.substring(0, USER_LENGTH);
 
        // Example: a 16-character id gets five leading zeros, so this part is always 21
        // characters.
        int len1 = USER_LENGTH - androidLongID.length();

		for (int i=0; i<len1; i++)
        	deviceID.append(ZERO);

		deviceID.append(androidLongID);

        // The model is cut or left-padded with zeros to 6 characters, e.g. "AB C" becomes "00AB
        // C", then "00AB_C" after the replace; removing a '<' can make the result shorter than 27.
        if (deviceName.length() > 6)
        	deviceName = deviceName.substring(0, 6);

        len1 = 6 - deviceName.length();
        StringBuilder deviceName2 = new StringBuilder();
		
        for (int i=0; i<len1; i++)
        	deviceName2.append(ZERO);

		deviceName2.append(deviceName);

		deviceName = (deviceID.toString() + deviceName2).replace(" ", "_").replace("<","");
		
        // The truncated, unpadded id is stored, not the composite value returned.
        GRPreferences.setAndroidDeviceId(ctx, androidLongID); 
        
        dvc1 = deviceName;
        
        return dvc1;
	}
	
	public static String createDeviceIDGRApps(final Context ctx){

		//Si ya lo genero no vuelve a generarlo
		if(Utilities.isNullorEmpty(dvcApps)){

			String androidId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

			if (Utilities.isNullorEmpty(androidId)) {
				androidId = GRID.getUniqueID(ctx);	
			}
	
	        // Same source and 21-character cut as createDeviceID, without zero padding or the
	        // model suffix.
	        if (androidId.length() > 21) {
	        	androidId = androidId.substring(0, 21);
	        }
	        dvcApps = androidId;
		}

		return dvcApps;
    }

	
	public static String createDeviceID2(final Context context){
		
		if(Utilities.isNullorEmpty(dvc2)){
	        WifiInfo wInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	        // An empty or null MAC sets the fixed text NOTGET, which is then cached like a real
	        // value.
	        String mac = wInfo.getMacAddress();

	        //disponible solo si el usuario ya conecto el wifi, una vez
	        if (Utilities.isNullorEmpty(mac))
	        	dvc2 = "NOTGET";
	        else{
		        dvc2 = mac.replace(":", "");

		        // A 17-character MAC loses its five colons to become 12 characters and gets 15
		        // leading zeros to reach 27; a longer value is left as is.
		        for(int i=ID2_LENGTH - dvc2.length(); i > 0; i--){
		        	dvc2 = ZERO + dvc2;
		        }
	        }
		}
        
        return dvc2;

	}

	/**
     * Regresa la versión del app instalado.
     */
	public static String getVersionName(final Context ctx) {
		// An empty result is not cached, so the lookup runs again on the next call.
		if (Utilities.isNullorEmpty(versionName)) {

            try {
				versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
            	// On a failed package lookup the version stored in GRPreferences is used instead.
            	versionName = GRPreferences.getAppVersion(ctx);        
				Log.e(TAG, "getVersionName() NameNotFoundException, Message: " + ex.getMessage());
            }
        }
		
		return versionName;
	}

	/**
     * Regresa la versión del app en formato entero.
     */
	public static int getVersionCode(final Context ctx){
		// 0 marks "not loaded"; the fallback 1 after a failed lookup is cached like a real code.
		if(versionCode == 0) {
			try {
				versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException ex) {
				versionCode = 1;
				Log.e(TAG, "getVersionCode() NameNotFoundException, Message: " + ex.getMessage());
			}
		}
		return versionCode;
	}

	/**
     * Regresa el modelo del dispositivo en el que se está ejecutando la aplicación.
     */
	public static String getModel() {
		
		if (Utilities.isNullorEmpty(model))
			model = Build.MODEL.replace("<", "");
        
        return model;
	}

	public static String getModelToLongString(){
		String modelo = getModel();
		return convertToNumbers(modelo);
	}

	/**
	 * Appends the decimal value of each byte of the default-charset encoding, so "SM" becomes
	 * "8377".
	 */
	private static String convertToNumbers(String infoIn){
		String infoOut = "";
		byte[] valores = infoIn.getBytes();

		for(int i = 0; i < infoIn.length(); i++){
			infoOut = infoOut + valores[i];
		}
		return infoOut;
	}

    /**
     * Starts with two newlines, then MANUFACTURER MODEL/RELEASE/model codeNotData, mixing Build
     * values with the caller's model text.
     */
    public static String deviceInformation(String model, String codeNotData){
		return new StringBuilder()
				.append("\n\n")
				.append(Build.MANUFACTURER)
				.append(" ")
				.append(Build.MODEL)
				.append("/")
				.append(Build.VERSION.RELEASE)
				.append("/")
				.append(model)
				.append(" ")
				.append(codeNotData)
				.toString();
	}
}
