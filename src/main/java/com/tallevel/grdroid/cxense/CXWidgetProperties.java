/*
 * Holds, in static fields shared by the whole process, the property names that CxWidgetItem reads
 * from each widget item for description, image, article id, category and publish date. A null or
 * empty value makes CxWidgetItem fall back to the name stored in preferences.
 */
package com.tallevel.grdroid.cxense;

public class CXWidgetProperties{

    /**
     * Each field starts null, so CxWidgetItem uses the preference fallback until a setter stores a
     * non-empty name.
     */
    private static String descriptionCx;
    private static String imageCx;
    private static String idfpCx;
    private static String categoryCx;
    private static String fechaPubCx;

    public static String getDescriptionCx() {
        return descriptionCx;
    }

    public static void setDescriptionCx(String descriptionCx) {
        CXWidgetProperties.descriptionCx = descriptionCx;
    }

    public static String getImageCx() {
        return imageCx;
    }

    public static void setImageCx(String imageCx) {
        CXWidgetProperties.imageCx = imageCx;
    }

    public static String getIdfpCx() {
        return idfpCx;
    }

    public static void setIdfpCx(String idfpCx) {
        CXWidgetProperties.idfpCx = idfpCx;
    }

    public static String getCategoryCx() {
        return categoryCx;
    }

    public static void setCategoryCx(String categoryCx) {
        CXWidgetProperties.categoryCx = categoryCx;
    }

    public static String getFechaPubCx() {
        return fechaPubCx;
    }

    public static void setFechaPubCx(String fechaPubCx) {
        CXWidgetProperties.fechaPubCx = fechaPubCx;
    }
}
