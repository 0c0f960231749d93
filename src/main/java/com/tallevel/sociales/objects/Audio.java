/*
 * Holds one audio item: the constructor sets tipo to TIPO_AUDIO, and the overridden text, date and
 * image accessors of ArticuloBase read and write fields of this class. mp3Url is added for the
 * media itself. getLayoutId reports NO_LAYOUT.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

/**
 * Audio item, tipo 4: the article data the audio bar needs to play its mp3 and report it. It has no
 * detail screen of its own.
 */
public class Audio extends ArticuloBase implements Serializable {

	private String titulo;
	private String resumen;
	private String categoria;
	private String fechaPub;
	private String is3idfp;
	private String is3fechapub;
	private String tipowss;
	private String imagenUrl;
	private String mp3Url;

	public Audio() {
		super();
		// tipo is inherited; setting it here marks every Audio instance as TIPO_AUDIO from
		// construction.
		tipo = TIPO_AUDIO;
	}

	/**
	 * This override and the others below keep their values in this class's own fields, so
	 * ArticuloBase's storage for them is not used.
	 */
	@Override
	public String getTitulo() {
		return titulo;
	}

	@Override
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	@Override
	public String getResumen() {
		return resumen;
	}

	@Override
	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	@Override
	public String getCategoria() {
		return categoria;
	}

	@Override
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	@Override
	public String getFechaPub() {
		return fechaPub;
	}

	@Override
	public void setFechaPub(String fechaPub) {
		this.fechaPub = fechaPub;
	}

	@Override
	public String getIs3idfp() {
		return is3idfp;
	}

	@Override
	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}

	@Override
	public String getIs3fechapub() {
		return is3fechapub;
	}

	@Override
	public void setIs3fechapub(String is3fechapub) {
		this.is3fechapub = is3fechapub;
	}

	@Override
	public String getTipowss() {
		return tipowss;
	}

	@Override
	public void setTipowss(String tipowss) {
		this.tipowss = tipowss;
	}

	@Override
	public String getImagenUrl() {
		return imagenUrl;
	}

	@Override
	public void setImagenUrl(String imagenUrl) {
		this.imagenUrl = imagenUrl;
	}

	/**
	 * Media address kept beside the article data; no checks are made on it.
	 */
	public String getMp3Url() {
		return mp3Url;
	}

	public void setMp3Url(String mp3Url) {
		this.mp3Url = mp3Url;
	}

	@Override
	public int getLayoutId() {
		// NO_LAYOUT, so no list layout is given for this item.
		return NO_LAYOUT;
	}
}
