/*
 * Holds a related-article record as plain fields with getters and setters and no logic. It is
 * Serializable like the ArticuloBase subclasses in this package but does not extend ArticuloBase,
 * so it has no type, layout or favourites behaviour. Some field names, such as is3idfp,
 * is3fechapub and tipowss, match getters on those subclasses.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

public class ArticuloRel implements Serializable {

    /**
     * Primitive, so an id that was never set reads as 0.
     */
    private int id;
    private String titulo;
    /**
     * Stored as the text received; nothing here parses it as a time.
     */
    private String horaPub;
    private String urlNota;
    private String is3idfp;
    private String is3fechapub;
    private String tipowss;
    /**
     * Spelled imagenURL with a capital URL, unlike imagenUrl in the article subclasses, and its
     * accessors follow that spelling: getImagenURL and setImagenURL.
     */
    private String imagenURL;
    private String resumen;
    /**
     * Kept as text; nothing here parses or checks it as a number.
     */
    private String totalComentarios;
    private String categoria;
    private String it;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHoraPub() {
        return horaPub;
    }

    public void setHoraPub(String horaPub) {
        this.horaPub = horaPub;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrlNota() {
        return urlNota;
    }

    public void setUrlNota(String urlNota) {
        this.urlNota = urlNota;
    }

    public String getIs3idfp() {
        return is3idfp;
    }

    public void setIs3idfp(String is3idfp) {
        this.is3idfp = is3idfp;
    }

    public String getIs3fechapub() {
        return is3fechapub;
    }

    public void setIs3fechapub(String is3fechapub) {
        this.is3fechapub = is3fechapub;
    }

    public String getTipowss() {
        return tipowss;
    }

    public void setTipowss(String tipowss) {
        this.tipowss = tipowss;
    }

    public String getImagenURL() {
        return imagenURL;
    }

    public void setImagenURL(String imagenURL) {
        this.imagenURL = imagenURL;
    }

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getTotalComentarios() {
        return this.totalComentarios;
    }

    public void setTotalComentarios(String totalComentarios) {
        this.totalComentarios = totalComentarios;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getIt() {
        return it;
    }
}
