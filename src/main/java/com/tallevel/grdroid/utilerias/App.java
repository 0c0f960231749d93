/*
 * Reads device, clock and install-tracking values through static helpers. CheckFirstInstall,
 * setLastTimeRun and resetLastTimeRun share one SharedPreferences file: a stored install time
 * marks that the app ran before, and the last-run time is what CheckFirstInstall reports. The date
 * helpers read a fresh Calendar in the default time zone, while getMilliSeconds2Date formats in a
 * fixed zone and locale. getPlatform caches its answer in a static field, so Build values are read
 * once per process.
 */
package com.tallevel.grdroid.utilerias;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tallevel.grdroid.log.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * La clase utilizada para obtener valores de parámetros o ajustes del dispositivo.
 */
public final class App {
	
    /**
     * Platform codes returned by getPlatform; 0 is not among them, which is how the cached field
     * tells that nothing has been computed yet.
     */
    public static final int OS_ANDROID = 1;
    public static final int OS_AMAZON = 2;
    public static final int OS_BLACKBERRY = 3;
	
	/** Etiqueta utilizada al publicar trazas */
	private static final String TAG = "App";
	
	/**
	 * Cached result of getPlatform, 0 until the first call.
	 */
	private static int platform;
	
	private App() {}
	

	
    /** Revisa si ya existe una instalación previa de la aplicación;
	 *  si es así regresa la fecha de la última ejecución, si no regresa 0. */
	public static long CheckFirstInstall(final Context ctx, boolean save) {
		
		long appInstalledOrUpdated = 0;
		
		try {
			SharedPreferences prefs = ctx.getSharedPreferences( "GR_InstallNoticias", 0);
			// The install time only decides whether an earlier install exists; the last-run time
			// is what gets returned, and it can be 0 after resetLastTimeRun even while an install
			// time is stored.
			Long ultimaFechaRevisada = prefs.getLong("grinstallation_time", 0);
			Long ultimaInstalacion = prefs.getLong("grlast_run_time", 0);
	
			// Ya hubo una instalación previa
			if (ultimaFechaRevisada > 0) {							
				appInstalledOrUpdated = ultimaInstalacion;
			} else {
				// With save false nothing is written, so later calls keep returning 0 until a call
				// with save true stores the install time.
				if (save) {
				//guarda la fecha de instalacion
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("grinstallation_username","androidusuario");
				editor.putLong("grinstallation_time", System.currentTimeMillis());
				editor.putLong("grlast_run_time", System.currentTimeMillis());
				// commit writes synchronously, so the values are stored before this method
				// returns.
				editor.commit();
				}
				// 0 here is the same value a reset last-run time yields, so callers cannot tell
				// the two cases apart from the result alone.
				appInstalledOrUpdated = 0;
				
			}
			
		} catch (Exception ex) {
			// Any failure, such as a null context, is logged and leaves the result at 0.
			Log.e(TAG, "CheckFirstInstall() NullPointerException: " + ex.getMessage());
		}

		return appInstalledOrUpdated;
	}

	/**
	 * Records the current time as the value CheckFirstInstall returns once an install time exists.
	 */
	public static void setLastTimeRun(Context context){
		SharedPreferences prefs = context.getSharedPreferences( "GR_InstallNoticias", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("grlast_run_time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Storing 0 makes CheckFirstInstall return 0 again without clearing the install time, so a
	 * later call with save true does not rewrite it.
	 */
	public static void resetLastTimeRun(Context context){
		SharedPreferences prefs = context.getSharedPreferences( "GR_InstallNoticias", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("grlast_run_time", 0);
		editor.commit();
	}
	
	/**
	 * Devuelve el día actual como una cadena, el valor deberá estar en el intervalo [1, 31]
	 */
	public static String getIndexDay() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.DATE));
    }
    
	/**
	 * Devuelve el mes actual como una cadena, el valor deberá estar en el intervalo [1, 12]
	 */
    public static String getIndexMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January yields 0 and the +1 maps it to 1.
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }
    
	/**
	 * Devuelve el año actual como una cadena
	 */
    public static String getIndexYear() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
    
    public static String getSpanishDay() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs 1 to 7 and each value has a case, so a lowercase Spanish weekday name
        // is returned.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String dayText = "";
        switch (day) {
            case Calendar.MONDAY:
                dayText = "lunes";
                break;
            case Calendar.TUESDAY:
                dayText = "martes";
                break;
            case Calendar.WEDNESDAY:
                dayText = "miércoles";
                break;
            case Calendar.THURSDAY:
                dayText = "jueves";
                break;
            case Calendar.FRIDAY:
                dayText = "viernes";
                break;
            case Calendar.SATURDAY:
                dayText = "sábado";
                break;
            case Calendar.SUNDAY:
                dayText = "domingo";
                break;
        }

