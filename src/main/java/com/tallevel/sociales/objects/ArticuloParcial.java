/*
 * Stands in for an article whose full content is not loaded yet, holding title, summary, image URL
 * and article URL. Later it can wrap the full ArticuloBase through setArticulo. Until then it
 * shows the deferred detail layout; after that, the wrapped article chooses the layout.
 */
package com.tallevel.sociales.objects;

import com.tallevel.sociales.R;

import java.io.Serializable;

public class ArticuloParcial extends ArticuloBase implements Serializable {

    public boolean getSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    private String titulo;
    private String resumen;
    private String imagenUrl;
    private String urlArticulo;
    /**
     * Null until setArticulo is called; whether it is set decides what getLayoutId returns.
     */
    private ArticuloBase articulo;
    private boolean save;

    @Override
    public String getTitulo() {
        return this.titulo;
    }

    @Override
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public String getResumen() {
        return this.resumen;
    }

    @Override
    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    @Override
    public String getImagenUrl() {
        return this.imagenUrl;
    }

    @Override
    public void setImagenUrl(String imagenUrl) {
        this.imagenUrl = imagenUrl;
    }

    public String getUrlArticulo() {
        return this.urlArticulo;
    }

    public void setUrlArticulo(String urlArticulo) {
        this.urlArticulo = urlArticulo;
    }

    public ArticuloBase getArticulo() {
        return this.articulo;
    }

    public void setArticulo(ArticuloBase articulo) {
        this.articulo = articulo;
        // Only web articles receive the partial's title, summary and image, and only at this
        // moment, so these setters must run before setArticulo. Values set afterwards are not
        // copied, and fields still unset are copied as null over the web article's own values.
        if(articulo != null && articulo.getTipo() == TIPO_WEB) {
            articulo.setTitulo(titulo);
            articulo.setResumen(resumen);
            // The same URL goes to both the detail image setter and the list image setter.
            articulo.setImagenUrlDetalle(imagenUrl);
            articulo.setImagenUrl(imagenUrl);
        }
    }

    @Override
    public int getLayoutId() {
        return articulo != null ? articulo.getLayoutId() : R.layout.fragment_detail_deferred;
    }
}
