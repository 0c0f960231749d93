/*
 * Describes one printed section as a Serializable Thumbnail. It holds text fields for ids, names,
 * aspect, publication date, periodicity, directory, display and checksum, a libre flag and the
 * list of PaginaImpresa pages. Accessors read or replace fields directly; only setLibre(String)
 * converts its input.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.imagenes.Thumbnail;

import java.io.Serializable;
import java.util.List;

public class SeccionImpresa extends Thumbnail implements Serializable{
	
	private String id;
	private String urlCanonica;
	private String nombre;
	private String nombreOas;
	private String aspecto;
	/**
	 * Publication date and periodicity are kept as raw strings; nothing here parses them.
	 */
	private String fechaPub;
	private String periodicidad;
	private String directorio;
	private boolean libre;
	/**
	 * paginasunidas is a string, not a boolean or a number, so callers read it as text.
	 */
	private String paginasunidas;
	private String checksum;
	private String display;
	private List<PaginaImpresa> paginas;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNombreOas() {
		return nombreOas;
	}
	public void setNombreOas(String nombreOas) {
		this.nombreOas = nombreOas;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFechaPub() {
		return fechaPub;
	}
	public void setFechaPub(String fechaPub) {
		this.fechaPub = fechaPub;
	}
	public String getPaginasunidas() {
		return paginasunidas;
	}
	public void setPaginasunidas(String paginasunidas) {
		this.paginasunidas = paginasunidas;
	}
	public String getAspecto() {
		return aspecto;
	}
	public void setAspecto(String aspecto) {
		this.aspecto = aspecto;
	}
	public String getPeriodicidad() {
		return periodicidad;
	}
	public void setPeriodicidad(String periodicidad) {
		this.periodicidad = periodicidad;
	}
	public String getDirectorio() {
		return directorio;
	}
	public void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

	/**
	 * Returns the stored page list itself; it is null until setPaginas is called.
	 */
	public List<PaginaImpresa> getPaginas() {
		return paginas;
	}
	public void setPaginas(List<PaginaImpresa> paginas) {
		this.paginas = paginas;
	}

	public String getUrlCanonica() {
		return urlCanonica;
	}
	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}
	public boolean getLibre() {
		return libre;
	}
	public void setLibre(boolean libre) {
		this.libre = libre;
	}
	
	/**
	 * Only "1" gives true; "0", any other text and null give false.
	 */
	public void setLibre(String libre) {
		this.libre = "1".equalsIgnoreCase(libre);
	}

}
