/*
 * Holds one print note as plain data; the page image comes from the Thumbnail base class, and the
 * note's texts and stats values live in the fields below, each null until set.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.imagenes.Thumbnail;

import java.io.Serializable;
import java.util.Map;

/**
 * A note of a print-edition page. Its thumbnail is the page image, and extraData keeps any
 * unknown tag found in its extras block, keyed by tag name.
 */
public class ImpresaArticulo extends Thumbnail implements Serializable {

	private String idArticulo;
	private String titulo;
	private String balazo;
	private String autor;
	/**
	 * Date and time are kept as a string; no format is enforced here.
	 */
	private String fechaHora;
	/**
	 * The body text is stored as received, without change.
	 */
	private String contenido;
	/**
	 * Stats identifiers are kept as text as received.
	 */
	private String is3idfp;
	private String is3fecha;
	private String tipoWss;
	private String libre;
	/**
	 * The setter stores the caller's map itself, so later changes to it show here; serializing
	 * this object needs that map's class to be serializable.
	 */
	private Map<String, String> extraData;

	public String getIdArticulo() {
		return idArticulo;
	}

	public void setIdArticulo(String idArticulo) {
		this.idArticulo = idArticulo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getBalazo() {
		return balazo;
	}

	public void setBalazo(String balazo) {
		this.balazo = balazo;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}

	public void setIs3fecha(String is3fecha) {
		this.is3fecha = is3fecha;
	}

	public void setTipoWss(String tipoWss) {
		this.tipoWss = tipoWss;
	}

	public void setLibre(String libre) {
		this.libre = libre;
	}

	public void setExtraData(Map<String, String> extraData) {
		this.extraData = extraData;
	}
}
