/*
 * Sends InfoStats3 hits. Each instance holds the data for one hit, getISUrl turns it into a query
 * string, and either execHttpGet or request sends it as a GET on a new thread while discarding the
 * response. The two sendInfoStat overloads that take a publish date go through execHttpGet, which
 * can target an alternate base URL. The overload that takes a match id goes through send and
 * request, which always use the configured base URL. mReferrer is static: overrideReferrer sets
 * it, the next URL built reports it, and building any URL resets it to "0".
 */
package com.tallevel.grdroid.infostats;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

public class InfoStats3 {
	private static final String TAG        = "InfoStats3";
	private static final String HEX_SPACE  = "%20";
	private static final String SPACE      = " ";
	/**
	 * Static and shared by all instances and threads, so an override applies to whichever hit
	 * builds its URL next, not to a particular one.
	 */
	private static       String mReferrer  = "0";
	private Context            mContext;
	private String             mIdModulo;
	private String             mIdFP;
	private String             mFechaPub;
	private String             mTipo; // Free content == true, 0  : 1
	private String             mBusqueda;
	private String             mIdPartido;
	private String             mParams;
	private String             mAlternateUrl;

	// No Context kept; extra query parameters and optional alternate URL
	private InfoStats3(String idModulo, String idFP,
					   String fechaPub, boolean isLibre,
					   String busqueda, String alrtUrl) {
		// busqueda is kept as raw extra query parameters in mParams, not as search text, and
		// mContext, mBusqueda and mIdPartido stay null. Instances from this constructor therefore
		// go through execHttpGet, which takes its own Context. isLibre true maps to "0" and false
		// to "1".
		mIdModulo = idModulo;
		mIdFP     = idFP;
		mFechaPub = fechaPub == null ? "" : fechaPub;
		mTipo     = isLibre ? "0" : "1";
		mParams   = busqueda;
		mAlternateUrl = alrtUrl;
	}

	/**
	 * A null publish date is stored as "", so grcfechapub goes out empty rather than as "null".
	 * textoBusqueda later becomes a grcd1 "busquedapalabras:" parameter.
	 */
	private InfoStats3(Context ctx, String idModulo, String idFP, String fechaPub, boolean isLibre, String textoBusqueda) {
		mContext  = ctx;
		mIdModulo = idModulo;
		mIdFP     = idFP;
		mFechaPub = fechaPub == null ? "" : fechaPub;
		mTipo     = isLibre ? "0" : "1";
		mBusqueda = textoBusqueda;
	}

	private InfoStats3(Context ctx       , String idModulo, String idFP,
					   boolean isLibre   , String idPartido) {
		// Delegating with a null date and null search text means the only grcd1 value this path
		// can add is the match id.
		this(ctx, idModulo, idFP        ,
			 null           , isLibre, null);
		mIdPartido = idPartido;
	}

	/**
	 * Logs InfoStats hit, asynchronous call
	 * @param ctx Context
	 * @param idModulo Module ID
	 * @param idFP Featured post ID
	 * @param fechaPub Publish date, null if none
	 * @param isLibre Free content flag
	 * @param urlAlternate Alternate URL for IS hit request
	 */
	public static void sendInfoStat(final Context ctx, final String idModulo,
									final String idFP, final String fechaPub,
									final boolean isLibre, final String textoBusqueda, String urlAlternate){
		new Thread() {
			public void run(){
				// The idFP check runs on the new thread, so rejected calls still start one. The
				// success log follows the request whether it worked or not, because execHttpGet
				// swallows errors.
				if (Utilities.isNullorEmpty(idFP)) {
					Log.e(TAG, "sendInfoStat() HitIS3 incorrecto!, " +
							   "idModulo:"+idModulo+",idFP:"+idFP+",fechaPub:"+fechaPub+",isLibre:"+isLibre);
					return;
				}
				// textoBusqueda goes to the constructor that treats it as raw parameters, so "a=1"
				// is appended as "&a=1" rather than as a search term.
				new InfoStats3(idModulo, idFP,
							   fechaPub, isLibre,
							   textoBusqueda, urlAlternate).execHttpGet(ctx);
				Log.i(TAG, "sendInfoStat() HitIS3, " + "idModulo:"+idModulo
						   +",idFP:"+idFP+",fechaPub:"+fechaPub+",isLibre:"+isLibre);
			}
		}.start();
	}

