/*
 * Extends Foto with extra metadata: date, preview path, section, event, photographer, people,
 * captions, element type, folio, teaser URL and canonical URL, plus an advertisement flag. Its
 * implicit constructor runs Foto's, so every instance is typed TIPO_FOTO, and it is Serializable
 * through Foto.
 */
package com.tallevel.sociales.objects;

public class Fototienda extends Foto {

    /**
     * Defaults to false until setAdvertisement is called.
     */
    private boolean advertisement;
    private String fecha;
    private String pathPreview;
    private String seccion;
    private String evento;
    private String fotografo;
    /**
     * Separate from the personajes field in FotoLMR; nothing here copies between the two.
     */
    private String personajes;
    /**
     * Stored alongside the caption inherited through getPie; the two are not linked here.
     */
    private String captions;
    private String tipoElemento;
    /**
     * Distinct from the ftVidFolio inherited from Foto.
     */
    private String folio;
    private String urlTeaser;
    private String urlCanonica;

    public boolean isAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(boolean advertisement) {
        this.advertisement = advertisement;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getPathPreview() {
        return pathPreview;
    }

    public void setPathPreview(String pathPreview) {
        this.pathPreview = pathPreview;
    }

    public String getSeccion() {
        return seccion;
    }

    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }

    public String getEvento() {
        return evento;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public String getFotografo() {
        return fotografo;
    }

    public void setFotografo(String fotografo) {
        this.fotografo = fotografo;
    }

    public String getPersonajes() {
        return personajes;
    }

    public void setPersonajes(String personajes) {
        this.personajes = personajes;
    }

    public String getCaptions() {
        return captions;
    }

    public void setCaptions(String captions) {
        this.captions = captions;
    }

    public String getTipoElemento() {
        return tipoElemento;
    }

    public void setTipoElemento(String tipoElemento) {
        this.tipoElemento = tipoElemento;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getUrlTeaser() {
        return urlTeaser;
    }

    public void setUrlTeaser(String urlTeaser) {
        this.urlTeaser = urlTeaser;
    }

    public String getUrlCanonica() {
        return urlCanonica;
    }

    public void setUrlCanonica(String urlCanonica) {
        this.urlCanonica = urlCanonica;
    }
}
