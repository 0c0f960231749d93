/*
 * Holds one event as plain data; its text fields are null until set.
 */
package com.tallevel.sociales.objects;

import java.util.List;

/**
 * A recent Fototienda event with its preview and photos. The photo list stays null when the feed
 * sends none.
 */
public class LoMasReciente {

	private String id;
	private String tituloEvento;
	/**
	 * The date is kept as text in whatever form the feed sends.
	 */
	private String fecha;
	private String imagenPreview;
	private String tipoEvento;
	/**
	 * The setter stores the given list itself, so callers of getFotos must handle null and will
	 * see later changes made to that list.
	 */
	private List<FotoLMR> fotos;

	public void setId(String id) {
		this.id = id;
	}

	public String getTituloEvento() {
		return tituloEvento;
	}

	public void setTituloEvento(String tituloEvento) {
		this.tituloEvento = tituloEvento;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getImagenPreview() {
		return imagenPreview;
	}

	public void setImagenPreview(String imagenPreview) {
		this.imagenPreview = imagenPreview;
	}

	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public List<FotoLMR> getFotos() {
		return fotos;
	}

	public void setFotos(List<FotoLMR> fotos) {
		this.fotos = fotos;
	}
}
