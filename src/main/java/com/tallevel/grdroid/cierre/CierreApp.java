package com.tallevel.grdroid.cierre;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.paywall.AppExpMgr;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.gps.GPS;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.interfaces.VerificarAccesoListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.parsers.BasicContentHandler;
import com.tallevel.grdroid.utilerias.Connectivity;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase es el puente que comunica a las aplicaciones con la libreria de GrCierre.<br/>
 * Para que con el simple uso de ella se puedan resolver muchas operaciones usadas en el modulo
 * de Cierre.<br/>
 */

public final class CierreApp {

	private static final String TAG = "CierreApp";
	private static final String EMPTY = "";
	private static final String TRUE = "1";

	private static String esquema = "false-false-false-false-false-false-false-false";
	private static String urlEstatus;
	private static String statusNavegacion = EMPTY;
	private static String userAgent;
	private static String storedGRID;
	private static CierreDialog dialogCierre;
	private static WebviewCierreDialog sWebviewCierreDialog;
	private static ValidaAcceso sCredentials;

	private static VerificarAccesoListener verificaAccesoListener;

	/**
	 * Esta variable es usada para indicar si la app se encuentra abierta</br>
	 */
	public static final int APP_OPEN = 0;

	/**
	 * Esta variable es usada para indicar si la app se encuentra cerrada</br>
	 */
	public static final int APP_CLOSED = 2;

	/**
	 * Esta variable es usada para indicar de que un proceso de validaci\u00f3n termin\u00f3 correctamente</br>
	 */
	public static final int RESULT_OK = 1;

	/**
	 * Esta variable es usada para indicar de que un proceso de validaci\u00f3n, detect\u00f3
	 * problemas o error</br>
	 */
	public static final int RESULT_ERROR = 0;

	/**
	 * Esta variable es usada para indicar de que un proceso de validaci\u00f3n, detect\u00f3 que no
	 * tiene una subscripci\u00f3n</br>
	 */
	public static final int RESULT_NO_SUSCRIPTOR = 2;

	/**
	 * Esta variable es usada para indicar de que un proceso de validaci\u00f3n, detect\u00f3 que
	 * tiene una subscripci\u00f3n</br>
	 */
	public static final int RESULT_SUSCRIPTOR = 3;

	/**
	 * Esta variable es usada para indicar de que un proceso de validaci\u00f3n, detect\u00f3 que
	 * tiene una prueba Trial para la App</br>
	 */
	public static final int RESULT_TRIAL = 5;

	/**
	 * Esta variable es usada para indicar el estatus del Login satisfactorio</br>
	 */
	public static final int STATUS_LOGIN_SUCCESS = 1;

	/**
	 * Esta variable es usada para indicar el estatus del usuario o contraseña incorrectas</br>
	 */
	public static final int STATUS_ERR_USR_PSW_INVALID = 0;

	/**
	 * Esta variable es usada para indicar el estatus del Cierre por haber caducado el
	 * modo trial</br>
	 */
	public static final int STATUS_ERR_TRIAL_EXPIRED = 3;

	/**
	 * Esta variable es usada para indicar el estatus si ya alcazo el maximo de dispositivos</br>
	 */
	public static final int STATUS_ERR_MAX_DEVICES = 2;

	/**
	 * Esta variable es usada para indicar el estatus si la versi\u00f3n de la app Trial no es la
	 * autorizada</br>
	 */
	public static final int STATUS_ERR_TRIAL_UNAUTHORIZED = 5;

	/**
	 * Esta variable es usada para indicar el estatus si a la suscripci\u00f3n esta Suspendia</br>
	 */
	public static final int STATUS_ERR_SUB_SUSPENDED = 6;

	/**
	 * Esta variable es usada para indicar el estatus del cierre de sesi&oacute;n satisfactorio</br>
	 */
	public static final int STATUS_LOGOUT_SUCCESS = 7;

	/**
	 * Esta variable es usada para indicar el estatus del cierre de sesi&oacute;n incorrecto</br>
	 */
	public static final int STATUS_LOGOUT_ERROR = 8;

	/**
	 * Esta variable es usada para indicar el estatus cuando se requiere Friendly Name</br>
	 */
	public static final int STATUS_ERR_FRIENDLY_NAME_REQ = 9;

	/**
	 * Esta variable es usada para indicar el estatus cuando se requiere volver a firmarse</br>
	 */
	public static final int STATUS_ERR_INVALID_SESSION = 10;

	/**
	 * Esta variable es usada para indicar el estatus cuando se llenan los intentos para Iniciar Sesi\u00f3n</br>
	 */
	public static final int STATUS_ERR_INVALID_USR_PSW_RETRY = 11;

	/**
	 * Esta variable es usada para indicar el estatus cuando se alcanz\u00f3 el m\u00e1ximo de pruebas gratis del dispositivo</br>
	 */
	public static final int STATUS_ERR_MAX_TRIAL = 12;

	/**
	 * Esta variable es usada para indicar el estatus cuando se alcanz\u00f3 el m\u00e1ximo de pruebas gratis del dispositivo</br>
	 */
	public static final int STATUS_ERR_MAX_TRIAL_2 = 13;

	/**
	 * Esta variable es usada para indicar el estatus cuando se hubo errore al ligar la cuenta de facebook</br>
	 */
	public static final int STATUS_FB_LINKING_ERROR = 14;

	/**
	 * Esta variable es usada para indicar el estatus cuando se hubo error al registrarse con facebook</br>
	 */
	public static final int STATUS_FB_REGISTRATION_ERROR = 15;

	/**
	 * Esta variable es usada para indicar el estatus cuando no se otorgaron todos los permisos a facebook</br>
	 */
	public static final int STATUS_FB_PERMISSION_ERROR = 16;

	/**
	 * Esta variable es usada para indicar el estatus cuando se registr\u00f3 correctamente la cuenta de facebook</br>
	 */
	public static final int STATUS_FB_LINKING_SUCCESS = 17;

	/**
	 * Esta variable es usada para indicar el estatus cuando el usuario ya tiene registrada su cuenta de facebook</br>
	 */
	public static final int STATUS_FB_USR_ALREADY_LINKED = 18;

	/**
	 * Esta variable es usada para indicar el estatus cuando el slot de facebook ya fue ocupado</br>
	 */
	public static final int STATUS_FB_SLOT_UNAVAILABLE = 19;

	/**
	 * Esta variable es usada para indicar el estatus cuando el datos para el registro son invalidos</br>
	 */
	public static final int STATUS_ERR_INVALID_DATA = 25;

	/**
	 * Members (USER_TYPE_MEMBER) are exempt from credential clearing in the validation methods.
	 */
	public static final int USER_TYPE_ANONYMUS = 0;
	public static final int USER_TYPE_SUBSCRIBER = 1;
	public static final int USER_TYPE_MEMBER = 3;
	
	private static boolean conexionActiva;

	private static SimpleDateFormat formatter;
	protected static String valorVerificador = EMPTY;

	static {
		// "kk" is the 1–24 hour field, so midnight formats as 24. The same string is sent as
		// "horaAcceso" and hashed to check the response.
		formatter = new SimpleDateFormat("kk:mm:ss SSS ddMMyyyy", Utilities.LOCALE_MX);
	}

	private CierreApp() {
	}

    public static String getEsquema() {
        return esquema;
    }

	public static void setEsquema(String esquema) {
		CierreApp.esquema = esquema;
	}

    /**
     * M&eacute;todo que se usa para cerrar los dialogos de alerta que muestra esta libreria<br/>
     */
    public static void closeAlertDialog() {
        // Nulled after dismissal so the null checks elsewhere allow a new dialog.
        if (dialogCierre != null) {
            dialogCierre.dismiss();
            dialogCierre = null;
        }
    }

	/**
	 * Construye el user agent, usado para todas las peticiones de red<br/>
	 */
	public static String getUserAgent(Context context)
	{
		// Built once and cached in a static field for the process, for example
		// "Android/<idGrupo>/<version>". Later changes to the stored version are not reflected.
		if(Utilities.isNullorEmpty(userAgent))
		{
			userAgent = "Android/" + GRPreferences.getIdGrupo(context) + "/" + GRPreferences.getAppVersion(context);
		}
		return userAgent;
	}

