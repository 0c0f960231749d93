/*
 * Holds five text columns as plain data, each null until its setter runs.
 */
package com.tallevel.sociales.objects;

/**
 * The few columns of a Seccion needed to open its portada.
 */
public class SeccionLight {

	private String id;
	private String nombre;
	/**
	 * The checksum is kept as text as read; nothing here compares it.
	 */
	private String checksum;
	private String urlTR;
	/**
	 * The videos URL may be null when none was set, so readers should check it before use.
	 */
	private String urlVideos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getUrlTR() {
		return urlTR;
	}

	public void setUrlTR(String urlTR) {
		this.urlTR = urlTR;
	}

	public String getUrlVideos() {
		return urlVideos;
	}

	public void setUrlVideos(String urlVideos) {
		this.urlVideos = urlVideos;
	}
}
