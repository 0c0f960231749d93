/*
 * Holds three text values, idMod, idFp and fechaPub, with one getter and one setter each.
 */
package com.tallevel.sociales.objects;

public class IS3 {

	private String idMod;
	private String idFp;
	/**
	 * Kept as a string; no date parsing happens here.
	 */
	private String fechaPub;
	
	public String getIdMod() {
		return idMod;
	}
	public void setIdMod(String idMod) {
		this.idMod = idMod;
	}
	public String getIdFp() {
		return idFp;
	}
	public void setIdFp(String idFp) {
		this.idFp = idFp;
	}
	public String getFechaPub() {
		return fechaPub;
	}
	public void setFechaPub(String fechaPub) {
		this.fechaPub = fechaPub;
	}
}
