/*
 * Holds one rail entry as plain data; every field is a String, so it serializes without extra
 * work.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

/**
 * An entry of the Fototienda top five rail. All values arrive as text.
 */
public class TopCincoFT implements Serializable {

	/**
	 * Position and total are text, so ordering or arithmetic needs parsing first; in string order
	 * "10" sorts before "2".
	 */
	private String posicion;
	private String titulo;
	private String prevUrl;
	private String total;

	public String getPosicion() {
		return posicion;
	}

	public void setPosicion(String posicion) {
		this.posicion = posicion;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getPrevUrl() {
		return prevUrl;
	}

	public void setPrevUrl(String prevUrl) {
		this.prevUrl = prevUrl;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
