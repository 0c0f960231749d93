/*
 * Groups a list of SeccionImpresa objects under one id, with a description and a cover image URL;
 * every accessor reads or replaces a field directly, with no checks.
 */
package com.tallevel.sociales.objects;

import java.util.List;

public class GrupoImpresa {
	
	private String descripcion;
	private String urlCover;
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getUrlCover() {
		return urlCover;
	}
	public String getIdGrupo() {
		return idGrupo;
	}
	public void setUrlCover(String urlCover) {
		this.urlCover = urlCover;
	}
	public void setIdGrupo(String idGrupo) {
		this.idGrupo = idGrupo;
	}
	private String idGrupo;
	private List<SeccionImpresa> secciones;

	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this group.
	 */
	public List<SeccionImpresa> getSecciones() {
		return secciones;
	}
	public void setSecciones(List<SeccionImpresa> secciones) {
		this.secciones = secciones;
	}
}
