/*
 * Holds one church as plain data filled through setters; every text field is null until set and
 * isAdvertisement stays false.
 */
package com.tallevel.sociales.objects;

/**
 * A church with its mass schedule. advertisement marks rows that hold an ad instead; it starts
 * false and nothing sets it.
 */
public class Iglesia {

	private boolean advertisement;
	/**
	 * The id is held as text, not as a number.
	 */
	private String id;
	private String nombre;
	private String denominacion;
	private String direccion;
	/**
	 * The phone number is kept as text, so leading zeros and symbols stay as given.
	 */
	private String telefono;
	private String zona;
	private String fiestaPatronal;
	private String sacerdote;
	/**
	 * The mass schedule is kept as one string as given, not split into separate times.
	 */
	private String misas;
	/**
	 * The image location is stored as given and is null until set.
	 */
	private String imgUrl;
	/**
	 * Coordinates are stored as text, so map or distance use must parse them first; a null or
	 * malformed value is not caught here.
	 */
	private String longitud;
	private String latitud;

	public boolean isAdvertisement() {
		return advertisement;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setDenominacion(String denominacion) {
		this.denominacion = denominacion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}

	public void setFiestaPatronal(String fiestaPatronal) {
		this.fiestaPatronal = fiestaPatronal;
	}

	public String getSacerdote() {
		return sacerdote;
	}

	public void setSacerdote(String sacerdote) {
		this.sacerdote = sacerdote;
	}

	public String getMisas() {
		return misas;
	}

	public void setMisas(String misas) {
		this.misas = misas;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
}