	/**
	 * Obtiene la informacion de la subscripcion almacenada, si es que existe..<br/>
	 */
	public static boolean existeSubscripcion(Context context) {
		Cierre.recuperarDatosSuscripcion(context);
		// Reloads the stored subscription first. Any one of open state, a stored token, trial, or
		// navigation status "1" counts.
		return (Cierre.getEstadoApp() == CierreApp.APP_OPEN) || (!Utilities.isNullorEmpty(Cierre.getTokenApp())) || Cierre.isTrial() || TRUE.equalsIgnoreCase(statusNavegacion);
	}

	public static boolean bloquearCompra(Context context, String pathAcceso, String ticketId) {
		ContentValues results = new ContentValues();
		String grid;

		if(!Utilities.isNullorEmpty(storedGRID)) {
			grid = storedGRID;
		}
		else
		{
			grid = GRID.getStoredGRID(context);
		}

		ContentValues cvParams = Net.buildContentValues(
				"ticketId", ticketId,
				"grid", grid
		);

		Net.downloadSyncXML(pathAcceso, Xml.Encoding.UTF_8, new BasicContentHandler(results), cvParams, null);

		// Blocks only when the response has a "boolean" entry that reads as true. An empty or
		// failed download yields false.
		if (results.size() > 0) {
			Boolean bPayWall = results.getAsBoolean("boolean");
			if (bPayWall != null && bPayWall)
				return true;
		}

		return false;
	}
	/********************************************PROCESO DE VALIDACION DE LA CONEXION********************************************/
	/**
	 * Proceso el cual, interactua con el webservice de acceso (WsAcceso) y al resultado que obtiene de la conexi\u00f3n usa
	 * VerificarXMLAcceso para validar el resultado.
	 * @param context (Context) - contexto.
	 */
	private static boolean conexionValidaAcceso(Context context){
		ContentValues cvn = null;
		ValidaAcceso validaAcceso;
		String gpsCoordenadas = "";
		String longitud = Cierre.getGpsLongitud();
		String latitud = Cierre.getGpsLatitud();

		// Coordinates are sent only when both are present, as encoded latitude, "_", then encoded
		// longitude.
		if(!Utilities.isNullorEmpty(longitud) && !Utilities.isNullorEmpty(latitud)){
			longitud = GPS.EncriptALfaNum(latitud) + "_" + GPS.EncriptALfaNum(longitud);
			gpsCoordenadas =longitud;
		}

		valorVerificador = CierreApp.obtenerValorVerificador();
		// Caches the GRID that bloquearCompra prefers over reading it again.
		storedGRID = GRID.getStoredGRID(context);
		// The key names are what goes on the wire, so renaming one, even "fiendlyName", changes
		// the request.
		cvn = Net.buildContentValues("cuenta", "", "password", "", "VersionAPP", GRPreferences.getAppVersion(context), "TokenAPP", Cierre.getTokenApp(), "IdAPP", GRPreferences.getIdGrupo(context),
				"IdDispositivo", InfoGR.createDeviceID(context), "IdDispositivo2",InfoGR.createDeviceID2(context), "fiendlyName",
				InfoGR.getModel(), "horaAcceso", valorVerificador, "grid", storedGRID, "eli", gpsCoordenadas);

		if(!Utilities.isNullorEmpty(Cierre.getUrlAccesoInapp())){
			cvn.put("ticket", Cierre.getIdTicket());
		}

		// Runs after the in-app check and puts the same "ticket" key again, adding tokenRS.
		if(!Utilities.isNullorEmpty(Cierre.getUrlAccesoSwg())){
			cvn.put("ticket", Cierre.getIdTicket());
			cvn.put("tokenRS", Cierre.getIdGoogle());
		}

		Log.d(TAG, "conexionValidaAcceso(): " + Cierre.getUrlWSAcceso() + " :: " + cvn.toString());
		validaAcceso = new ValidaAcceso();
		Net.downloadSyncXML(Cierre.getUrlWSAcceso(), Xml.Encoding.UTF_8, new ValidaAccesoContentHandler(validaAcceso), cvn, getUserAgent(context));
		return verificarXMLAcceso(context, validaAcceso);
	}

	/**
	 * Proceso el cual, interactua con el webservice de conexion alterna (XmlEscape) y obtiene el
	 * resultado de la respuesta para su uso dentro de la app.
	 *
	 * @param context (Context) - contexto.
	 */
	private static boolean conexionXmlEscape(Context context){
		ContentValues cvn = null;
		ValidaAcceso ev;

		valorVerificador = CierreApp.obtenerValorVerificador();
		cvn = Net.buildContentValues("horaAcceso", valorVerificador, "IdDispositivo", InfoGR.createDeviceID(context), "IdDispositivo2", InfoGR.createDeviceID2(context));
		ev = new ValidaAcceso();
		Net.downloadSyncXML(Cierre.getPathXMLEscape(), Xml.Encoding.UTF_8, new EscapeContentHandler(ev), cvn, getUserAgent(context));

		if (!Utilities.isNullorEmpty(ev.getAppEstatus())) {
			statusNavegacion = ev.getStatus();
			// The app opens only when the escape status is "1" and the encrypted value matches.
			// Trial is always cleared on this path.
			Cierre.setEstadoApp(TRUE.equals(statusNavegacion) && verificarValorEncriptado(ev.getValorEncriptado()) ? CierreApp.APP_OPEN : CierreApp.APP_CLOSED );
			Cierre.setTrial(false);
		}
		// Reports a connection whenever an encrypted value came back, whether or not it matched.
		return !Utilities.isNullorEmpty(ev.getValorEncriptado());
	}

	/**
	 * Sirve para obtener la hora actual con el formato kk:mm:ss SSS ddMMyyyy
	 * @return  valorverificador (String) - Hora actual con formato.
	 */
	public static String obtenerValorVerificador(){
		return formatter.format(new Date());
	}

	/**
	 * Descarga y guarda el esquema actual desde un WebService, siempre y cuando la informacion
	 * descargada cumpla las condiciones de validacion (ModuloX) COMO MODULO X SE CONSIDERA CUALQUIER
	 * MODULO DE DESCARGA DE LA APP, AL QUE SE DESEE APLICAR CORTE (Clasificados, Suplementos,
	 * Publicaciones, etc).<br/>
	 * @param context (Context) - Contexto.
	 * @param modulo (String) -  Modulo a aplicar el esquema para validar.
	 * @return esquema(String) - esquema actual
	 */
	public static String downloadXMLEsquema(Context context, String modulo){
		StringBuilder sb = new StringBuilder();
		Net.downloadSyncXML(Cierre.getPathEsquema(), Xml.Encoding.UTF_8, new EsquemaContentHandler(sb, modulo));
		String esquemaDescargado = sb.toString();
		// The schema is replaced and persisted only when the download passes the check digit.
		// Otherwise the previous in-memory esquema is returned unchanged.
		if (!Utilities.isNullorEmpty(esquemaDescargado) && checkVerifMod10(esquemaDescargado)) {
			// Drops the check digit and splits the rest into two-character groups joined by "-".
			// For example, "12344" becomes "1234", then "12-34". An odd-length payload leaves a
			// one-character last group.
			esquemaDescargado = esquemaDescargado.substring(0, esquemaDescargado.length() - 1);
			List<String> lista = getParts(esquemaDescargado, 2);
			String nuevoEsquema = "";
			// The empty loop body does the joining in the update clause, leaving a trailing "-"
			// that the next step strips.
			for (Iterator iterator = lista.iterator(); iterator.hasNext(); nuevoEsquema = nuevoEsquema + (String) iterator.next() + "-");
			if (nuevoEsquema.endsWith("-")) {
				esquema = nuevoEsquema.substring(0, nuevoEsquema.length() - 1);
				Cierre.guardarEsquema(context, esquema);
			}
		}
		return esquema;
	}

