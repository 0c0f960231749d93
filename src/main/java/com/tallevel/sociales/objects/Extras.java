package com.tallevel.sociales.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Secondary content of an article: a titled list of related items, shown at the given index after
 * the prime/header. The list stays null until it is set.
 */
public class Extras implements Serializable {

	/**
	 * Serializing an Extras also writes lstExtras, so the list and its ArticuloBase items must be
	 * serializable.
	 */
	private int index;
	private String titulo;
	private List<ArticuloBase> lstExtras;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public List<ArticuloBase> getLstExtras() {
		return lstExtras;
	}

	public void setLstExtras(List<ArticuloBase> lstExtras) {
		this.lstExtras = lstExtras;
	}
}
