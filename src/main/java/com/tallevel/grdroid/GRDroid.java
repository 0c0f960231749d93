/*
 * Sets up the library from the host app in two steps. libreriaCompleta persists the app's identity
 * values. setConfigParams copies URLs and options from a ConfigParams into Cierre's static
 * settings, preferences and CX widget properties, then runs init. init stores device identifiers
 * and starts the scheme download and access validation. libreriaCompleta should run first, because
 * init looks up the scheme id under the plaza id that it stored.
 */
package com.tallevel.grdroid;

import android.content.Context;
import android.provider.Settings;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.ConfigParams;
import com.tallevel.grdroid.cxense.CXWidgetProperties;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.grid.GRIDPreferences;
import com.tallevel.grdroid.infostats.InfoStatsVariables;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Utilities;

public final class GRDroid {
    /**
     * Only stores values; init is reached solely through setConfigParams, so that call is still
     * needed to start the access checks.
     */
    public static void libreriaCompleta(Context context, String idGrupo, String appVersion, String appName, String plazaId, String grcIdCom, String grcIdElem) {
        GRPreferences.setIdGrupo(context, idGrupo);
        GRPreferences.setAppVersion(context, appVersion);
        GRPreferences.setAppName(context, appName);
        GRPreferences.setPlazaId(context, plazaId);
        InfoStatsVariables.setGrcIdCom(context, grcIdCom);
        InfoStatsVariables.setGrcIdElem(context, grcIdElem);
    }