	/**
	 * Obtiene el estatus de la navegacion que se recibio de la conexi\u00f3n.<br/>
	 * Valores posibles en el mensaje:<br/>	0") Cuenta/Password invalida (no navega)<br/>
	 *	1") Navega<br/>
	 *	2") M&aacute;ximos Dispositivos (no navega)<br/>
	 *	3") Caducada la App Trial (no navega)<br/>
	 *	4") App invalida a la comprada. (no navega)<br/>
	 *	5") Versi&oacute;n de app Trial no es la autorizada (no navega)<br/>
	 *	6) Suscripci&oacute;n suspendida<br/>
	 * @return statusNavegacion (String) - El estatus de navegaci&oacute;n
	 */
	public static String getStatusNavegacion() {
		return statusNavegacion;
	}

	/**
	 * Este metodo es usado para guardar el estatus de la navegaci&oacute;n de la App<br/>
	 */
	public static void guardarEstatus(Context context, int[] validacion, String idUniversal, String cuenta, String suscriptor, String titularCuenta){

		Cierre.setNombreCuenta(cuenta);
		Cierre.setTokenApp(idUniversal);
		Cierre.setIdSuscriptor(suscriptor);
		Cierre.setTitularNombre(titularCuenta);

		// Only ever sets trial, never clears it. validacion must hold at least one element.
		if(validacion[0] == RESULT_OK && Utilities.isNullorEmpty(idUniversal)){
			Cierre.setTrial(true);
		}
		Cierre.saveSubscripcion(context);
	}
	/********************************************FIN PROCESO DE VALIDACION DE LA CONEXION********************************************/
	/********************************************PROCESO DE VALIDACION DEL ACCESO********************************************/
	public static boolean isConexionActiva(){
		return conexionActiva;
	}

	@Deprecated
	public static String obtenerParametrosWebView(Context context, boolean isSubscriptor)
	{
		String params;
		comprobarPaths(context.getApplicationContext());
		getAndroidDeviceID(context.getApplicationContext());

		String idDisp = GRPreferences.getAndroidDeviceId(context);
		String idDisp2 = InfoGR.createDeviceID2(context);
		storedGRID = GRID.getStoredGRID(context);
		String version = String.valueOf(GRPreferences.getAppVersion(context));
		String fname = Build.MODEL;
		String idApp = String.valueOf(GRPreferences.getIdGrupo(context));
		int height = Screen.getHeight(context);
		int width = Screen.getWidth(context);
		int alto = Math.max(height, width);
		int ancho = Math.min(height, width);
		params = "?idDisp=" + idDisp + "&idDisp2=" + idDisp2 +"&grid=" + storedGRID +"&idApp=" + idApp +
				"&version=" + version + "&fname=" + fname + "&width=" + ancho + "&height=" + alto + "&Plataforma=" + getPlatform();

		if(isSubscriptor)
		{
			params += "&token=" + Cierre.getTokenApp();
		}
		return params;
	}

    public static String getWebViewParams(Context context, boolean isSubscriptor)
    {
        String params;
        comprobarPaths(context.getApplicationContext());
        // Writes the device id preference that is read on the next line, so the call must stay
        // before it.
        getAndroidDeviceID(context.getApplicationContext());

        String idDisp = GRPreferences.getAndroidDeviceId(context);
        String idDisp2 = InfoGR.createDeviceID2(context);
        storedGRID = GRID.getStoredGRID(context);
        String version = String.valueOf(GRPreferences.getAppVersion(context));
        String fname = Build.MODEL;
        String idApp = String.valueOf(GRPreferences.getIdGrupo(context));
        int height = Screen.getHeight(context);
        int width = Screen.getWidth(context);
        // The larger screen side is always sent as height and the smaller as width, so a 1920×1080
        // landscape screen reports width=1080&height=1920 in either orientation.
        int alto = Math.max(height, width);
        int ancho = Math.min(height, width);
        params = "?idDisp=" + idDisp + "&idDisp2=" + idDisp2 +"&grid=" + storedGRID +"&idApp=" + idApp +
                "&version=" + version + "&fname=" + fname + "&width=" + ancho + "&height=" + alto + "&Plataforma=" + getPlatform()
		+ "&fpcuenta=" + Utilities.getReffpUser(context);

        if(isSubscriptor)
        {
			// The token comes from the RAM credentials when they are loaded, and from Cierre
			// otherwise.
			if(sCredentials != null)
			{
				params += "&token=" + sCredentials.getTokenApp();
			}
			else
			{
				params += "&token=" + Cierre.getTokenApp();
			}
        }
        return params;
    }

	/**
	 * M&eacute;todo enlace para que las App&#x27;s puedan mostrar el Webivew que muestra las
	 * opciones al Usuario para suscribirse.<br/>
	 * @param activity (android.app.Activity) - Contexto actual.
	 * @param closeParent(boolean)
	 * @param cerrarApp(boolean)
	 */
	public static void mostrarWebViewCierre(final Activity activity, final boolean closeParent,
											final boolean cerrarApp) {
		if(dialogCierre != null) { return; }

		 // Compares the app state with the literal 1. In that state without a token, the dialog
		 // opens only when the pre-close interval has elapsed.
		 if (Cierre.getEstadoApp() == 1 && Utilities.isNullorEmpty(Cierre.getTokenApp())) {
			if (!CierreApp.showPrecierreAlert(activity)){ return; }
		}

		// Posted to the main looper so callers may run on a background thread; nothing is shown
		// when a subscription already exists.
		if (!CierreApp.existeSubscripcion(activity)) {
			comprobarPaths(activity);
			(new Handler(Looper.getMainLooper())).post(new Runnable() {

				public void run() {
					CierreApp.webViewCierre(activity, closeParent, Cierre.getPathAccesoOpciones(), false, cerrarApp);
				}
			});
		}
	}

	@Deprecated
	public static void mostrarWebViewOpcionesTrial(final Activity activity, final boolean cacheEnabled) {
		if (dialogCierre == null) {
			comprobarPaths(activity.getApplicationContext());
			webViewCierre(activity, cacheEnabled, Cierre.getPathAccesoOpciones(), false);
		}
	}

	/**
	 * Show the app close dialog for the given url, adding the app params
	 */
	public static WebviewCierreDialog showCierreDialog(final Activity activity, final String url,
													   final boolean cacheEnabled, final boolean params,
													   final boolean cerrarApp)
	{
		comprobarPaths(activity.getApplicationContext());
		return createCierreDialog(activity, url, cacheEnabled, params, cerrarApp);

	}

	@Deprecated
	public static void mostrarWebViewSuscriptor(Activity activity, boolean cacheEnabled) {
		Log.d(TAG, "mostrarWebViewSuscriptor()");
		if (dialogCierre == null) {
			comprobarPaths(activity.getApplicationContext());
			webViewCierre(activity, cacheEnabled, Cierre.getPathServiciosSubscriptor(), true);
		}
	}

