package com.tallevel.grdroid.objects;

/**
 * Respuesta del servicio que asocia una cuenta de Google a un slot de la suscripcion: el estatus y
 * su descripcion, tambien en español.
 */
public class AsociaGoogle {

    private String idEstatus;
    private String descripcion;
    private String descripcionSp;

    public String getIdEstatus() {
        return idEstatus;
    }

    public void setIdEstatus(String idEstatus) {
        this.idEstatus = idEstatus;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionSp() {
        return descripcionSp;
    }

    public void setDescripcionSp(String descripcionSp) {
        this.descripcionSp = descripcionSp;
    }
}