    public static void setConfigParams(Context context, ConfigParams pConfigParams) {
        // A null ConfigParams makes the whole call a no-op: no setting changes and init never
        // runs.
        if (pConfigParams != null) {
            // Saved timing values are loaded before the new settings are applied; init later
            // writes them back with Cierre.saveTiempos.
            Cierre.recuperarTiempos(context);
            Cierre.setUrlReasignaReg(pConfigParams.getUrlReasignaReg());
            Cierre.setUrlWSAccesoGPS(pConfigParams.getUrlValidaAccesoGPS());
            Cierre.setPathXMLEscape(pConfigParams.getUrlXmlEspecial());
            Cierre.setPathAccesoOpciones(pConfigParams.getUrlAccesoOpciones());
            Cierre.setUrlAccesoInapp(pConfigParams.getUrlAccesoInapp());
            Cierre.setPathRegistroCompra(pConfigParams.getUrlRegistroCompra());
            Cierre.setPathServiciosSubscriptor(pConfigParams.getUrlServicios());
            Cierre.setTiempoAlertaTrial(pConfigParams.getTiempoTrial());
            Cierre.setIdTicket(pConfigParams.getIdTicket());
            Cierre.setPathEsquema(pConfigParams.getUrlEsquema());
            Cierre.setUrlAccesoSwg(pConfigParams.getUrlAccesoSwg());
            Cierre.setUrlOptMember(pConfigParams.getUrlOptMember());
            Cierre.setUrlEntitlements(pConfigParams.getUrlEntitlements());
            Cierre.setUrlSaveUserDataSwg(pConfigParams.getUrlSaveUserData());
            Cierre.setUrlSavePurchaseSwg(pConfigParams.getUrlSavePurchaseSwg());
            Cierre.setUrlLinkTokenSwg(pConfigParams.getUrlLinkTokenSwg());
            Cierre.setUrlAppExperience(pConfigParams.getUrlAppExperience());
            Cierre.setProductIdsSwg(pConfigParams.getProductIdsSwg());
            Cierre.setProductIdsTrialSwg(pConfigParams.getProductIdsTrialSwg());
            Cierre.setVersionesSwG(pConfigParams.getVersionsSwG());
            Cierre.setInfoSwG(pConfigParams.getInfoSwG());
            Cierre.setEntitlemensPubId(pConfigParams.getEntitlementsPubId());
            Cierre.setUrlAsociaFBSlotPrincipal(pConfigParams.getUrlAsociaFBSlotPrincipal());
            Cierre.setUrlQuitarSesion(pConfigParams.getUrlQuitarSesion());
            Cierre.setUrlAmResultado(pConfigParams.getUrlAmResultado());
            GRPreferences.setTransformerUrl(context, pConfigParams.getUrlTransformer());
            InfoStatsVariables.setUrlInfoStats(context, pConfigParams.getUrlInfostats());
            InfoStatsVariables.setUrlInfoStats3(context, pConfigParams.getUrlInfostats3());
            GRIDPreferences.setGRID(context, 5, pConfigParams.getUrlGrid());
            GRIDPreferences.setGRID(context, 4, pConfigParams.getRetryGrid());
            GRPreferences.setLoadCXAds(context, pConfigParams.getCx_load_ads());
            // Each CX field name falls back to a fixed default when the config value is null or
            // empty. The value is set on CXWidgetProperties, then read back and persisted under
            // its own preference key. For example, an empty getImageCx() yields dominantimage,
            // which is stored under the key imageCx.
            CXWidgetProperties.setDescriptionCx(Utilities.isNullorEmpty(pConfigParams.getDescriptionCx()) ? "description" : pConfigParams.getDescriptionCx());
            GRPreferences.setPropertiesCx(context, "descriptionCx", CXWidgetProperties.getDescriptionCx());
            CXWidgetProperties.setImageCx(Utilities.isNullorEmpty(pConfigParams.getImageCx()) ? "dominantimage" : pConfigParams.getImageCx());
            GRPreferences.setPropertiesCx(context, "imageCx", CXWidgetProperties.getImageCx());
            CXWidgetProperties.setIdfpCx(Utilities.isNullorEmpty(pConfigParams.getIdfpCx()) ? "articleid" : pConfigParams.getIdfpCx());
            GRPreferences.setPropertiesCx(context, "idFpCx", CXWidgetProperties.getIdfpCx());
            CXWidgetProperties.setCategoryCx(Utilities.isNullorEmpty(pConfigParams.getCategoryCx()) ? "category0" : pConfigParams.getCategoryCx());
            GRPreferences.setPropertiesCx(context, "categoryCx", CXWidgetProperties.getCategoryCx());
            CXWidgetProperties.setFechaPubCx(Utilities.isNullorEmpty(pConfigParams.getDatePubCx()) ? "publishtime" : pConfigParams.getDatePubCx());
            GRPreferences.setPropertiesCx(context, "datePubCx", CXWidgetProperties.getFechaPubCx());
            init(context);
        }
    }

    /**
     * Fills in the device identifiers, then starts the Cierre steps in a fixed order: scheme
     * download, saving timings and paths, reloading scheme and access data, and an asynchronous
     * access check.
     */
    private static void init(Context pContext) {
        // ANDROID_ID from Settings.Secure can be null or empty, in which case GRID.getUniqueID
        // supplies the id instead.
        String androidId = Settings.Secure.getString(pContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Utilities.isNullorEmpty(androidId)) {
            androidId = GRID.getUniqueID(pContext);
        }
        GRPreferences.setAndroidDeviceId(pContext, androidId);
        GRPreferences.setUid1(pContext, InfoGR.createDeviceID(pContext));
        GRPreferences.setUid2(pContext, InfoGR.createDeviceID2(pContext));
        // The scheme id is looked up per plaza, so the key read here depends on the plaza id
        // stored earlier by libreriaCompleta.
        CierreApp.downloadXMLEsquema(pContext, GRPreferences.getEsquemaId(pContext, GRPreferences.getPlazaId(pContext)));
        Cierre.saveTiempos(pContext);
        Cierre.guardarPaths(pContext);
        Cierre.recuperarEsquema(pContext);
        Cierre.recuperarDatosAcceso(pContext);
        CierreApp.validarAccesoAsync(pContext, false);
    }
}
