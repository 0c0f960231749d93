/*
 * Gets a device identifier (GRID) from a web service and keeps it in both GRIDPreferences and the
 * database config. Each request posts one XML document of device facts (group id, encoded device
 * id, current GRID, MAC, model, resolution, IP, app version, user agent, installation id and last
 * date) as the "parametros" field, and GRIDContentHandler parses the reply. authGetSyncGRID stores
 * a GRID it receives and counts failed calls in preferences, clearing the stored GRID and date
 * once the count falls below zero. The static fields are shared by every caller for the life of
 * the process.
 */
package com.tallevel.grdroid.grid;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.R;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.database.DatabaseUtils;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Clase utilizada para generar un identificador unico de un usuario, mediante
 * parametros proporcionados por el dispositivo y una consulta al servicio "WSGr"
 * que clasifica la informacion del usuario.
 * 
 * <br><br>
 * 
 * Tambien cuenta con el metodo {@link #requestGRID requestGRID} el cual realiza 
 * una consulta en el hilo actual. Este metodo debe de llamarse desde un nuevo
 * hilo para evitar conflictos.
 */
public final class GRID {
    /**
     * The VAL_ names are database config keys; the TAG_ names are reply element names, looked up
     * as keys of the parsed results.
     */
    private static final String TAG = "GRID", VAL_GRID = "grid",
            VAL_GRID_FECHA = "grid_fecha";
    private static final String TAG_GRID = "GRID", TAG_ERROR = "Error",
            TAG_FECHA = "Fecha";

    /**
     * Process-wide caches that the getters below fill lazily. A null or empty value is fetched
     * again on next use, and a non-empty one is kept until the process ends. GRIDResult and
     * fechaResult are also overwritten by authGetSyncGRID.
     */
    private static String uID1, sID, mcAddress, fName, direccionIP,
            GRIDResult, fechaResult;
    /**
     * Loaded from preferences at the start of every authGetSyncGRID, so the stored value, not this
     * field, carries the count between calls.
     */
    private static int intentosRestantes;

    private GRID() {
    }

    /**
     * Obtiene el valor relacionado con la key Fecha (grid_fecha) que se
     * encuentre en plan local.
     * 
     * @return Valor actual en plan local.
     */
    private static String getStoredDateGRID(Context cntx) {
        // The database config is read first, using element 0 of the returned array. Preferences
        // are only a fallback when that value is null or empty.
        String value = DatabaseUtils.getDataManager(cntx)
                .getConfig(VAL_GRID_FECHA)[0];
        if (Utilities.isNullorEmpty(value)) {
            value = GRIDPreferences.getGRID(cntx, GRIDPreferences.FECHA);
        }
        return value;
    }

    /**
     * Obtiene el valor relacionado con la key de GRID registrado de manera
     * local.
     * 
     * @return Valor actual.
     */
    public static String getStoredGRID(Context cntx) {
        // Same lookup order as the date: database config first, then preferences, which yield an
        // empty string when nothing was saved.
        String value = DatabaseUtils.getDataManager(cntx)
                .getConfig(VAL_GRID)[0];
        if (Utilities.isNullorEmpty(value)) {
            value = GRIDPreferences.getGRID(cntx, GRIDPreferences.GRID);
        }
        return value;
    }

    private static String getUID1(Context cntx) {
        try {
            // The device id is URL-encoded as UTF-8 once and cached. If encoding throws, the raw
            // id is used instead.
            if (Utilities.isNullorEmpty(uID1)) uID1 = URLEncoder.encode(InfoGR.createDeviceID(cntx), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            uID1 = InfoGR.createDeviceID(cntx);
        }
        return uID1;
    }

    private static String getCurrentGRID(Context cntx) {
        // The stored GRID is read only while the in-memory result is empty, so a GRID just
        // received by authGetSyncGRID is what the next request sends.
        if (Utilities.isNullorEmpty(GRIDResult)) GRIDResult = getStoredGRID(cntx);
        return GRIDResult;
    }

    private static String getMacAddress(Context cntx) {
        if (Utilities.isNullorEmpty(mcAddress)) mcAddress = App.getMacAddress(cntx);
        return mcAddress;
    }

    private static String getFName() {
        if (Utilities.isNullorEmpty(fName)) {
            try {
                // The model is URL-encoded like the device id; on failure the error is logged and
                // the raw model is kept.
                fName = URLEncoder.encode(InfoGR.getModel(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Log.e(TAG,
                        "UnsupportedEncodingException, Message: "
                                + e.getMessage());
                fName = InfoGR.getModel();
            }
        }
        return fName;
    }

    private static String getIPAddress() {
        if (Utilities.isNullorEmpty(direccionIP)) direccionIP = App.getIP();
        return direccionIP;
    }

    private static String getCurrentDateGRID(Context cntx) {
        // Uses the same fallback as the GRID: the last received date, otherwise the stored one.
        if (Utilities.isNullorEmpty(fechaResult)) fechaResult = getStoredDateGRID(cntx);
        return fechaResult;
    }

    public static String getUniqueID(Context cntx) {
        // Delegates to GRIDInstallation, which reads or creates an id file. A null result leaves
        // the cache empty, so the next call tries again.
        if (Utilities.isNullorEmpty(sID)) sID = GRIDInstallation.id(cntx);
        return sID;
    }

    /**
     * Restablece la cantidad de intentos que puede realizar el cliente al
     * maximo almacenado (5 si no hay un valor valido).
     */
    private static void resetIntentosRestantes(Context context) {
        String data = GRIDPreferences.getGRID(context, GRIDPreferences.MAXREINTENTOS);
        // The counter is written back right away, so the next authGetSyncGRID starts from the
        // maximum.
        intentosRestantes = Utilities.coarseInt(data, 5);
        GRIDPreferences.setGRID(context, GRIDPreferences.REINTENTOS, String.valueOf(intentosRestantes));
    }

    /**
     * Actualiza el GRID que se encuentre almacenado de manera local, lo obtiene 
     * mediante consulta a "WSGr", y actualiza los parametros necesarios, incluyendo
     * la fecha. Este metodo NO debe ser llamado en el UI Thread, en caso de
     * presentarse debe llamarse desde otro hilo.
     */
    public static boolean authGetSyncGRID(Context context) {
        boolean marcaIniOk = true;

        String data = GRIDPreferences.getGRID(context, GRIDPreferences.REINTENTOS);
        // Starts from the stored remaining count. 0 is passed to coarseInt as the fallback when
        // the preference is missing or unreadable.
        intentosRestantes = Utilities.coarseInt(data, 0);

        String url = context.getResources().getString(R.string.url_wsgrid);
        ContentValues logResults = new ContentValues();
        Xml.Encoding mXmlEncode = Xml.Encoding.UTF_8;
        ContentValues mValues = Net.buildContentValues("parametros",
                getGRIDParams(context));
        GRIDContentHandler mCtxtHndl = new GRIDContentHandler(logResults);
        // Each parsed reply element lands in logResults, keyed by its element name. An empty map
        // means no reply was parsed, which counts as a failed attempt.
        Net.downloadSyncXML(url, mXmlEncode, mCtxtHndl, mValues, null);

        if (logResults.size() == 0) {
            // Example: with 2 attempts left, a failure stores 1 and keeps using the stored GRID.
            // With 0 left, the count drops to -1, so the GRID, error and date are blanked in
            // preferences and in the database, and the method returns false.
            intentosRestantes = intentosRestantes - 1;
            if (intentosRestantes >= 0) {
                GRIDResult = getStoredGRID(context);
            }
            else {
                marcaIniOk = false;
                GRIDResult = null;

                GRIDPreferences.deleteGRID(context, GRIDPreferences.GRID);
                GRIDPreferences.deleteGRID(context, GRIDPreferences.ERROR);
                GRIDPreferences.deleteGRID(context, GRIDPreferences.FECHA);

                DatabaseUtils.getDataManager(context).saveConfig(
                        VAL_GRID, "", true);
                DatabaseUtils.getDataManager(context).saveConfig(
                        VAL_GRID_FECHA, "", true);
            }

            // The count is saved even when negative. Once below zero, every further failure
            // decrements it again and repeats the clearing.
            GRIDPreferences.setGRID(context, GRIDPreferences.REINTENTOS,
                    String.valueOf(intentosRestantes));
        }
        else {
            // fechaResult is replaced from the reply even when no GRID came back, so the next
            // request sends that date.
            GRIDResult = logResults.getAsString(TAG_GRID);
            String errorResult = logResults.getAsString(TAG_ERROR);
            fechaResult = logResults.getAsString(TAG_FECHA);

            // Values are stored only when a GRID is present, so a reply with only an error leaves
            // the earlier stored GRID and date in place.
            if (!Utilities.isNullorEmpty(GRIDResult)) {
                GRIDPreferences.setGRID(context, GRIDPreferences.GRID,
                        GRIDResult);
                GRIDPreferences.setGRID(context, GRIDPreferences.ERROR,
                        errorResult);
                GRIDPreferences.setGRID(context, GRIDPreferences.FECHA,
                        fechaResult);

                DatabaseUtils.getDataManager(context).saveConfig(
                        VAL_GRID, GRIDResult, true);
                DatabaseUtils.getDataManager(context).saveConfig(
                        VAL_GRID_FECHA, fechaResult, true);
            }

            // The counter goes back to its maximum only when the reply has no error text. A reply
            // that carries an error neither resets nor decrements it.
            if (Utilities.isNullorEmpty(errorResult))
                resetIntentosRestantes(context);
        }

        // false only when this call used up the last remaining attempt.
        return marcaIniOk;
    }

    /**
     * Obtiene el XML que sera enviado al servicio por POST, el cual contiene
     * los datos del identificador, fecha, direccion ip, etcetera.
     * 
     * @return <code>String</code> con los datos en formato ordenado.
     */
    private static String getGRIDParams(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<ParametrosWS>")
                .append("<Parametro><nombre>IdApp</nombre><valor>")
                .append(GRPreferences.getIdGrupo(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>UID1</nombre><valor>")
                .append(getUID1(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>GRID</nombre><valor>")
                .append(getCurrentGRID(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>McAddress</nombre><valor>")
                .append(getMacAddress(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>FName</nombre><valor>")
                .append(getFName())
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Resolucion</nombre><valor>")
                .append(Screen.getResolucion(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>IP</nombre><valor>")
                .append(getIPAddress())
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>VersionApp</nombre><valor>")
                .append(InfoGR.getVersionName(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Agente</nombre><valor>")
                .append(InfoGR.getUserAgent(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>UniqueID</nombre><valor>")
                .append(getUniqueID(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Fecha</nombre><valor>")
                .append(getCurrentDateGRID(context))
                .append("</valor></Parametro>").append("</ParametrosWS>");

        // StringBuilder writes a null String as the text "null"; replacing every occurrence turns
        // missing values into empty elements.
        return sb.toString().replace("null", "");
    }

    /**
     * Builds the same parameter XML as getGRIDParams, without removing "null", and posts it to
     * pUrl. The parsed reply goes into a GRIDResponse; nothing is stored locally and the retry
     * counter is untouched.
     */
    public static GRIDResponse requestGRID(Context context, String pUrl, String pGrid, String pFecha) {
        GRIDResponse pGridRes = new GRIDResponse();
        StringBuilder pGridParams = new StringBuilder();

        pGridParams.append("<ParametrosWS>")
                .append("<Parametro><nombre>IdApp</nombre><valor>")
                .append(GRPreferences.getIdGrupo(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>UID1</nombre><valor>")
                .append(getUID1(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>GRID</nombre><valor>")
                .append(getCurrentGRID(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>McAddress</nombre><valor>")
                .append(getMacAddress(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>FName</nombre><valor>")
                .append(getFName())
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Resolucion</nombre><valor>")
                .append(Screen.getResolucion(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>IP</nombre><valor>")
                .append(getIPAddress())
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>VersionApp</nombre><valor>")
                .append(InfoGR.getVersionName(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Agente</nombre><valor>")
                .append(InfoGR.getUserAgent(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>UniqueID</nombre><valor>")
                .append(getUniqueID(context))
                .append("</valor></Parametro>")
                .append("<Parametro><nombre>Fecha</nombre><valor>")
                .append(getCurrentDateGRID(context))
                .append("</valor></Parametro>")
                .append("</ParametrosWS>");

        Net.downloadSyncXML(pUrl,
                Xml.Encoding.UTF_8,
                new GRIDContentHandler(pGridRes),
                Net.buildContentValues("parametros", pGridParams.toString()),
                null);

        // Reintenta una vez si el servicio regreso error sin GRID
        if (Utilities.isNullorEmpty(pGridRes.getGrid()) && !Utilities.isNullorEmpty(pGridRes.getError())){
            // The single retry reuses pGridRes, so only the elements present in the second reply
            // overwrite values kept from the first.
            Net.downloadSyncXML(pUrl,
                    Xml.Encoding.UTF_8,
                    new GRIDContentHandler(pGridRes),
                    Net.buildContentValues("parametros", pGridParams.toString()),
                    null);
        }

        // The grid may still be empty here if both attempts failed; callers check getGrid and
        // getError.
        return pGridRes;
    }
}