	/**
	 * Metodo el cual muestra el WebView conectado al URL de estatus definido por los administradores.
	 */
	public static void mostrarWebViewUrlEstatus(final Activity activity){
		Log.i(TAG, "mostrarWebViewUrlEstatus() dialogCierre: " + dialogCierre);
		Log.i(TAG, "urlEstatus " + urlEstatus);
		if (!Utilities.isNullorEmpty(urlEstatus) && activity != null && dialogCierre == null) {
			// The URL is copied before posting because mostrarAlertas clears urlEstatus right
			// after this call returns, before the posted Runnable runs.
			final String url = urlEstatus;
			(new Handler(Looper.getMainLooper())).post(new Runnable() {

				public void run() {
					dialogCierre = new CierreDialog(activity, url, false);
					android.view.WindowManager.LayoutParams localLayoutParams1 = dialogCierre.getWindow().getAttributes();
					localLayoutParams1.dimAmount = 0.5F;
					dialogCierre.getWindow().setAttributes(localLayoutParams1);
					dialogCierre.show();
				}
			});
		}
	}
	/**
	 * Metodo fachada que, si hay un URL de estatus pendiente, muestra la alerta correspondiente
	 * (y la notificacion de dias restantes en caso de Trial).<br/>
	 * @param activity (Activity) - Actividad actual.
	 */
	private static void mostrarAlertas(Activity activity){
		try {
			Cierre.recuperarDatosSuscripcion(activity);
			Cierre.recuperarTiempos(activity);
			if(!Utilities.isNullorEmpty(urlEstatus)){
				// For a trial with the alert flag, the notification and dialog appear at most once
				// per getTiempoAlertaTrial interval. Otherwise the status dialog is shown on every
				// validation that left a URL.
				if(Cierre.isTrial() && Cierre.isAlertaTrial()){
					if( (System.currentTimeMillis() - Cierre.getAlertaTrialMostrada()) > Cierre.getTiempoAlertaTrial()){
						notificacionTrial(activity.getApplicationContext());
						mostrarWebViewUrlEstatus(activity);
						Cierre.setAlertaTrialMostrada(System.currentTimeMillis());
					}
				}else{
					mostrarWebViewUrlEstatus(activity);
				}
				Cierre.saveTiempos(activity);
				// Cleared so the same status URL is shown only once per validation.
				urlEstatus = "";
			}
		} catch (Exception e) {
			Log.e(TAG, "mostrarAlertas: " +e.getMessage());
			if(!Utilities.isNullorEmpty(urlEstatus)){
				closeAlertDialog();
			}
			if(dialogCierre != null){
				dialogCierre.dismiss();
			}
		}
	}

	/**
	 * Traduce el estatus de navegacion recibido a un mensaje descriptivo.
	 */
	private static String obtenerMensaje(String status){
		// An unparsable status parses as 0 and gets the invalid-account message; unknown codes get
		// the generic error.
		int estatus = Utilities.coarseInt(status, 0);
		String mensaje;

		switch (estatus) {
			case CierreApp.STATUS_ERR_USR_PSW_INVALID:
				mensaje = "Cuenta/Password invalida (no navega)";
				break;
			case CierreApp.STATUS_LOGIN_SUCCESS:
				mensaje = "Navega";
				break;
			case CierreApp.STATUS_ERR_MAX_DEVICES:
				mensaje = "M\u00e1ximos Dispositivos (no navega)";
				break;
			case CierreApp.STATUS_ERR_TRIAL_EXPIRED:
				mensaje = "Caducada la App Trial (no navega)";
				break;
			case 4:
				mensaje = "App invalida a la comprada. (no navega)";
				break;
			case CierreApp.STATUS_ERR_TRIAL_UNAUTHORIZED:
				mensaje = "versi\u00f3n de app Trial no es la autorizada (no navega)";
				break;
			case CierreApp.STATUS_ERR_SUB_SUSPENDED:
				mensaje = "Suscripci\u00f3n suspendida";
				break;
			case CierreApp.STATUS_LOGOUT_SUCCESS:
				mensaje = "Deslogueo Correcto";
				break;
			case CierreApp.STATUS_LOGOUT_ERROR:
				mensaje = "Deslogueo Incorrecto";
				break;
			case CierreApp.STATUS_ERR_FRIENDLY_NAME_REQ:
				mensaje = "Requiere Friendly Name";
				break;
			case CierreApp.STATUS_ERR_INVALID_SESSION:
				mensaje = "Sesi\u00f3n inv\u00e1lida, favor de firmarse de nuevo";
				break;
			case CierreApp.STATUS_ERR_INVALID_USR_PSW_RETRY:
				mensaje = "Cuenta Password invalidos intentarlo mas tarde";
				break;
			case CierreApp.STATUS_ERR_MAX_TRIAL:
			case CierreApp.STATUS_ERR_MAX_TRIAL_2:
				mensaje = "Se han alcanzado el m\u00e1ximo de pruebas gratis para este dispositivo";
				break;
			case CierreApp.STATUS_FB_LINKING_ERROR:
				mensaje = "No se pudo ligar tu cuenta de Facebook con tu cuenta de GR!";
				break;
			case CierreApp.STATUS_FB_REGISTRATION_ERROR:
				mensaje = "No se pudo registrar tu prueba de 7 d\u00edas de Facebook!";
				break;
			case CierreApp.STATUS_FB_PERMISSION_ERROR:
				mensaje = "No se otorgo el permisos de email en Facebook, favor de volver a registrarse";
				break;
			case CierreApp.STATUS_FB_LINKING_SUCCESS:
				mensaje = "Se lig\u00f3 correctamente tu cuenta de facebook con la de Grupo Reforma";
				break;
			case CierreApp.STATUS_FB_USR_ALREADY_LINKED:
				mensaje = "Tu cuenta de facebook ya est\u00e1 asociada con otra suscripci\u00f3n";
				break;
			case CierreApp.STATUS_FB_SLOT_UNAVAILABLE:
				mensaje = "El slot que estas tratando de vincular fue ocupado por otra cuenta de facebook";
				break;
			case 20:
				mensaje = "Ya est\u00e1n ocupados todos los espacios, ve a tu perfil a administrarlos";
				break;
			case 21:
				mensaje = "El slot ya fue asignado a alguien mas o se ha cancelado la invitaci\u00f3n";
				break;
			case 22:
				mensaje = "El slot no est\u00e1 vinculado a ninguna cuenta de facebook";
				break;
			case 23:
				mensaje = "No se encontr\u00f3 el usuario para asociar la cuenta";
				break;
			case 24:
				mensaje = "En la cuenta de Google que utilizaste, no se encontr\u00f3 una suscripci\u00f3n a plaza";
				break;
			case 25:
				mensaje = "Tus datos no son v\u00e1lidos, favor de intentar de nuevo.";
				break;
			default:
				mensaje = "Ocurrio un Error al tratar de realizar la conexion.";
		}
		return mensaje;
	}

	/**Proceso para Validar el acceso en un hilo en segundo Plano
	 *
	 * @param act (Activity) - Clase de la actividad donde se inicia el proceso.
	 */
	public static void threadVerificar(final Activity act, final boolean mostrarMensajeSubscription){
		// isConexionActiva reports true from this call until the background run reaches its last
		// line.
		conexionActiva = true;
		Cierre.recuperarDatosAcceso(act);
		Cierre.recuperarDatosSuscripcion(act);
		new Thread(){

			@Override
			public void run() {
				boolean conectado = false;
				conectado = validarAcceso(act.getApplicationContext());

				if(conectado){
					// Stored subscription data is dropped only when the server answered and
					// navigation is not "1". A failed connection leaves it as it was.
					if(!TRUE.equals(getStatusNavegacion())){
						Cierre.deleteSubscripcion(act);
					}

					if(mostrarMensajeSubscription){
						// Runs on the background thread. The dialog itself is posted to the main
						// looper in mostrarWebViewUrlEstatus.
						mostrarAlertas(act);
					}
				}
				conexionActiva = false;
			}
		}.start();
	}

	/**
	 * Proceso de primero valida con  {@link CierreApp#conexionValidaAcceso(Context context)} Si retorna TRUE retorna un TRUE por el
	 * contrario si retorna False ejecuta el proceso de {@link CierreApp#validarXmlEscape(Context context)} el cual si recibe un TRUE
	 * finalmente retorna un TRUE.
	 * @param context (Context) - contexto.
	 * @return conexion (boolean) - Si recibe un True, caso contrario recibe un false.
	 */
	private static boolean validarAcceso(Context context){
		boolean conexion = false;

		// Without a stored GRID, no request is made: the stored subscription is deleted and the
		// result is false. WsAcceso is tried first, and the escape service only when it returns no
		// app status.
		if(!Utilities.isNullorEmpty(GRID.getStoredGRID(context))){
			conexion = conexionValidaAcceso(context);
			if(!conexion){
				conexion = validarXmlEscape(context);
			}
		}else{
			Cierre.deleteSubscripcion(context);
		}
		return conexion;
	}

	/**
	 * Funcion para validar el resultado de acceso desde el inicio de la app.
	 * @param context
	 */
	public static boolean validarAccesoInicioApp(Context context) {
		boolean result = false;
		Cierre.recuperarDatosSuscripcion(context);
		if(validarAcceso(context)){
			if(!TRUE.equals(getStatusNavegacion())){
				Cierre.deleteSubscripcion(context);
			}
			result = true;
		}
		Cierre.guardarEstado(context);
		return result;
	}

