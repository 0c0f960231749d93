/*
 * Registers the device with the push notification web service and keeps its alert settings there,
 * posting form parameters through Net.downloadXML and reading XML replies into ContentValues or an
 * AlertasConfig. requestFCMToken saves a token and calls configuraDispositivo, whose reply, when
 * its tipo is a positive number, stores the device id and chains configurarAlertaNoticias and
 * configuraPeriodoAlertas. Each endpoint is the url_pn_ws config plus a per-operation path key.
 * Results are shared through static fields: configs, the cached idApp, and cdIdDispositivo and
 * cdTipo, which replies overwrite. The boolean methods return true whatever the outcome; results
 * arrive only through listeners.
 */
package com.tallevel.sociales.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.grid.GRIDInstallation;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.AlertasConfig;
import com.tallevel.sociales.parser.AlertasConfigContentHandler;
import com.tallevel.sociales.parser.GCMContentHandler;
import com.tallevel.sociales.utils.Utils;

public class PushNotification {

    private static final String TAG = "PushNotification";
    /**
     * Last alert settings downloaded with a non-empty dias; null until then.
     */
    private static AlertasConfig configs;

    /**
     * Default daily window sent when alerts are registered for all days.
     */
    public static final String DEFAULT_HORA_INI = "00:00:01";
    public static final String DEFAULT_HORA_FIN = "23:59:00";

    private static final String PARAM_IDPLAZA = "idPlaza";
    private static final String PARAM_IDDISP = "idDispositivo";
    private static final String PARAM_IDAPP = "idAplicacion";
    private static final String PARAM_DIAS = "dias";
    private static final String PARAM_HORAINI = "horaInicial";
    private static final String PARAM_HORAFIN = "horaFinal";
    private static final String PARAM_TIPO = "tipo";
    private static final String PARAM_HABILITADO = "habilitado";
    /**
     * Value sent as habilitado to enable alerts.
     */
    private static final String TRUE = "1";

    /**
     * Cached application id from the pn_idapp config; see getIdAPP.
     */
    private static String idApp;

    /**
     * Values from the latest server replies; each keeps its previous value when a reply lacks the
     * key.
     */
    private static String cdIdDispositivo;
    private static String cdTipo;
    private static String cdMensaje;

    private PushNotification(){}

    public static AlertasConfig getConfigs() {
        // While nothing is stored, a fresh empty AlertasConfig is returned on each call without
        // being cached.
        return (configs==null) ? new AlertasConfig() : configs;
    }

    /*
	 * Descarga la configuración de las notificaciones para el usuario, a partir
	 * de los valores ya guardados en la base.
	 * @param listener
     */
    public static boolean obtenerAlertasConfiguradas(final Context context, String url, String idDispositivo, final DownloadListener listener){

        // Only the device and application ids are posted; the caller supplies the URL.
        ContentValues parametros = Net.buildContentValues(
                PARAM_IDDISP, idDispositivo,
                PARAM_IDAPP, getIdAPP(context)
        );

        // The handler fills this object while parsing; it is read only after a successful
        // download.
        final AlertasConfig config = new AlertasConfig();
        Net.downloadXML(url, Xml.Encoding.UTF_8, new AlertasConfigContentHandler(config),
                parametros, InfoGR.getUserAgent(context), new DownloadListener() {
                    @Override
                    public void onXMLReady(boolean success) {
                        // The downloaded settings are processed before the caller's listener runs,
                        // so that listener already sees configs updated when dias was present.
                        if(success) obtenerAlertasConfiguradas(context, config);
                        if (listener != null) listener.onXMLReady(success);
                    }

                    @Override
                    public void onImagesReady() {}
                });

        return true;
    }