	/**
	 * Logs InfoStats hit, asynchronous call
	 * @param ctx Context
	 * @param idModulo Module ID
	 * @param idFP Featured post ID
	 * @param fechaPub Publish date, null if none
	 * @param isLibre Free content flag
	 */
	public static void sendInfoStat(final Context ctx , final String idModulo,
									final String idFP , final String fechaPub,
									final boolean isLibre, final String textoBusqueda){
		// A null alternate URL makes execHttpGet use the configured InfoStats3 base URL.
		sendInfoStat(ctx, idModulo, idFP, fechaPub, isLibre, textoBusqueda, null);
	}


	/**
	 * Logs InfoStats hit, asynchronous call
	 * @param ctx Context
	 * @param idModulo Module ID
	 * @param idFP Featured post ID
	 * @param isLibre Free content flag
	 */
	public static void sendInfoStat(Context ctx, String idModulo, String idFP,
									boolean isLibre, String idPartido){
		// This path uses request(), which sends the URL built by getISUrl on the configured base
		// URL with spaces escaped, like execHttpGet.
		InfoStats3 is3 = new InfoStats3(ctx, idModulo, idFP,
											isLibre, idPartido);
		// This path has no idFP check, unlike the overloads above.
		is3.send();
	}

	private void send() {
		new Thread() {
			public void run(){
				request();
			}
		}.start();
	}

	/**
	 * Never calls connect() itself; getInputStream opens the connection, and AssertionError,
	 * IOException and other exceptions are each logged as warnings.
	 */
	private void request(){
		ContentValues header = new ContentValues();
		if(!Utilities.isNullorEmpty(InfoGR.getUserAgent(mContext)))
			header.put("User-Agent", InfoGR.getUserAgent(mContext));

		URLConnection uc = null;
		try {
			// Depends on mContext, which only the Context-taking constructors set.
			uc = Net.getConnection(InfoStatsVariables.getUrlInfoStats3(mContext) + URLEncoder(getISUrl(mContext)), null, header );
			uc.getInputStream().close();
		} catch(AssertionError ae) {
			Log.w(TAG, "AE on stats hit " + ae.getMessage());
		} catch (IOException ioe) {
			Log.w(TAG, "IOE on stats hit " + ioe.getMessage());
		} catch (Exception ex) {
			Log.w(TAG, "Ex on stats hit " + ex.getMessage());
		} finally {
			Net.disconnect(uc);
		}
	}

	/**
	 * Builds "?grcidapp=<group>&grcversionapp=<version>&...&grid=<grid>", then adds any raw extra
	 * parameters, search and match-id grcd1 values, and finally "grcd5=estatuscx:<user type>".
	 */
	private String getISUrl(Context ctx){
		String plazaId = getPlazaId(ctx);

		StringBuilder sb = new StringBuilder();
		sb.append("?grcidapp=" + GRPreferences.getIdGrupo(ctx));
		sb.append("&grcversionapp=" + GRPreferences.getAppVersion(ctx));
		sb.append("&grcidmodulo=" + mIdModulo);
		sb.append("&grcidmoduloreferrer=" + mReferrer);
		sb.append("&grcidplazaconsulta=" + plazaId);
		sb.append("&grcidtcon=" + mTipo);//Free content == true, 0  : 1
		sb.append("&grcurl=null");
		sb.append("&grcidfp=" + mIdFP);
		sb.append("&grcfechapub=" + mFechaPub);
		sb.append("&grciddevicecategory=" + getDeviceCategory(ctx));
		sb.append("&grcdevicemodel=" + getDeviceModel());
		sb.append("&grcos=" + getOS());
		sb.append("&grcosversion=" + getOSVersion());
		sb.append("&grcbrowser=null");
		sb.append("&grcuser=" + getUsuario(ctx));
		sb.append("&grcid=null");
		sb.append("&grcipcliente=null");
		sb.append("&grid=" + getGrid(ctx));

		// mParams is appended verbatim, so it must already be written as key=value pairs joined by
		// '&'.
		if (!Utilities.isNullorEmpty(mParams))
			sb.append("&"+mParams);

		if (!Utilities.isNullorEmpty(mBusqueda)) {
			sb.append("&grcd1=busquedapalabras:");
			sb.append(mBusqueda);
		}

		if (!Utilities.isNullorEmpty(mIdPartido))
			sb.append("&grcd1=idpartido:" + mIdPartido);

		// The user type comes from CierreApp credentials, while getUsuario reads Cierre
		// credentials.
		int tipoCuenta = CierreApp.getCredentials(ctx).getUserType();
		sb.append("&grcd5=estatuscx:" + tipoCuenta);

		String url = sb.toString();

		// The referrer applies to a single hit
		overrideReferrer("0");
		return url;
	}