	private static boolean validarXmlEscape(Context context) {
		boolean conexion = conexionXmlEscape(context);
		Cierre.saveEstado(context);
		return conexion;
	}
	/********************************************FIN PROCESO DE VALIDACION DEL ACCESO********************************************/
	/********************************************PROCESO DE VERIFICAR LA CONEXION********************************************/
	/**
	 * Verifica el resultado del parsea XML de WsAcceso,
	 * para determinar si tiene una subscripci&oacute;n o no y guardar los datos.
	 * @param context (Context) - contexto.
	 */
	private static boolean verificarXMLAcceso(Context context, ValidaAcceso validaAcceso){
		// Returns true whenever the response carries an app status, even if the value check fails.
		// In that case the stored subscription is deleted. False, which triggers the escape
		// fallback, only means no app status came back.
		boolean conexion = true;

		if (!Utilities.isNullorEmpty(validaAcceso.getAppEstatus())) {
			// An unparsable app status is stored as APP_CLOSED.
			Cierre.setEstadoApp(Utilities.coarseInt(validaAcceso.getAppEstatus(), CierreApp.APP_CLOSED));
			statusNavegacion = validaAcceso.getStatus();
			urlEstatus = validaAcceso.getUrlEstatus();
			Cierre.setUsuarioInfostats(validaAcceso.getUsuarioInfostats());
			if (verificarValorEncriptado(validaAcceso.getValorEncriptado())) {

				if(Utilities.coarseInt(statusNavegacion, 0) == 1)
				{
					String idUniversal = validaAcceso.getTokenApp();

					// Trial means: navigation allowed, no token, and app closed. A negative or
					// unparsable day count keeps the previously stored trial days.
					if (Utilities.isNullorEmpty(idUniversal) && Cierre.getEstadoApp() == CierreApp.APP_CLOSED) {
						Cierre.setTrial(true);
						String diasPorNavegar = validaAcceso.getDiasPorNavegarTrial();
						if(Utilities.coarseInt(diasPorNavegar, -1) >= 0){
							Cierre.setDiasTrial(diasPorNavegar);
						}
						Cierre.setAlertaTrial("1".equalsIgnoreCase(validaAcceso.getAlertaTrial()));
					}else {
						Cierre.setTrial(false);
					}
					Cierre.setNombreCuenta(validaAcceso.getUserName());
					Cierre.setTokenApp(idUniversal);

					Cierre.setIdSuscriptor(validaAcceso.getNoSubscriptor());

					Cierre.setTitularNombre(validaAcceso.getNombreSuscriptor());
					Cierre.setIdTicket(validaAcceso.getTicket());//Ticket ligado a la cuenta
					Log.i(TAG, "Guarda setPerfilSuscriptor:: " + validaAcceso.getPerfilSuscriptor());
					Cierre.setPerfilSuscriptor(validaAcceso.getPerfilSuscriptor());//Perfil por default de la cuenta

					Cierre.saveSubscripcion(context);
				}
				else
				{
					Cierre.setTrial(false);
					Cierre.setAlertaTrial(false);
					Cierre.saveEstado(context);
				}

				Log.i(TAG, "/*------------------------------------------------------------------------*/");
				Log.i(TAG, "verificarXMLAcceso: statusNavegacion (1 login correcto) : " + statusNavegacion);
				Log.i(TAG, "verificarXMLAcceso: mensaje : " + obtenerMensaje(statusNavegacion));
				Log.i(TAG, "verificarXMLAcceso: grcuenta : " + validaAcceso.getUserName());
				Log.i(TAG, "verificarXMLAcceso: urlEstatus : " + urlEstatus);
				Log.i(TAG, "verificarXMLAcceso: usuario InfoStats : " + validaAcceso.getUsuarioInfostats());
				Log.i(TAG, "verificarXMLAcceso: idSuscriptor : " + validaAcceso.getNoSubscriptor());
				Log.i(TAG, "verificarXMLAcceso: titularCuenta : " + validaAcceso.getNombreSuscriptor());
				Log.i(TAG, "verificarXMLAcceso: perfil : " + validaAcceso.getPerfilSuscriptor());
				Log.i(TAG, "/*------------------------------------------------------------------------*/");
				Log.i(TAG, "verificarXMLAcceso: titularCuenta : " + validaAcceso.getNombreSuscriptor());
				Cierre.savePerfilSuscriptor(context, validaAcceso.getPerfilSuscriptor());

			} else {
				Cierre.deleteSubscripcion(context);
			}
		} else {
			conexion = false;
		}
		return conexion;
	}
	/********************************************FIN PROCESO DE VERIFICAR LA CONEXION********************************************/
	/********************************************METODOS AUXLIARIES PARA LA OBTENCION DE LOS PARAMETROS********************************************/
	
	/**
	 * Metodo auxiliar usado para acceder el WebView del dialogo del Cierre<br/>
	 */
	private static void webViewCierre(Activity activity, boolean cacheEnabled, String path, boolean isSubscriptor) {
		webViewCierre(activity, cacheEnabled, path, isSubscriptor, false);
	}

	private static void webViewCierre(Activity activity, boolean cacheEnabled, String path,
			boolean isSubscriptor, boolean cerrarApp) {

		String url = path + getWebViewParams(activity.getApplicationContext(), isSubscriptor);

		if(dialogCierre !=  null){ return; }

		// Offline, the bundled offline page is loaded instead of the built URL.
		if(!Connectivity.isOnline(activity)){
			url = "file:///android_asset/html/offlinepage.html";
		}

		dialogCierre = new CierreDialog(activity, url, cerrarApp);
		android.view.WindowManager.LayoutParams localLayoutParams1 = dialogCierre.getWindow().getAttributes();
		localLayoutParams1.dimAmount = 0.5F;
		dialogCierre.getWindow().setAttributes(localLayoutParams1);
		localLayoutParams1 = dialogCierre.getWindow().getAttributes();
		localLayoutParams1.dimAmount = 0.8F;
		dialogCierre.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCierre.show();

		// The first activity passed here is kept as the listener for the rest of the process. It
		// must implement VerificarAccesoListener, or this cast throws ClassCastException.
		if(verificaAccesoListener == null){
			verificaAccesoListener = (VerificarAccesoListener) activity;
		}

		verificaAccesoListener.setDialogoCierre(dialogCierre);
	}

	/**
	 * Metodo auxiliar usado para acceder el WebView del dialogo del Cierre<br/>
	 */
	private static WebviewCierreDialog createCierreDialog(Activity activity, String url, boolean cacheEnabled,
			 boolean includeToken, boolean cerrarApp) {

		String params = "";

		/****** Separate params ******/
		if(url.contains("?"))
		{
			params = "&" + url.substring((url.indexOf("?") + 1));
			url = url.substring(0, url.indexOf("?"));
		}

		/****** Add new parameters ****/
		url += getWebViewParams(activity.getApplicationContext(), includeToken) + params;

		if(!Connectivity.isOnline(activity)){
			Log.w(TAG, "createCierreDialog() No internet, loading offline webview");
			url = "file:///android_asset/html/offlinepage.html";
		}

		Log.i(TAG, "createCierreDialog() url:" + url);

		// A single dialog instance is reused. Later calls only load the new URL into it, and a
		// different activity passed later is not used.
		if(sWebviewCierreDialog == null)
		{
			sWebviewCierreDialog = new WebviewCierreDialog(activity, url, cerrarApp, cacheEnabled);
			sWebviewCierreDialog.show();
		}
		else
		{
			try {
				sWebviewCierreDialog.loadUrl(url);
				sWebviewCierreDialog.show();
			} catch (WindowManager.BadTokenException e) {
				Log.e(TAG, "createCierreDialog() BadTokenException : " + e.getMessage());
			}
		}

		return sWebviewCierreDialog;
	}

