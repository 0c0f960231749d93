package com.tallevel.grdroid.cierre.paywall;

/**
 * Una experiencia de contenido, seccion, modulo o contexto: el id del elemento, su nombre, la
 * cantidad de contenidos abiertos y el periodo en dias en que aplican.
 */
public class ExpItem {

    private String id;
    private String name;
    /**
     * The number of contents opened. It applies within the period below, counted in days.
     */
    private int quantity;
    private int period;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
