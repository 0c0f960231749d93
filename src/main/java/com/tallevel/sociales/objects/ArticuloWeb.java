/*
 * Represents a web article item, holding title, summary, category, publication date, format, the
 * is3 identifiers, an image URL and a clickUrl. It shares the generic media detail layout with
 * ArticuloVideo, shows the open-URL icon, and can be saved as a favourite.
 */
package com.tallevel.sociales.objects;

import com.tallevel.sociales.R;

import java.io.Serializable;

public class ArticuloWeb extends ArticuloBase implements Serializable {
    
    private String titulo;
    private String resumen;
    private String imagenUrl;
    private String categoria;
    private String fechaPub;
    private String tipoFormato;
    private String is3idfp;
    private String is3fechapub;
    /**
     * Read and written only through its own getter and setter; no overridden ArticuloBase method
     * here returns it.
     */
    private String clickUrl;

    public ArticuloWeb(){
        super();
        // Sets the inherited type field directly to 7 instead of calling setTipo.
        tipo = 7;
    }

    @Override
    public String getTitulo() {
        return titulo;
    }

    @Override
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public String getResumen() {
        return resumen;
    }

    @Override
    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    @Override
    public String getCategoria() {
        return categoria;
    }

    @Override
    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    @Override
    public String getFechaPub() {
        return fechaPub;
    }

    @Override
    public void setFechaPub(String fechaPub) {
        this.fechaPub = fechaPub;
    }

    @Override
    public String getTipoFormato() {
        return tipoFormato;
    }

    @Override
    public void setTipoFormato(String tipoFormato) {
        this.tipoFormato = tipoFormato;
    }

    @Override
    public String getIs3idfp() {
        return is3idfp;
    }

    @Override
    public void setIs3idfp(String is3idfp) {
        this.is3idfp = is3idfp;
    }

    @Override
    public String getIs3fechapub() {
        return is3fechapub;
    }

    @Override
    public void setIs3fechapub(String is3fechapub) {
        this.is3fechapub = is3fechapub;
    }

    @Override
    public String getImagenUrl() {
        return imagenUrl;
    }

    /**
     * Only this setter stores an image in this class, because setImagenUrlDetalle is not
     * overridden here. So when ArticuloParcial passes one URL to both setters, this field is the
     * one sure to hold it.
     */
    @Override
    public void setImagenUrl(String imagenUrl) {
        this.imagenUrl = imagenUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Web items can be saved as favourites, the same as videos.
     */
    @Override
    public boolean saveToFav(){
        return true;
    }

    @Override
    public int getMediaIcon() {
        return R.drawable.ic_open_url;
    }

    @Override
    public int getMediaIconRes() {
        return R.drawable.ic_media_web;
    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_detail_media;
    }
}
