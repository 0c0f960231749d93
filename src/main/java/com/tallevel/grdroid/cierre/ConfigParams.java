/*
 * Holds the app's remote configuration values as plain, mutable String properties. Each getter
 * returns exactly what its setter last stored, and nothing is validated, trimmed, parsed or
 * defaulted, so every property reads as null until its setter is called. Most properties are
 * endpoint addresses, while the rest are identifiers, product lists, timing and display values,
 * all kept as text. The versions value has two accessor pairs, one of them deprecated, and both
 * pairs share a single field.
 */
package com.tallevel.grdroid.cierre;

public class ConfigParams {

    /**
     * No constructor or initializer assigns these fields, so each one starts as null and only
     * changes through its setter.
     */
    private String urlGrid;
    /**
     * Held as text even though it sits beside the grid URL; nothing here converts it to a count or
     * a delay.
     */
    private String retryGrid;
    private String urlTransformer;
    private String urlAccesoSwg;
    private String urlEntitlements;
    private String urlValidaAccesoGPS;
    private String urlEsquema;
    /**
     * Kept as a String so leading zeros or non-numeric characters pass through unchanged.
     */
    private String idTicket;
    private String urlInfostats;
    private String urlInfostats3;
    private String urlRegistroCompra;
    private String urlLinkTokenSwg;
    private String urlAppExperience;
    private String infoSwG;
    /**
     * The trial time is stored unparsed, so its unit and format are not fixed by this class.
     */
    private String tiempoTrial;
    private String urlXmlEspecial;
    private String urlServicios;
    private String urlAccesoOpciones;
    private String urlSaveUserData;
    private String urlSavePurchaseSwg;
    private String urlAccesoInapp;
    /**
     * A single String rather than a list; nothing here splits it into separate identifiers.
     */
    private String productIdsSwg;
    private String productIdsTrialSwg;
    private String entitlementsPubId;
    /**
     * Backs both getVersionsSwG/setVersionsSwG and the deprecated getVersionesSwG/setVersionesSwG,
     * so a write through either pair is seen by both getters.
     */
    private String versionesSwG;
    private String cx_load_ads;
    /**
     * Its accessors are deprecated, but the field still stores and returns whatever is set.
     */
    private String perfilSuscriptor;
    private String urlOptMember;
    private String urlReasignaReg;
    private String urlAsociaFBSlotPrincipal;
    private String urlQuitarSesion;
    private String urlAmResultado;

    /**
     * These five Cx values are independent of each other and of the fields above; none is derived
     * from another.
     */
    private String descriptionCx;
    private String imageCx;
    private String categoryCx;
    private String idfpCx;
    /**
     * The date is held as raw text, and no format is enforced or parsed.
     */
    private String datePubCx;

    public String getUrlAccesoInapp() {
        return urlAccesoInapp;
    }

    public void setUrlAccesoInapp(String urlAccesoInapp) {
        this.urlAccesoInapp = urlAccesoInapp;
    }

    /**
     * Url utilizada para validar el parametro GPS.
     * */
    public String getUrlValidaAccesoGPS() {
        return urlValidaAccesoGPS;
    }

    public void setUrlValidaAccesoGPS(String urlValidaAccesoGPS) {
        this.urlValidaAccesoGPS = urlValidaAccesoGPS;
    }

    /**
     * Url utilizada para obtener los xml especiales.
     * */
    public String getUrlXmlEspecial() {
        return urlXmlEspecial;
    }

    public void setUrlXmlEspecial(String urlXmlEspecial) {
        this.urlXmlEspecial = urlXmlEspecial;
    }

    public String getUrlAccesoOpciones() {
        return urlAccesoOpciones;
    }

    public void setUrlAccesoOpciones(String urlAccesoOpciones) {
        this.urlAccesoOpciones = urlAccesoOpciones;
    }

    public String getUrlServicios() {
        return urlServicios;
    }