	public static void validaModulo(final Activity activity, String modulo) {
		closeAlertDialog();
		// This is a plain substring test on the whole schema string. A modulo that appears inside
		// a longer group also matches, and an empty modulo always matches.
		if (!esquema.contains(modulo)) {
			mostrarWebViewCierre(activity, true, false);
		}
	}

	public static boolean validaSubscripcion(Activity activity, boolean esCarrusel) {
		// A pending purchase flag is consumed once and lets the caller through without any check.
		if (Cierre.didPurchase()) {
			Cierre.purchase(false);
			return true;
		}
		closeAlertDialog();
		// Carousel callers always pass without the subscription check.
		if (!esCarrusel && !existeSubscripcion(activity)) {
			mostrarWebViewCierre(activity, true, false);
			return false;
		}
		return true;
	}

	/**
	 * Luhn-style check: the last character is the check digit. Walking leftwards from the digit
	 * just before it, every other digit is doubled, starting with that first one, and the digits
	 * of each product are summed. For example, "12344" checks payload "1234": 4·2=8, 3, 2·2=4 and
	 * 1 sum to 16, 16 % 10 = 6, and 10 − 6 = 4 matches the last "4".
	 */
	private static boolean checkVerifMod10(String cadena) {
		boolean exito = false;
		int suma = 0;
		int lenCadena = cadena.length();

		// An empty string fails the check.
		if (lenCadena > 0) {
			String ultimodigito = cadena.substring(lenCadena - 1, lenCadena);
			int lenCadenaWithoutVer = lenCadena - 1;
			boolean duplica = false;

			for (int i = lenCadenaWithoutVer; i >= 1; i--) {
				// Any non-digit character makes Integer.parseInt throw NumberFormatException,
				// which is not caught here or in downloadXMLEsquema.
				String digito = cadena.substring(i - 1, i);

				if (!duplica) {
					int valorSuma = Integer.parseInt(digito) * 2;
					String strValorSuma = String.valueOf(valorSuma);
					char strArrSuma[] = strValorSuma.toCharArray();

					for (int j=0; j<strValorSuma.length(); j++) {
						suma += Integer.parseInt(String.valueOf(strArrSuma[j]));
					}
					duplica = true;
				} else {
					int valorSuma = Integer.parseInt(digito) * 1;
					String strValorSuma = String.valueOf(valorSuma);
					char strSuma[] = strValorSuma.toCharArray();
					for (int j=0; j<strValorSuma.length();j++){
						suma += Integer.parseInt(String.valueOf(strSuma[j]));
					}
					duplica = false;
				}
			}
			int residuo = suma % 10;
			int verificador;
			if(residuo > 0)
			{
				verificador = 10 - residuo;
			}
			else
			    verificador = 0;

			exito = ultimodigito.equals(String.valueOf(verificador));
		}
		return exito;
	}

	private static List<String> getParts(String string, int partitionSize) {
		List<String> parts = new ArrayList<String>();
		int len = string.length();
		for (int i=0; i<len; i+=partitionSize)
		{
			parts.add(string.substring(i, Math.min(len, i + partitionSize)));
		}
		return parts;
	}

	private static String getPlatform(){

		String plataform = "Android";

		// Reports "BB" when os.name is "qnx" or the manufacturer name contains "amazon".
		if(System.getProperty("os.name").equals("qnx") || android.os.Build.MANUFACTURER.toLowerCase().contains("amazon")){
			plataform = "BB";
		}
		return plataform;
	}

	private static void getAndroidDeviceID(Context context){
		String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// Falls back to GRID.getUniqueID when ANDROID_ID is null or empty; the stored preference
		// is always overwritten.
		if(Utilities.isNullorEmpty(id)){
			id = GRID.getUniqueID(context);
		}

		GRPreferences.setAndroidDeviceId(context, id);
	}

	/**
	 * The server's encrypted value must equal the MD5 of valorVerificador, the timestamp string
	 * last sent as "horaAcceso". That field is static and shared, so verification must run after
	 * the request built from that same value. Any call that regenerates it in between, from this
	 * or another thread, makes a valid response fail.
	 */
	private static boolean verificarValorEncriptado(String encriptado){
		String encriptar = Utilities.md5(valorVerificador);
		return encriptar.equals(encriptado);
	}

	private static void comprobarPaths(Context context){
		// Access data is reloaded only when either path is still empty.
		if(Utilities.isNullorEmpty(Cierre.getPathAccesoOpciones()) || Utilities.isNullorEmpty(Cierre.getUrlWSAccesoGPS())){
			Cierre.recuperarDatosAcceso(context);
		}
	}

	private static boolean showPrecierreAlert(Context context){
		boolean mostrar = false;
		Date date = new Date();

		// Stored times are reloaded when either is still 0.
		if (Cierre.getTiempoAlertaPrecierre() == 0 || Cierre.getAlertaPrecierreMostrada() == 0)
			Cierre.recuperarTiempos(context);

		// Shows when more than the configured interval has passed since the last showing. For
		// example, with an interval of 3600000 ms and a last showing 4000000 ms ago, it shows. The
		// new time is recorded and persisted right away.
		mostrar = (date.getTime() - Cierre.getAlertaPrecierreMostrada()) > Cierre.getTiempoAlertaPrecierre();
		if (mostrar) {
			Cierre.setAlertaPrecierreMostrada(date.getTime());
			Cierre.guardarAlertaPrecierre(context);
		}
		return mostrar;
	}

	private static void notificacionTrial(Context context){
		String message = "Te restan "+Cierre.getDiasTrial()+" d\u00edas de prueba";
		NotificationsManager.createNotification(context, GRPreferences.getAppName(context), message, GRPreferences.getDefaultChannel(context), "");
	}

	public static boolean comprobarMostrarSuscriptor(Context context){
		return hasGrAccount(context);
	}

