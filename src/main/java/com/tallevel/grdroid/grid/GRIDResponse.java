package com.tallevel.grdroid.grid;

/**
 * Respuesta del servicio WSGr: el GRID asignado, el error y la fecha que regresa el servicio.
 */
public class GRIDResponse {

    private String grid;
    private String error;
    private String fecha;

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The date is kept as the text the service sends, with no parsing.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