    public void setUrlServicios(String urlServicios) {
        this.urlServicios = urlServicios;
    }

    /**
    *Tiempo trial**/
    public String getTiempoTrial() {
        return tiempoTrial;
    }

    public void setTiempoTrial(String tiempoTrial) {
        this.tiempoTrial = tiempoTrial;
    }

    /**
     * Url utilizada para obtener el esquema.
     * */
    public String getUrlEsquema() {
        return urlEsquema;
    }

    public void setUrlEsquema(String urlEsquema) {
        this.urlEsquema = urlEsquema;
    }

    public String getUrlInfostats() {
        return urlInfostats;
    }

    public void setUrlInfostats(String urlInfostats) {
        this.urlInfostats = urlInfostats;
    }

    public String getUrlInfostats3() {
        return urlInfostats3;
    }

    public void setUrlInfostats3(String urlInfostats3) {
        this.urlInfostats3 = urlInfostats3;
    }

    /**
     * Esta url se utiliza para obtener el grid.
     * */
    public String getUrlGrid() {
        return urlGrid;
    }

    public void setUrlGrid(String urlGrid) {
        this.urlGrid = urlGrid;
    }

    public String getUrlTransformer() {
        return urlTransformer;
    }

    public void setUrlTransformer(String urlTransformer) {
        this.urlTransformer = urlTransformer;
    }

    public String getUrlRegistroCompra() {
        return urlRegistroCompra;
    }

    public void setUrlRegistroCompra(String urlRegistroCompra) {
        this.urlRegistroCompra = urlRegistroCompra;
    }

    /**
     * Returns the raw text; null means setRetryGrid has not been called yet.
     */
    public String getRetryGrid() {
        return retryGrid;
    }

    public void setRetryGrid(String retryGrid) {
        this.retryGrid = retryGrid;
    }

    public String getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(String idTicket) {
        this.idTicket = idTicket;
    }

    public String getUrlAccesoSwg() {
        return urlAccesoSwg;
    }

    public void setUrlAccesoSwg(String urlAccesoSwg) {
        this.urlAccesoSwg = urlAccesoSwg;
    }

    public String getUrlEntitlements() {
        return urlEntitlements;
    }

    public void setUrlEntitlements(String urlEntitlements) {
        this.urlEntitlements = urlEntitlements;
    }

    public String getUrlSaveUserData() {
        return urlSaveUserData;
    }

    public void setUrlSaveUserData(String urlSaveUserData) {
        this.urlSaveUserData = urlSaveUserData;
    }

    public String getUrlSavePurchaseSwg() {
        return urlSavePurchaseSwg;
    }

    public void setUrlSavePurchaseSwg(String urlSavePurchaseSwg) {
        this.urlSavePurchaseSwg = urlSavePurchaseSwg;
    }

    public String getUrlLinkTokenSwg() {
        return urlLinkTokenSwg;
    }

    public void setUrlLinkTokenSwg(String urlLinkTokenSwg) {
        this.urlLinkTokenSwg = urlLinkTokenSwg;
    }

    public String getUrlAppExperience() {
        return urlAppExperience;
    }

    public void setUrlAppExperience(String urlAppExperience) {
        this.urlAppExperience = urlAppExperience;
    }

    /**
     * @return Regresa Productos de pago
     * */
    public String getProductIdsSwg() {
        // Returned exactly as stored, including any separators inside the string.
        return productIdsSwg;
    }

    public void setProductIdsSwg(String productIdsSwg) {
        this.productIdsSwg = productIdsSwg;
    }


    /**
     * @return Regresa Productos que son trial.
     * */
    public String getProductIdsTrialSwg() {
        // Kept apart from productIdsSwg, and neither value is checked against the other for
        // overlap.
        return productIdsTrialSwg;
    }

    public void setProductIdsTrialSwg(String productIdsTrialSwg) {
        this.productIdsTrialSwg = productIdsTrialSwg;
    }

