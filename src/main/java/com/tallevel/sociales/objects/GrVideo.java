/*
 * Holds one video feed entry (a channel id, a name, a program id, a program category id and a feed
 * URL) with plain getters and setters, and is Serializable so instances can go through Java object
 * streams.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

public class GrVideo implements Serializable{
	private int idCanal;
	private String nombre;
	private int idPrograma;
	private int idCategoriaPrograma;
	private String feedUrl;

	public GrVideo(){}

	/**
	 * Sets only the program, category and feed URL; idCanal stays 0 and nombre stays null until
	 * their setters are called.
	 */
	public GrVideo(int idPrograma, int idCategoriaPrograma, String feedUrl) {
		this.idPrograma = idPrograma;
		this.idCategoriaPrograma = idCategoriaPrograma;
		this.feedUrl = feedUrl;
	}

	public int getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(int idCanal) {
		this.idCanal = idCanal;
	}

	public int getIdPrograma() {
		return idPrograma;
	}

	public void setIdPrograma(int idPrograma) {
		this.idPrograma = idPrograma;
	}

	public int getIdCategoriaPrograma() {
		return idCategoriaPrograma;
	}

	public void setIdCategoriaPrograma(int idCategoriaPrograma) {
		this.idCategoriaPrograma = idCategoriaPrograma;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}
