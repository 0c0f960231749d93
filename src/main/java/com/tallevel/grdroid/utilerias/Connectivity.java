/*
 * Answers whether the device has a network connection, and of which kind, by two paths chosen by
 * SDK level. Above API 28 each check looks only at the transports of the active network; on older
 * versions it uses NetworkInfo connection state. A null ConnectivityManager makes every check
 * return false.
 */
package com.tallevel.grdroid.utilerias;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.tallevel.grdroid.log.Log;

public final class Connectivity {
	
	private Connectivity(){}

	/** Método que indica si se tiene una conexión disponible */
	public static boolean isOnline(Context ctx) {
	    ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

	    if(conMgr != null){
		    //Para API > 28
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
	
		    	// Only the presence of a cellular, Wi-Fi or Ethernet transport on the active
		    	// network counts; no internet capability is checked, and any other transport
		    	// yields false.
		    	NetworkCapabilities nc = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
	
	        	if(nc != null){
	        		if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
	        			return true;
	        		if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
		        			return true;
	        		if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
		        			return true;
	        	}
	        	
	        } 
		    //Para versiones anteriores
		    else {
		    		try {
				    	NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
					    
					    // Exceptions from the older API are logged and treated as offline.
					    if (netInfo != null && netInfo.isConnected())			    		
					    	return true;	
				    	
				    } catch (Exception e) {
		    			Log.e("Conectivity", e.getMessage());
		    		}
	    	}
	    }
	    
	    return false;
	}
	
	/** Método que indica si se tiene una conexión wifi disponible */
	public static boolean isConnectedWifi(Context ctx) {
		  
		boolean isWifi = false;

        ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr != null){
		    
		    //Para API > 28
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
		    	// A null capability object, as when there is no active network, leaves the result
		    	// false.
		    	NetworkCapabilities nc = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
		    	if(nc != null)
		    		isWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
		    } 
		    //Para versiones anteriores
		    else {
			    // Unlike the newer path, this asks for the Wi-Fi network itself rather than the
			    // active one, so it can report true while another network is active.
			    NetworkInfo netInf = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
			    if (netInf != null && netInf.isConnected())
			    	isWifi = true;
		    }	
		}
	    
		return isWifi;
	}

	/** Método que indica si se tiene una conexión mobile/red de datos disponible */
	public static boolean isConnectedMobile(Context ctx) {
		  
		boolean isMobile = false;

        ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr != null){
		    
		    //Para API > 28
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
		    	NetworkCapabilities nc = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
		    	if(nc != null)
		    		isMobile = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		    } 
		    //Para versiones anteriores
		    else {
			    // Same per-type lookup as the Wi-Fi check, for the mobile data network.
			    NetworkInfo netInf = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
			    if (netInf != null && netInf.isConnected())
			    	isMobile = true;
		    }	
		}
	    
		return isMobile;
	}
}
