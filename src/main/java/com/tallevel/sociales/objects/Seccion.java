/*
 * Holds the settings and content of one section: ids, several is3 strings, a name, URLs for TR,
 * tools, background, header, logo, videos and fototienda, a text colour, a checksum, two article
 * lists, a timestamp and layout numbers. Every accessor reads or replaces one field. The only
 * logic is in the int overloads of setVisible, setLibre and setBuscador, which turn a numeric flag
 * into a boolean.
 */
package com.tallevel.sociales.objects;

import java.util.List;

public class Seccion {

	private String id;
	private String idCateg;
	private String is3idmod;
	private String is3Idfp;
	private String is3FechaPub;
	private String nombre;
	private String urlTR;
	private String urlTools;
	private String checksum;
	private String txtColor;
	private String urlBkg;
	private String urlHeader;
	private String urlLogo;
	private String urlVideos;
	private String urlFototienda;
	private String descripcion;
	/**
	 * Both lists are stored as given, not copied, and stay null until set.
	 */
	private List<ArticuloBase> articulosTR;
	private List<ArticuloBase> articulosPlay;
	/**
	 * No unit is fixed here; the value is stored and returned unchanged.
	 */
	private long timestamp;
	private int tipoPortada;

	/**
	 * style, visible, libre, buscador and posicion default to 0 or false when never set.
	 */
	private int style;
	private boolean visible;
	private boolean libre;
	private boolean buscador;
	private int posicion;

	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * Only 1 makes the section visible; 0, 2 or -1 all give false, so a flag read as a number must
	 * be exactly 1.
	 */
	public void setVisible(int visible) {
		this.visible = (1 == visible) ? true : false;
	}
	public boolean isLibre() {
		return libre;
	}
	public void setLibre(boolean libre) {
		this.libre = libre;
	}
	/**
	 * Same rule as setVisible(int): libre is true only for 1.
	 */
	public void setLibre(int libre) {
		this.libre = (1 == libre) ? true : false;
	}
	public boolean isBuscador() {
		return buscador;
	}
	public void setBuscador(boolean buscador) {
		this.buscador = buscador;
	}
	/**
	 * Same rule again: buscador is true only for 1.
	 */
	public void setBuscador(int buscador){
		this.buscador = (1 == buscador) ? true : false;
	}
	public int getPosicion() {
		return posicion;
	}
	/**
	 * No range is enforced; any int, negative included, is kept.
	 */
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
	public int getTipoPortada() {
		return tipoPortada;
	}
	/**
	 * tipoPortada is kept as a raw int; no values are checked here.
	 */
	public void setTipoPortada(int tipoPortada) {
		this.tipoPortada = tipoPortada;
	}
	/**
	 * Returns the stored list itself, so changes made through it affect this section.
	 */
	public List<ArticuloBase> getArticulosTR() {
		return articulosTR;
	}
	public void setArticulosTR(List<ArticuloBase> articulosTR) {
		this.articulosTR = articulosTR;
	}
	public List<ArticuloBase> getArticulosPlay() {
		return articulosPlay;
	}
	public void setArticulosPlay(List<ArticuloBase> articulosPlay) {
		this.articulosPlay = articulosPlay;
	}

	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdCateg() {
		return idCateg;
	}
	public void setIdCateg(String idCateg) {
		this.idCateg = idCateg;
	}
	public String getIs3idmod() {
		return is3idmod;
	}
	public void setIs3idmod(String is3idmod) {
		this.is3idmod = is3idmod;
	}
	public String getIs3Idfp() {
		return is3Idfp;
	}
	public void setIs3Idfp(String is3Idfp) {
		this.is3Idfp = is3Idfp;
	}
	public String getIs3FechaPub() {
		return is3FechaPub;
	}
	public void setIs3FechaPub(String is3FechaPub) {
		this.is3FechaPub = is3FechaPub;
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
	public void setUrlTR(String urlTR) {
		this.urlTR = urlTR;
	}
	public String getUrlTools() {
		return urlTools;
	}
	public void setUrlTools(String urlTools) {
		this.urlTools = urlTools;
	}
	public String getChecksum() {
		return checksum;
	}
	/**
	 * The checksum is stored as text and is never computed or compared in this class.
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getTxtColor() {
		return txtColor;
	}
	public void setTxtColor(String txtColor) {
		this.txtColor = txtColor;
	}
	public String getUrlBkg() {
		return urlBkg;
	}
	public void setUrlBkg(String urlBkg) {
		this.urlBkg = urlBkg;
	}
	public String getUrlHeader() {
		return urlHeader;
	}
	public void setUrlHeader(String urlHeader) {
		this.urlHeader = urlHeader;
	}
	public String getUrlLogo() {
		return urlLogo;
	}
	public void setUrlLogo(String urlLogo) {
		this.urlLogo = urlLogo;
	}

	public String getUrlVideos() {
		return urlVideos;
	}
	public void setUrlVideos(String urlVideos) {
		this.urlVideos = urlVideos;
	}
	public String getUrlFototienda() {
		return urlFototienda;
	}
	public void setUrlFototienda(String urlFototienda) {
		this.urlFototienda = urlFototienda;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
