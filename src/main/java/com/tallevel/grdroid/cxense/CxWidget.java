/*
 * Describes one recommendation entry built from a widget result: title, summary, article id, click
 * and target URLs, image URL, category and publish date, each read and written as a string.
 */
package com.tallevel.grdroid.cxense;

public interface CxWidget {

    /**
     * Default property keys; CxWidgetItem redeclares the same values as its own constants.
     */
    public static String DESCRIPTION = "description";
    public static String IMAGE = "dominantimage";
    public static String DATEPUB = "publishtime";
    public static String CATEGORY = "category0";
    public static String IDFP = "articleid";

    public String getTitulo();
    public void setTitulo(String titulo);
    public String getResumen();
    public void setResumen(String resumen);
    public String getIs3idfp();
    public void setIs3idfp(String is3idfp);
    public String getClickUrl();
    public void setClickUrl(String clickUrl);
    public String getImagenUrl();
    public void setImagenUrl(String imagenUrl);
    public String getUrl();
    public void setUrl(String url);

    public String getCategoria();
    public void setCategoria(String categoria);
    public String getFechaPub();
    public void setFechaPub(String fechaPub);
}
