/*
 * Builds a CxWidget from one Cxense SDK WidgetItem. Title, URL and click URL come straight from
 * the item, while the other five values are looked up in the item's property map. The property
 * name for each lookup is the one set in CXWidgetProperties. When that name is null or empty, the
 * name is read from GRPreferences under the matching *_CX key. Getters and setters then expose and
 * replace these values.
 */
package com.tallevel.grdroid.cxense;

import android.content.Context;

import com.cxense.cxensesdk.model.WidgetItem;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.utilerias.Utilities;

public class CxWidgetItem implements CxWidget {
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "dominantimage";
    public static final String DATEPUB = "publishtime";
    public static final String CATEGORY = "category0";
    public static final String IDFP = "articleid";

    /**
     * Preference keys under which the fallback property names are stored; they are keys for
     * GRPreferences, not property names inside the widget item.
     */
    public static final String DESCRIPTION_CX = "descriptionCx";
    public static final String IMAGE_CX = "imageCx";
    public static final String DATEPUB_CX = "datePubCx";
    public static final String CATEGORY_CX = "categoryCx";
    public static final String IDFP_CX = "idFpCx";

    private String titulo;

    private String resumen;

    private String is3idfp;

    private String clickUrl;

    private String url;

    private String imagenUrl;

    private String fechaPub;

    private String category;

    public CxWidgetItem(Context context, WidgetItem item) {
        this.titulo = item.title;
        // Example: with no description name set in CXWidgetProperties, the name saved under
        // "descriptionCx" is used; if that is "description", the item's "description" property
        // becomes the summary. The value is cast to String, so a non-string property throws
        // ClassCastException.
        this.resumen = (String) item.getProperties().get(Utilities.isNullorEmpty(CXWidgetProperties.getDescriptionCx()) ? GRPreferences.getPropertiesCx(context, DESCRIPTION_CX) : CXWidgetProperties.getDescriptionCx());
        this.imagenUrl = (String) item.getProperties().get(Utilities.isNullorEmpty(CXWidgetProperties.getImageCx()) ? GRPreferences.getPropertiesCx(context, IMAGE_CX) : CXWidgetProperties.getImageCx());
        this.is3idfp = (String) item.getProperties().get(Utilities.isNullorEmpty(CXWidgetProperties.getIdfpCx()) ? GRPreferences.getPropertiesCx(context, IDFP_CX) : CXWidgetProperties.getIdfpCx());
        this.category = (String) item.getProperties().get(Utilities.isNullorEmpty(CXWidgetProperties.getCategoryCx()) ? GRPreferences.getPropertiesCx(context, CATEGORY_CX) : CXWidgetProperties.getCategoryCx());
        this.fechaPub = (String) item.getProperties().get(Utilities.isNullorEmpty(CXWidgetProperties.getFechaPubCx()) ? GRPreferences.getPropertiesCx(context, DATEPUB_CX) : CXWidgetProperties.getFechaPubCx());
        this.url = item.url;
        this.clickUrl = item.clickUrl;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public String getIs3idfp() {
        return is3idfp;
    }

    public void setIs3idfp(String is3idfp) {
        this.is3idfp = is3idfp;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImagenUrl() {
        return imagenUrl;
    }

    public void setImagenUrl(String imagenUrl) {
        this.imagenUrl = imagenUrl;
    }

    /**
     * getCategory/setCategory and getCategoria/setCategoria read and write the same field.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategoria() {
        return this.category;
    }

    public void setCategoria(String categoria) {
        this.category = categoria;
    }

    public String getFechaPub() {
        return fechaPub;
    }

    public void setFechaPub(String fechaPub) {
        this.fechaPub = fechaPub;
    }
}
