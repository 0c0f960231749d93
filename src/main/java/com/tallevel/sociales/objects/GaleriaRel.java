/*
 * Groups an array of Foto with two identifier strings; unlike Foto, it is not Serializable.
 */
package com.tallevel.sociales.objects;

public class GaleriaRel {

    private String is3idfp;
    private String is3fechapub;
    private Foto[] fotos;

    public GaleriaRel() {
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up here.
     */
    public GaleriaRel(Foto[] items) {
        fotos = items;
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

    public Foto[] getFotos() {
        return fotos;
    }

    public void setFotos(Foto[] fotos) {
        this.fotos = fotos;
    }
}
