/*
 * Represents a rail entry with a title, image, logo, optional GrVideo, a list of child articles
 * and a list of TopCincoFT items, and its constructor types it as TIPO_RIEL. Both lists are null
 * until set. The inyected flag starts false.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;
import java.util.List;

public class ArticuloRiel extends ArticuloBase implements Serializable {
    
    private String titulo;
    private String imagenUrl;
    private GrVideo grVideo;
    /**
     * Starts false and only changes through setInyected.
     */
    private boolean inyected = false;
    private String logoUrl;
    /**
     * Stored by reference, so later changes to the list the caller passed in show up here; null
     * until setChilds.
     */
    private List<ArticuloBase> childs;
    /**
     * Same rule as childs: kept by reference and null until setTopCinco.
     */
    private List<TopCincoFT> topCinco;

    public ArticuloRiel(){
        super();
        setTipo(TIPO_RIEL);
    }

    @Override
    public void setTitulo(String titulo){
        this.titulo = titulo;
    }

    @Override
    public String getTitulo(){
        return titulo;
    }

    @Override
    public void setImagenUrl(String imagenUrl){
        this.imagenUrl = imagenUrl;
    }

    @Override
    public String getImagenUrl(){
        return imagenUrl;
    }

    @Override
    public GrVideo getGrVideo() {
        return grVideo;
    }

    @Override
    public void setGrVideo(GrVideo grVideo) {
        this.grVideo = grVideo;
    }

    public boolean isInyected() {
        return inyected;
    }

    public void setInyected(boolean inyected) {
        this.inyected = inyected;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<ArticuloBase> getChilds() {
        return childs;
    }

    public void setChilds(List<ArticuloBase> childs) {
        this.childs = childs;
    }

    public List<TopCincoFT> getTopCinco() {
        return topCinco;
    }

    public void setTopCinco(List<TopCincoFT> topCinco) {
        this.topCinco = topCinco;
    }

    // sin layout propio
    @Override
    public int getLayoutId() {
        return -1;
    }
}