    /**
     * Guarda la configuracion descargada; si no trae dias, registra el periodo por defecto.
     * @param context
     * @param alerta
     */
    private static void obtenerAlertasConfiguradas(Context context, AlertasConfig alerta){

        // Empty dias means no alert period exists yet, so the default all-day period is registered
        // with the stored device id and configs is left as it was; otherwise the download becomes
        // configs.
        if(Utilities.isNullorEmpty(alerta.getDias())){

            DataBaseManager dm = Utils.getDataManager(context);
            PushNotification.configuraPeriodoAlertas(context,
                    dm.getConfig("url_pn_ws") + "/" + dm.getConfig("pn_cpa"),
                    dm.getConfig("pn_id_disp"),
                    PushNotification.getIdAPP(context),
                    context.getString(R.string.plazaft),
                    "127", // Todos los días
                    DEFAULT_HORA_INI,
                    DEFAULT_HORA_FIN,
                    TRUE
            );

        } else {
            configs = alerta;
        }
    }

    /*
     * Descarga la configuración para el dispositivo.
     */
    public static boolean configuraDispositivo(final Context context, String token){
        // Registration needs both a token and a stored GRID; when either is empty nothing is sent
        // and true is still returned.
        String registry = GRID.getStoredGRID(context); //Si está en registry, no se ha suscrito ni dado de alta
        // Runs before the parameters are built, which read Cierre.getUsuarioInfostats.
        Cierre.recuperarDatosSuscripcion(context);
        if(!Utilities.isNullorEmpty(token) && !Utilities.isNullorEmpty(registry)){
            final DataBaseManager dm = Utils.getDataManager(context);
            String url = dm.getConfig("url_pn_ws") + "/" + dm.getConfig("pn_rd");
            String idDispositivo = dm.getConfig("pn_id_disp");
            // A device without a stored id is sent as "0".
            if(Utilities.isNullorEmpty(idDispositivo)){
                //No existe id de dispositivo
                idDispositivo = "0";
            }
            final String idPlaza = context.getString(R.string.plazaft);
            ContentValues parametros = Net.buildContentValues(
                    "idDispositivo", idDispositivo,
                    "idAplicacion", getIdAPP(context),
                    "idAppInfoStats", dm.getConfig("idgrupo"),
                    "idPlaza", idPlaza,
                    "registrationId", token,
                    "usuario", Cierre.getUsuarioInfostats(),
                    "grid", registry,
                    "udid1", InfoGR.createDeviceID(context),
                    "uniqueID", GRIDInstallation.id(context),
                    "macAddress", App.getMacAddress(context),
                    "friendlyName", Build.MODEL,
                    "ip", App.getIP(),
                    "versionApp", InfoGR.getVersionName(context),
                    "versionOS", String.valueOf(Build.VERSION.SDK_INT),
                    "modelo", Build.MODEL,
                    "marca", Build.BRAND,
                    "userAgent", InfoGR.getUserAgent(context)

            );
            final ContentValues container = new ContentValues();
            Net.downloadXML(url, Xml.Encoding.UTF_8, new GCMContentHandler(container),
                    parametros, InfoGR.getUserAgent(context), new DownloadListener() {
                        @Override
                        public void onXMLReady(boolean success) {
                            // Failures are ignored; on success the parsed reply goes to the
                            // private overload along with the plaza id.
                            if(success) configuraDispositivo(context, container, idPlaza);
                        }

                        @Override
                        public void onImagesReady() {}
                    });
        }

        return true;
    }

    /**
     * Procesa la respuesta del registro del dispositivo y habilita sus alertas.
     * @param context
     * @param cv
     * @param idPlaza
     */
    private static void configuraDispositivo(Context context, ContentValues cv, String idPlaza){
        // Example: a reply with idDispositivo "731" and tipo "1" stores 731 under pn_id_disp,
        // enables news alerts and registers the all-day period; tipo "0" or non-numeric changes
        // nothing, and a reply without tipo reuses the previous cdTipo.
        if (cv.containsKey(PARAM_IDDISP)) cdIdDispositivo = cv.getAsString(PARAM_IDDISP);
        if (cv.containsKey(PARAM_TIPO)) cdTipo = cv.getAsString(PARAM_TIPO);

        if( Utilities.isNumeric(cdTipo) && Integer.parseInt(cdTipo)>0){

            DataBaseManager dm = Utils.getDataManager(context);
            dm.saveConfig("pn_id_disp", cdIdDispositivo, true);
            configurarAlertaNoticias(context, cdIdDispositivo, TRUE); //HABILITADO
            PushNotification.configuraPeriodoAlertas(context,
                    dm.getConfig("url_pn_ws") + "/" + dm.getConfig("pn_cpa"),
                    cdIdDispositivo,
                    PushNotification.getIdAPP(context),
                    idPlaza,
                    "127", // Todos los días
                    DEFAULT_HORA_INI,
                    DEFAULT_HORA_FIN,
                    TRUE
            );

        }
    }