	private void execHttpGet(Context ctx) {
		URLConnection conn = null;
		try {
			// getISUrl resets the referrer, so a referrer is used up even when the request below
			// fails.
			String params = URLEncoder( getISUrl(ctx) );
			ContentValues header = new ContentValues();
			if(!Utilities.isNullorEmpty(InfoGR.getUserAgent(ctx)))
				header.put("User-Agent", InfoGR.getUserAgent(ctx));

			// A non-empty alternate URL replaces the configured base entirely; the same query
			// string is appended to either one.
			String baseUrl = "";
			if(Utilities.isNullorEmpty(mAlternateUrl))
				baseUrl = InfoStatsVariables.getUrlInfoStats3(ctx);
			else
				baseUrl = mAlternateUrl;

			Log.i(TAG, "Hitting IS3 url: " + baseUrl + params);
			conn = Net.getConnection(
								baseUrl + params, null, header	);
			conn.connect();
			conn.getInputStream().close();
		} catch (Exception ex) {
			Log.e(TAG, "ex Hitting IS3: " + ex.getMessage());
		} finally {
			Net.disconnect(conn);
		}
	}

	// Swaps plaza ids 1 and 2
	private String getPlazaId(Context ctx) {
		String plazaId   = GRPreferences.getPlazaId(ctx);

		// Any other value, for example "3", is returned unchanged.
		if(plazaId.equals("1"))
			plazaId = "2";
		else if(plazaId.equals("2"))
			plazaId = "1";

		return plazaId;
	}

	private String getDeviceCategory(Context ctx) {
		// "2" is reported for tablets and "3" for every other device.
		return Screen.isTablet(ctx) ? "2" : "3";
	}

	private String getDeviceModel() {
		return Build.MODEL.replaceAll("^[a-zA-Z0-9_]*$", "");
	}

	private String getOS() {
		// Devices whose brand contains "BlackBerry" report the OS as "BlackBerry 10", and all
		// others report "Android".
		return Build.BRAND.contains("BlackBerry") ? "BlackBerry 10" : "Android";
	}

	private String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Uses the same priority as the InfoStats constructor: credentials user, then account name
	 * when an app token exists, but it falls back to InfoGR.createDeviceID instead of the uid1
	 * preference.
	 */
	private String getUsuario(Context ctx) {
		String s = "";

		s = Cierre.getCredentials(ctx).getUsuarioInfostats();

		if(Utilities.isNullorEmpty(s)) {
			if(!Utilities.isNullorEmpty(Cierre.getTokenApp()) && !Utilities.isNullorEmpty(Cierre.getNombreCuenta()))
				s = Cierre.getNombreCuenta();
			else
				s = InfoGR.createDeviceID(ctx);
		}

		return s;
	}

	private String getGrid(Context ctx) {
		return GRID.getStoredGRID(ctx);
	}

	/**
	 * Same space-only escaping as InfoStats: "Mi nota" becomes "Mi%20nota" and nothing else is
	 * encoded.
	 */
	private String URLEncoder(String sPar) throws UnsupportedEncodingException{
		return sPar.replace(SPACE, HEX_SPACE);
	}

	public static void overrideReferrer(String idReferrer) {
		// A null or empty id keeps the current value, so it cannot clear the referrer; only
		// getISUrl resets it to "0".
		mReferrer = Utilities.isNullorEmpty(idReferrer) ? mReferrer : idReferrer;
	}
}