    /**Versiones de suscripciones de Google**/
    public String getVersionsSwG() {
        return versionesSwG;
    }

    /**
     * Writes the shared versionesSwG field, so getVersionesSwG returns this value as well.
     */
    public void setVersionsSwG(String versionesSwG) {
        this.versionesSwG = versionesSwG;
    }

    /**mensajes informativos swg**/
    public String getInfoSwG() {
        return infoSwG;
    }

    public void setInfoSwG(String infoSwG) {
        this.infoSwG = infoSwG;
    }

    public String getEntitlementsPubId() {
        return entitlementsPubId;
    }

    public void setEntitlementsPubId(String entitlementsPubId) {
        this.entitlementsPubId = entitlementsPubId;
    }

    /**
     * Deprecated but still working: returns what setPerfilSuscriptor last stored, or null.
     */
    @Deprecated
    public String getPerfilSuscriptor() {
        return perfilSuscriptor;
    }

    @Deprecated
    public void setPerfilSuscriptor(String perfilSuscriptor) {
        this.perfilSuscriptor = perfilSuscriptor;
    }

    /**
     * A flag-like value kept as a String; no boolean conversion happens here.
     */
    public String getCx_load_ads() {
        return cx_load_ads;
    }

    public void setCx_load_ads(String cx_load_ads) {
        this.cx_load_ads = cx_load_ads;
    }

    /**
     * Deprecated alias of getVersionsSwG that reads the same field, so moving callers to the newer
     * name changes no behavior.
     */
    @Deprecated
    public String getVersionesSwG() {
        return versionesSwG;
    }

    /**
     * Deprecated alias of setVersionsSwG that writes the same field; whichever setter runs last
     * wins.
     */
    @Deprecated
    public void setVersionesSwG(String versionesSwG) {
        this.versionesSwG = versionesSwG;
    }

    public String getUrlOptMember() {
        return urlOptMember;
    }

    public void setUrlOptMember(String urlOptMember) {
        this.urlOptMember = urlOptMember;
    }

    public String getUrlReasignaReg() {
        return urlReasignaReg;
    }

    public void setUrlReasignaReg(String urlReasignaReg) {
        this.urlReasignaReg = urlReasignaReg;
    }

    public String getUrlAsociaFBSlotPrincipal() {
        return urlAsociaFBSlotPrincipal;
    }

    public void setUrlAsociaFBSlotPrincipal(String urlAsociaFBSlotPrincipal) {
        this.urlAsociaFBSlotPrincipal = urlAsociaFBSlotPrincipal;
    }

    public String getUrlQuitarSesion() {
        return urlQuitarSesion;
    }

    public void setUrlQuitarSesion(String urlQuitarSesion) {
        this.urlQuitarSesion = urlQuitarSesion;
    }

    public String getUrlAmResultado() {
        return urlAmResultado;
    }

    public void setUrlAmResultado(String urlAmResultado) {
        this.urlAmResultado = urlAmResultado;
    }

    public String getDescriptionCx() {
        return descriptionCx;
    }

    public void setDescriptionCx(String descriptionCx) {
        this.descriptionCx = descriptionCx;
    }

    public String getImageCx() {
        return imageCx;
    }

    public void setImageCx(String imageCx) {
        this.imageCx = imageCx;
    }

    public String getIdfpCx() {
        return idfpCx;
    }

    public void setIdfpCx(String idfpCx) {
        this.idfpCx = idfpCx;
    }

    public String getCategoryCx() {
        return categoryCx;
    }

    public void setCategoryCx(String categoryCx) {
        this.categoryCx = categoryCx;
    }

    public String getDatePubCx() {
        return datePubCx;
    }

    public void setDatePubCx(String datePubCx) {
        // Stores the date text as given, without checking or normalising it.
        this.datePubCx = datePubCx;
    }
}
