/*
 * Sends one InfoStats hit per call by building a query string from the instance fields plus device
 * data and issuing a GET to the base URL from InfoStatsVariables. sendInfoStat gathers app-level
 * ids on a new thread, then creates an instance and runs execHttpGet on that same thread, so the
 * caller's thread does no network work. Failures are only logged and never reported back.
 */
package com.tallevel.grdroid.infostats;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

public class InfoStats {
	
	private static final String TAG  = "InfoStats";
	private static final String SPACE = " ";
	private static final String COMMA = ",";
	private static final String SEP = "/";
	private static final String HEX_SPACE = "%20";
	private static final String URL_IS  = "http://stats.example/hit20.tif";
	private String grcuser;
	private String grcidcom;
	private String grcidfte;
	private String grcidgrupo;	
	private String grcidelem;	
	private String grcidcat;
	private String grcidsubc;
	private String grcidtcon;
	private String grctit;
	private String uRLdata;// grcliga with ".htm" replaced by ".xml"
	
	
	/**
	 * The grcuser argument never survives. The InfoStats user from the stored credentials wins.
	 * Otherwise the account name is used when both the app token and the account name exist, and
	 * the uid1 preference is the last fallback. grcidfte and grcidtcon are fixed at "1" and "2",
	 * and every ".htm" in grcliga is swapped, so "a/nota.htm" becomes "a/nota.xml".
	 */
	private InfoStats(Context ctx, String grcuser, String grcidcom, String grcidgrupo, 
					String grcidelem, String grcidcat, String grcidsubc, String grcliga, String grctit){
		this.grcuser = grcuser;
		this.grcidcom = grcidcom;
		grcidfte = "1";
		this.grcidgrupo = grcidgrupo;
		this.grcidelem = grcidelem;
		this.grcidcat = grcidcat;
		this.grcidsubc = grcidsubc; // Subcategoria
		grcidtcon = "2";
		this.grctit = grctit;
		uRLdata = grcliga.replace(".htm", ".xml");
		String userNCX = Cierre.getCredentials(ctx).getUsuarioInfostats();
		if(Utilities.isNullorEmpty(userNCX)){
			String userPreferences = Cierre.getNombreCuenta();

			this.grcuser = Utilities.isNullorEmpty(Cierre.getTokenApp()) || Utilities.isNullorEmpty(userPreferences) ? GRPreferences.getUid1(ctx) : userPreferences;
		}else{
			this.grcuser = userNCX;
		}
	}		

	public static void sendInfoStat(final Context ctx, final String grctit,
									final String categoria, final String subcategoria, final String url){		
		new Thread(){
			public void run(){				
				// This device id is passed as grcuser but the constructor replaces it in every
				// branch.
				String uid1 = GRPreferences.getAndroidDeviceId(ctx);
				String grcidcom = InfoStatsVariables.getGrcIdCom(ctx);
				String grcidgrupo = GRPreferences.getIdGrupo(ctx);
				String grcidelem = InfoStatsVariables.getGrcIdElem(ctx);
				new InfoStats( ctx, uid1, grcidcom, grcidgrupo, 
							grcidelem, categoria, subcategoria, url, grctit ).execHttpGet(ctx);				
			}
		}.start();		
	}
	
	
	
	/**
	 * Escapes spaces only, so "Mi nota" becomes "Mi%20nota". Characters such as '&', '=' and
	 * non-ASCII letters pass through unchanged, so a value containing them changes the query's
	 * structure.
	 */
	private String URLEncoder(String sPar) throws UnsupportedEncodingException{
		return sPar.replace(SPACE, HEX_SPACE);
	}
	
	
	private void execHttpGet(Context ctx){
		URLConnection conn = null;
		try {
			String nombre = GRPreferences.getAppName(ctx);
			String version = GRPreferences.getAppVersion(ctx);
			String dispositivo = Build.DEVICE;
			String producto = Build.PRODUCT;
			String modelo = Build.MODEL;
			String aos = Build.VERSION.RELEASE; // Android version
			String grid = GRID.getStoredGRID(ctx);
			
			// Query string of the hit; grcDisp1..3 carry the device identifiers.
			String params = "?grcuser="+grcuser+
							"&grcsesion=null"+ 
							"&grcidcom="+grcidcom+
							"&grcfrom=null"+
							"&grcfecha="+"null"+
							"&grcidfte="+grcidfte+ 
							"&grcidgrupo="+grcidgrupo+ 
							"&grcidelem="+grcidelem+ 
							"&grcidcat="+grcidcat+ 
							"&grcidsubc="+grcidsubc+ 
							"&grcidtcon="+grcidtcon+
							"&grcliga="+uRLdata+ 
							"&grctit="+grctit+
							"&grcautornota="+"null"+
						    "&grcjver="+"null";							
			// Escaping runs once over the whole query, device ids included, after all parts are
			// concatenated.
			params = URLEncoder( params+
								"&grcDisp1="+GRPreferences.getUid1(ctx)+
								"&grcDisp2="+GRPreferences.getUid2(ctx)+
								"&grcDisp3="+grid );						
			String tabletsi = "0";
			if(Screen.isTablet(ctx))
				tabletsi = "1";			
			
			// Produces "/<version>/<device>,<product>,<model>,<resolution>,<0 or
			// 1>/Android/<release>", where the fifth field is "1" only on tablets; the app name is
			// prefixed when the header is built.
			String userAgent = "/"+
							   version+"/"+
							   dispositivo+","+
							   producto+","+
							   modelo+","+
							   Screen.getResolucion(ctx)+","+
							   tabletsi+
							   "/Android"+
							   "/"+ aos;

			
			// Spaces in the User-Agent become '+', while in the query they become %20.
			ContentValues header = Net.buildContentValues("User-Agent", nombre + userAgent.replace(SPACE, "+"));//+ stands for a space
			
			conn = Net.getConnection(
							  InfoStatsVariables.getUrlInfoStats(ctx)+params 
									, null, header );			
			conn.connect();
			// Opening and closing the input stream makes the request complete; the response body
			// is never read.
			conn.getInputStream().close();
			
		} catch (Exception ex) {
			com.tallevel.grdroid.log.Log.e(TAG, "execHttpGet(): "+ ex.getMessage());			
		} finally {			
			Net.disconnect(conn);
		}
		
	}
	
		
}
