package com.tallevel.sociales.objects;

import java.util.List;

/**
 * A category of the sections menu with the sections it groups. Its numeric id is the key it is
 * stored under (idCompound of CategoriaSeccion). urlTR and orden are never filled by the parser,
 * so they stay null and 0.
 */
public class Categoria {

	/**
	 * pos is one overall position; posA..posD and sizeA..sizeD hold one value per column layout,
	 * read through getPosByCols and getSizeByCols.
	 */
	private int idComp;
	private String nombre;
	private String urlTR;
	private int orden;
	private List<Seccion> secciones;

	public int getIdComp() {
		return idComp;
	}

	/**
	 * setId writes idComp, the same value getIdComp returns.
	 */
	public void setId(int id) {
		this.idComp = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getUrlTR() {
		return urlTR;
	}

	public int getOrden() {
		return orden;
	}

	public List<Seccion> getSecciones() {
		return secciones;
	}

	/**
	 * The list is kept as passed, not copied, and stays null until set.
	 */
	public void setSecciones(List<Seccion> secciones) {
		this.secciones = secciones;
	}
}