	public static void saveUserDataSwG(Context context, GoogleSignInAccount account, int appResult){
		final JSONObject jBody = new JSONObject();
		final String saveUserDataUrl = Cierre.getUrlSaveUserDataSwg();

		Set<String> scopes = new HashSet<String>();
		scopes.add("email");
		GoogleAccountCredential credential = GoogleAccountCredential
				.usingOAuth2(context, scopes);
		credential.setSelectedAccount(account.getAccount());

		// A JSONException is only logged, so the request may go out with a partial body.
		try {
			jBody.put("TokenForBusiness", account.getId());
			jBody.put("Name", account.getDisplayName());
			jBody.put("FirstName", account.getGivenName());
			jBody.put("LastName", account.getFamilyName());
			jBody.put("Verified", false);
			jBody.put("Email", account.getEmail());
			jBody.put("PictureProfile", account.getPhotoUrl());
			jBody.put("Origen", 2);
			jBody.put("registro", appResult);
			jBody.put("idApp",GRPreferences.getIdGrupo(context));
		} catch (JSONException e) {
			Log.e(TAG, "saveUserData(): " + e.getMessage());
		}

		// The request runs at background priority, and its response is only logged.
		Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                JSONObject saveDataResponse = new JSONObject();
                Log.i(TAG, "saveUserDataSwG() url: " + saveUserDataUrl + " :: jBody: " + jBody.toString());
                Net.downloadSyncJSON(saveUserDataUrl, jBody, saveDataResponse);
				Log.i(TAG, "saveUserDataSwG() :  saveDataResponse: " + saveDataResponse.toString());
            }
        });
		thread.start();
	}

	public static boolean validaStatusNavegacion(Context context){
		closeAlertDialog();
		return validarAcceso(context);
	}

	/********************************************METODOS AUXLIARIES PARA LA OBTENCION DE LOS PARAMETROS********************************************/

	/**
     * Close WebviewCierreDialog class instance
     */
	public static void closeWebviewCierreDialog()
    {
        // Nulled so the next createCierreDialog builds a fresh dialog for the current activity.
        if(sWebviewCierreDialog != null)
        {
            sWebviewCierreDialog.dismiss();
            sWebviewCierreDialog = null;
        }
    }
    public static void updateCredentials(Context context, ValidaAcceso credentials) {

		// With a null context or null credentials, nothing is stored or broadcast; the call is
		// only logged.
		if(context != null && credentials != null) {
			final String INFO_TAG = "/* ------------------- Credentials updated ------------------- */";
			String debugLog = "\n" + INFO_TAG +
					"\nstatusNavegacion: " + credentials.getStatus() +
					" - " + credentials.getStatusDescription() +
					"\ngrcuenta: " + credentials.getUserName() +
					"\nurlEstatus: " + credentials.getUrlEstatus() +
					"\nusuario InfoStats: " + credentials.getUsuarioInfostats() +
					"\nidSuscriptor: " + credentials.getNoSubscriptor() +
					"\ntitularCuenta: " + credentials.getNombreSuscriptor() +
					"\nperfilSuscriber: " + credentials.getPerfilSuscriptor() +
					"\nticketId: " + credentials.getTicket() +
					"\nuserType (CxStatus): " + credentials.getUserType() + " - " + credentials.getUserTypeDescription() +
					"\nIdUniversal: " + credentials.getIdUniversal() +
					"\n" + INFO_TAG;
			Log.i(TAG, debugLog);

			// Order matters. The RAM copy is set and persisted before experiences are fetched and
			// the broadcast is sent. Receivers of "credentialsUpdated" that call getCredentials
			// therefore see the new values.
			sCredentials = credentials;
			Cierre.saveCredentials(context, credentials);
			//Fetch new experiences
			AppExpMgr.get().fetchSync(context, Cierre.getUrlAppExperience(), sCredentials.getUserType());

			//Se envia broadcast para notificar cambio de credenciales
			Intent intent = new Intent("credentialsUpdated");
			// Receivers must listen for the exact action "credentialsUpdated" and read the
			// "statusNav" extra as the status string.
			intent.putExtra("statusNav", credentials.getStatus());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else
		{
			Log.e(TAG, "updateCredentials() context or credentials null");
		}

    }

	private static ContentValues getReasignaRegParams(Context context)
	{
		Log.w(TAG, "ContentValues getReasignaRegParams()");
		ValidaAcceso validaAcceso = getCredentials(context);

		ContentValues contentValues = Net.buildContentValues(
				"IdUsuario", validaAcceso.getNoSubscriptor(),
				"IdDispositivo", GRPreferences.getAndroidDeviceId(context),
				"IdAPP", GRPreferences.getIdGrupo(context),
				"VersionAPP", GRPreferences.getAppVersion(context),
				"cuenta", EMPTY,
				"password", EMPTY,
				"TokenAPP", Cierre.getTokenApp(),
				"fiendlyName", InfoGR.getModel(),
				"horaAcceso", obtenerValorVerificador(),
				"IdDispositivo2", InfoGR.createDeviceID2(context),
				"ticket", Cierre.getIdTicket(),
				"grid", GRID.getStoredGRID(context),
				"eli", EMPTY,
				"tokenRS", EMPTY ,
				"IOs", "0"
				);

		Log.d(TAG, "getReasignaRegParams(): url: " + Cierre.getUrlReasignaReg() + " :: " + contentValues.toString());
		return contentValues;
	}

	/**
	 * Metodo para validar acceso a llamada a servicio y recibir parametros en el hilo principal
	 * Regresa credenciales del usuario en un objeto ValidaAcceso
	 * Desactiva usuario si no se regresan credeneciales validas en el caso de logins con email
	 */
	public static  ValidaAcceso validarAccesoReasignaRegSync(Context context, boolean getLatest)
	{
			ValidaAcceso validaAcceso = null;
			boolean clearCreds = true;

			if(sCredentials == null) {
				//Recuperar credenciales desde preferencias
				Log.d(TAG, "validarAccesoReasignaRegSync validarAccesoV2() Preferences -> RAM");
				sCredentials = Cierre.getCredentials(context);
			}

			// Cached credentials are returned without a request when offline, or when getLatest is
			// set and they are less than 30000 ms (30 s) old. With getLatest false and a
			// connection, the server is always queried.
			if( (sCredentials != null &&
					!Connectivity.isOnline(context)) ||
					(getLatest &&
							sCredentials != null &&
							System.currentTimeMillis() - sCredentials.getTimestamp() < 30000))
			{
				//Regresar valor de credenciales desde RAM
				Log.d(TAG, "validarAccesoReasignaRegSync validarAccesoV2() Credentials from RAM");
				validaAcceso = sCredentials;
				clearCreds = false;
			}
			else if(!Utilities.isNullorEmpty(GRID.getStoredGRID(context)))
			{
				ContentValues lcParams;
				validaAcceso = new ValidaAcceso();
				Net.downloadSyncXML(Cierre.getUrlReasignaReg(), Xml.Encoding.UTF_8, new ValidaAccesoContentHandler(validaAcceso), getReasignaRegParams(context), getUserAgent(context));
				//Registrar actualizacion
				validaAcceso.setTimestamp(System.currentTimeMillis());

				if (!Utilities.isNullorEmpty(validaAcceso.getAppEstatus())) {
					Log.d(TAG, "validarAccesoReasignaRegSync validarAcceso() Credentials from WsAcceso");
					clearCreds = true;

					if(verificarValorEncriptado(validaAcceso.getValorEncriptado()))
					{
						if(Utilities.coarseInt(statusNavegacion, 0) != 1)
						{
							validaAcceso.setTrial(false);
						}
						else
						{
							clearCreds = false;
							validaAcceso.setTrial(!Utilities.isNullorEmpty(validaAcceso.getTokenApp()));
						}
					}
				}
				else
				{
					Log.d(TAG, "* validarAccesoReasignaRegSync validarAccesoV2() Credentials from Fallback (Escape)");

					valorVerificador = CierreApp.obtenerValorVerificador();
					lcParams = Net.buildContentValues("horaAcceso", valorVerificador,
							"IdDispositivo", InfoGR.createDeviceID(context),
							"IdDispositivo2", InfoGR.createDeviceID2(context));
					validaAcceso = new ValidaAcceso();
					Net.downloadSyncXML(Cierre.getPathXMLEscape(), Xml.Encoding.UTF_8, new EscapeContentHandler(validaAcceso), lcParams, getUserAgent(context));

					//Registrar actualizacion
					validaAcceso.setTimestamp(System.currentTimeMillis());

					if (!Utilities.isNullorEmpty(validaAcceso.getAppEstatus())) {
						statusNavegacion = validaAcceso.getStatus();
						Cierre.setEstadoApp(TRUE.equals(statusNavegacion) && verificarValorEncriptado(validaAcceso.getValorEncriptado()) ? CierreApp.APP_OPEN : CierreApp.APP_CLOSED );
						Cierre.setTrial(false);
					}

					Cierre.saveEstado(context);
					clearCreds = false;
				}
			}
			else
			{
				//No GRID, cant go on any direction
				Log.e(TAG, "validarAccesoReasignaRegSync No GRID, can´t verify access");
				clearCreds = false;
				validaAcceso = ValidaAcceso.getEmptyCredentials();
			}

			//Limpiar las preferencias si la suscripcion no es valida
			if(clearCreds && !TRUE.equals(validaAcceso.getStatus()) && validaAcceso.getUserType() != USER_TYPE_MEMBER)
			{
				Log.w(TAG, "validarAccesoReasignaRegSync notifyAccessStatus() Invalid login clearing credentials");
				validaAcceso.clear();
			}

			// Always runs, even for cached credentials, so every call re-saves, re-fetches
			// experiences and re-broadcasts.
			updateCredentials(context, validaAcceso);

		return validaAcceso;
	}

	/**
	 * Ejecuta {@link #validarAccesoReasignaRegSync(Context, boolean)} en un hilo en segundo plano
	 */
	public static void validarAccesoReasignaRegAsync(final Context context, final  boolean getLatest)
	{
		Thread thread = new Thread( () -> validarAccesoReasignaRegSync(context, getLatest));
		thread.start();
	}

	public static ContentValues getValidaAccessoParams(Context context)
	{
		Log.w(TAG, "getValidaAccessoParams()");

		String gpsCoordenadas = "";
		String longitud = Cierre.getGpsLongitud();
		String latitud = Cierre.getGpsLatitud();

		if(!Utilities.isNullorEmpty(longitud) && !Utilities.isNullorEmpty(latitud)){
			longitud = GPS.EncriptALfaNum(latitud) + "_" + GPS.EncriptALfaNum(longitud);
			gpsCoordenadas =longitud;
		}

		// Side effect: refreshes the shared valorVerificador and storedGRID. The response to these
		// parameters must be verified before anything regenerates the timestamp.
		valorVerificador = CierreApp.obtenerValorVerificador();
		storedGRID = GRID.getStoredGRID(context);

		ContentValues contentValues = Net.buildContentValues(
				"cuenta", EMPTY,
				"password", EMPTY,
				"VersionAPP", GRPreferences.getAppVersion(context),
				"TokenAPP", Cierre.getTokenApp(),
				"IdAPP", GRPreferences.getIdGrupo(context),
				"IdDispositivo", InfoGR.createDeviceID(context),
				"IdDispositivo2",InfoGR.createDeviceID2(context),
				"fiendlyName", InfoGR.getModel(),
				"horaAcceso", valorVerificador,
				"grid", storedGRID,
				"eli", gpsCoordenadas);

		if(!Utilities.isNullorEmpty(Cierre.getUrlAccesoInapp())){
			contentValues.put("ticket", Cierre.getIdTicket());/* Ticket*/
		}

		if(!Utilities.isNullorEmpty(Cierre.getUrlAccesoSwg())){
			contentValues.put("ticket", Cierre.getIdTicket());/* Ticket*/
			contentValues.put("tokenRS", Cierre.getIdGoogle());/* tokenRS*/
		}

		Log.d(TAG, "getValidaAccessoParams(): " + Cierre.getUrlWSAcceso() + "\n:: " + contentValues.toString());
		return contentValues;
	}

	/**
	 * Metodo para validar acceso a llamada a servicio y recibir parametros en el hilo principal
	 * Regresa credenciales del usuario en un objeto ValidaAcceso
	 * Desactiva usuario si no se regresan credeneciales validas en el caso de logins con email
	 */
	public static  ValidaAcceso validarAccesoSync(Context context, boolean getLatest)
	{
		ValidaAcceso validaAcceso = null;
		boolean clearCreds = true;

		if(sCredentials == null) {
			//Recuperar credenciales desde preferencias
			Log.d(TAG, "validarAccesoV2() Preferences -> RAM");
			sCredentials = Cierre.getCredentials(context);
		}

		// Same cache rule: offline with cached credentials, or getLatest with credentials younger
		// than 30000 ms.
		if( (sCredentials != null &&
				!Connectivity.isOnline(context)) ||
				(getLatest &&
						sCredentials != null &&
						System.currentTimeMillis() - sCredentials.getTimestamp() < 30000))
		{
			//Regresar valor de credenciales desde RAM
			Log.d(TAG, "validarAccesoV2() Credentials from RAM");
			validaAcceso = sCredentials;
			clearCreds = false;
		}
		else if(!Utilities.isNullorEmpty(GRID.getStoredGRID(context)))
		{
			ContentValues lcParams;
			lcParams = CierreApp.getValidaAccessoParams(context);
			validaAcceso = new ValidaAcceso();
			Net.downloadSyncXML(Cierre.getUrlWSAcceso(), Xml.Encoding.UTF_8, new ValidaAccesoContentHandler(validaAcceso), lcParams, getUserAgent(context));
			//Registrar actualizacion
			validaAcceso.setTimestamp(System.currentTimeMillis());

			if(!Utilities.isNullorEmpty(validaAcceso.getUrlEstatus())) {
				GRPreferences.setUrlEstatus(context, validaAcceso.getUrlEstatus());
			}

			if (!Utilities.isNullorEmpty(validaAcceso.getAppEstatus())) {
				Log.d(TAG, "validarAcceso() Credentials from WsAcceso");
				clearCreds = true;

				if(verificarValorEncriptado(validaAcceso.getValorEncriptado()))
				{
					if(Utilities.coarseInt(statusNavegacion, 0) != 1)
					{
						validaAcceso.setTrial(false);
					}
					else
					{
						clearCreds = false;
						validaAcceso.setTrial(!Utilities.isNullorEmpty(validaAcceso.getTokenApp()));
					}
				}
			}
			else
			{
				Log.d(TAG, "* validarAccesoV2() Credentials from Fallback (Escape)");

				valorVerificador = CierreApp.obtenerValorVerificador();
				lcParams = Net.buildContentValues("horaAcceso", valorVerificador,
						"IdDispositivo", InfoGR.createDeviceID(context),
						"IdDispositivo2", InfoGR.createDeviceID2(context));
				validaAcceso = new ValidaAcceso();
				Net.downloadSyncXML(Cierre.getPathXMLEscape(), Xml.Encoding.UTF_8, new EscapeContentHandler(validaAcceso), lcParams, getUserAgent(context));

				//Registrar actualizacion
				validaAcceso.setTimestamp(System.currentTimeMillis());

				if (!Utilities.isNullorEmpty(validaAcceso.getAppEstatus())) {
					statusNavegacion = validaAcceso.getStatus();
					Cierre.setEstadoApp(TRUE.equals(statusNavegacion) && verificarValorEncriptado(validaAcceso.getValorEncriptado()) ? CierreApp.APP_OPEN : CierreApp.APP_CLOSED );
					Cierre.setTrial(false);
				}

				Cierre.saveEstado(context);
				clearCreds = false;
			}
		}
		else
		{
			//No GRID, cant go on any direction
			Log.e(TAG, "No GRID, can´t verify access");
			clearCreds = false;
			validaAcceso = ValidaAcceso.getEmptyCredentials();
		}

		//Limpiar las preferencias si la suscripcion no es valida
		if(clearCreds && !TRUE.equals(validaAcceso.getStatus()) && validaAcceso.getUserType() != USER_TYPE_MEMBER)
		{
			Log.w(TAG, "notifyAccessStatus() Invalid login clearing credentials");
			validaAcceso.clear();
		}

		updateCredentials(context, validaAcceso);
		return validaAcceso;
	}

	/**
	 * Ejecuta {@link #validarAccesoSync(Context, boolean)} en un hilo en segundo plano
	 */
	public static void validarAccesoAsync(final Context context, final  boolean getLatest)
	{
		Thread thread = new Thread( () -> validarAccesoSync(context, getLatest));
		thread.start();
	}

	/********************* HANDLE WITH CREDENTIALS / DATA  **************************/

	public static int getStatusNav(Context context){
			if(sCredentials == null){
				Log.w("GrCierre", "getStatusNav() Pref -> Ram");
				sCredentials = Cierre.getCredentials(context);
			}
			Log.w(TAG, "Credentials status: " + sCredentials.getStatus());
		return Utilities.coarseInt(sCredentials.getStatus(),0);
	}

	public static ValidaAcceso getCredentials(Context context) {
		if(sCredentials == null){
			Log.w("GrCierre", "getUserType() Pref -> Ram");
			sCredentials = Cierre.getCredentials(context);
		}
		return sCredentials;
	}

	public static boolean hasGrAccount(Context context){
		if(sCredentials == null){
			Log.w(TAG, "hasGrAccount() Pref -> Ram");
			sCredentials = Cierre.getCredentials(context);
		}
		final boolean hasToken = !Utilities.isNullorEmpty(sCredentials.getTokenApp());
		final boolean hasTicket = !Utilities.isNullorEmpty(sCredentials.getTicket());
		boolean hasAcount = CloseBehavior.isRegistered(context);

		Log.i(TAG,"hasGrAccount() hasToken? " + hasToken + " || hasTicket? " + hasTicket + " || sCredentials.isTrial(): " + sCredentials.isTrial() + " || isRegistered? " + hasAcount);
		return hasToken || hasTicket || sCredentials.isTrial() || hasAcount;
	}

	public static void clearToken(Context context)
	{
		if(sCredentials == null){
			Log.w("GrCierre", "clearToken() Pref -> Ram");
			sCredentials = Cierre.getCredentials(context);
		}
		sCredentials.setTokenApp(EMPTY);
		Cierre.saveCredentials(context, sCredentials);
	}

}