    /*
     * Configura las alertas de noticias que desea recibir el usuario
     */
    public static boolean configurarAlertaNoticias(final Context context, String idDispositivo, String habilitado){

        DataBaseManager dm = Utils.getDataManager(context);
        String url = dm.getConfig("url_pn_ws") + "/" + dm.getConfig("pn_can");
        ContentValues parametros = Net.buildContentValues(
                PARAM_IDDISP, idDispositivo,
                PARAM_IDAPP, PushNotification.getIdAPP(context),
                PARAM_HABILITADO, habilitado
        );

        final ContentValues container = new ContentValues();
        // Nothing is posted without a device id, but true is still returned.
        if(!Utilities.isNullorEmpty(idDispositivo)) {
            Net.downloadXML(url, Xml.Encoding.UTF_8, new GCMContentHandler(container),
                    parametros, InfoGR.getUserAgent(context), new DownloadListener() {
                        @Override
                        public void onXMLReady(boolean success) {
                            // Only tipo is kept from the reply.
                            if (success && container.containsKey(PARAM_TIPO))
                                cdTipo = container.getAsString(PARAM_TIPO);
                        }

                        @Override
                        public void onImagesReady() {
                        }
                    });
        }
        return true;
    }

    public static void requestFCMToken(Context context) {
        // Asks Firebase for the current instance id; failed tasks, null results and empty tokens
        // are dropped silently, otherwise the token is saved and registration starts.
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        InstanceIdResult instanceIdResult = task.getResult();
                        if (instanceIdResult == null) return;
                        String token = instanceIdResult.getToken();
                        if (Utils.isNullOrEmpty(token)) return;

                        DataBaseManager dataManager = Utils.getDataManager(context);
                        dataManager.saveConfig("pn_gcm_reg_token", token, true);
                        configuraDispositivo(context, token);
                    }
                });
    }

    /*
	 * Edita un nuevo registro donde se define el periodo del día en que se desean recibir las
	 * notificaciones.
	 *
	 * dias = 127 TODOS
     */
    public static boolean configuraPeriodoAlertas(Context context, String url, String idDispositivo, String idAplicacion, String idPlaza,
                                                  String dias, String horaInicial, String horaFinal, String habilitado){

        // Every value is posted as given; callers in this class pass "127", DEFAULT_HORA_INI,
        // DEFAULT_HORA_FIN and TRUE.
        ContentValues parametros = Net.buildContentValues(
                PARAM_IDDISP, idDispositivo,
                PARAM_IDAPP, idAplicacion,
                PARAM_IDPLAZA, idPlaza,
                PARAM_DIAS, dias,
                PARAM_HORAINI, horaInicial,
                PARAM_HORAFIN, horaFinal,
                PARAM_HABILITADO, habilitado
        );

        final ContentValues container = new ContentValues();
        Net.downloadXML(url, Xml.Encoding.UTF_8, new GCMContentHandler(container), parametros, InfoGR.getUserAgent(context), new DownloadListener() {
            @Override
            public void onXMLReady(boolean success) {
                // As in configurarAlertaNoticias, only tipo is kept from a successful reply.
                if (success && container.containsKey(PARAM_TIPO))
                    cdTipo = container.getAsString(PARAM_TIPO);
            }

            @Override
            public void onImagesReady() {}
        });

        return true;
    }

    public static String getIdAPP(Context context){
        // An empty config value is not cached, so the lookup repeats on each call until pn_idapp
        // holds something.
        if(Utilities.isNullorEmpty(idApp)){
            idApp = Utils.getDataManager(context).getConfig("pn_idapp");
        }
        return idApp;
    }
}