        return dayText;
    }
    
    public static String getSpanishMonth() {
        String strMonth = "";
        String strYear;
        String strDay;
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        strDay = String.valueOf(day);
        strYear = String.valueOf(year);
        switch (month) {
            case Calendar.JANUARY:
                strMonth = " ENERO ";
                break;
            case Calendar.FEBRUARY:
                strMonth = " FEBRERO ";
                break;
            case Calendar.MARCH:
                strMonth = " MARZO ";
                break;
            case Calendar.APRIL:
                strMonth = " ABRIL ";
                break;
            case Calendar.MAY:
                strMonth = " MAYO ";
                break;
            case Calendar.JUNE:
                strMonth = " JUNIO ";
                break;
            case Calendar.JULY:
                strMonth = " JULIO ";
                break;
            case Calendar.AUGUST:
                strMonth = " AGOSTO ";
                break;
            case Calendar.SEPTEMBER:
                strMonth = " SEPTIEMBRE ";
                break;
            case Calendar.OCTOBER:
                strMonth = " OCTUBRE ";
                break;
            case Calendar.NOVEMBER:
                strMonth = " NOVIEMBRE ";
                break;
            case Calendar.DECEMBER:
                strMonth = " DICIEMBRE ";
                break;
        }

        // Each month name carries a space on both sides, so the result reads day, uppercase month
        // name and year separated by single spaces, with no leading zero on the day.
        return strDay + strMonth + strYear;
    }
    
	/**
	 * Devuelve la duración en un formato legible a partir de la variable {@code seconds}
	 * @return La duración en formato <i>hh:mm:ss</i>
	 */
    public static String durationInSecondsToString(int seconds) {

        // Example: 3725 seconds gives hr 1, rem 125, mn 2 and sec 5, formatted as "1:02:05"; hours
        // are not padded and may exceed 24.
        int hr = seconds / 3600;
        int rem = seconds % 3600;
        int mn = rem / 60;
        int sec = rem % 60;
        return String.format("%d:%02d:%02d", hr, mn, sec);
    }

	public static String getMilliSeconds2Date(long milliSeconds, String dateFormat){

		DateFormat formatter = null;

		// A null or empty pattern falls back to the FULL date style, which shows the date without
		// the time; otherwise the text is SimpleDateFormat syntax, and an invalid pattern throws
		// IllegalArgumentException.
		if(Utilities.isNullorEmpty(dateFormat)){
			formatter = DateFormat.getDateInstance(DateFormat.FULL, Utilities.LOCALE_MX);
		}else{
			formatter = new SimpleDateFormat(dateFormat, Utilities.LOCALE_MX);
		}
		// The zone is fixed, so the output does not depend on the device time zone.
		formatter.setTimeZone(TimeZone.getTimeZone("America/Mexico_City"));

		return formatter.format(new Date(milliSeconds));
	}
	
	
    /**
     * runFinalization is deprecated, hence the suppressed warning.
     */
    @SuppressWarnings("deprecation")
	public static void KillApp(){
    	// On devices whose brand contains the checked text the process is killed by its own pid;
    	// elsewhere pending finalizers run before the VM exits with status 0. Neither branch
    	// returns to the caller.
    	if(Build.BRAND.contains("BlackBerry"))
    		android.os.Process.killProcess(android.os.Process.myPid());
    	else {
    		System.runFinalization();
    		System.exit(0);
    	}
    }
	
	public static String getIP() {
		
		String ip = "";
		
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				// The loops do not stop at a match, so the result is the last non-loopback IPv4
				// address in enumeration order; IPv6 addresses are skipped.
				for (InetAddress addr : addrs) {
					
					if (!addr.isLoopbackAddress()) {
		
						if (addr instanceof Inet4Address){
                            
							ip = addr.getHostAddress().toUpperCase(Utilities.LOCALE_MX);
						}
					}
				}
			}
		} catch (Exception ex) {
				// An exception ends the search, and whatever address was found before it is
				// returned, or an empty string.
				Log.e(TAG, "getIP() Ex getting IP value " + ex.getMessage());
		}
		return ip;
	}

	public static String getMacAddress(final Context ctx) {

		String macAddress = null;

		// A null context skips the lookup, and a null address is turned into an empty string
		// below, so callers never get null.
		if (ctx != null)
			macAddress = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
						.getConnectionInfo()
						.getMacAddress();

		if(macAddress == null)
			macAddress = "";

		return macAddress;
		
	}

	public static long fechaStringToMilis (String fecha) {
		long fechaMilis = 0;
		// Parsed in the default locale and time zone; a ParseException is printed and 0 is
		// returned, and text after a matching prefix is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date dFecha = null;
		try {
			dFecha = formatter.parse(fecha);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dFecha != null) {
			fechaMilis = dFecha.getTime();
		}
		return fechaMilis;
	}

	public static int getPlatform(){
	    
		// A nonzero cached value is returned at once; the brand test runs before the model test,
		// so a device matching both gets the brand's code.
		if (platform != 0) {
            return platform;
        }

		/*Si es Blackberry*/
		if (Build.BRAND.toLowerCase().contains("blackberry")) {
            platform = App.OS_BLACKBERRY;
		}
		/*Si es Amazon*/
		else if (Build.MODEL.toLowerCase().contains("kindle")) {
			platform = App.OS_AMAZON;
		}
		else {
			// A device matching neither text is reported as plain Android.
			platform = App.OS_ANDROID;
		}
		
	    return platform;
	}
}
