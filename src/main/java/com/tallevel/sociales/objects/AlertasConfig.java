/*
 * Holds a user's alert settings: two flags plus a place id, days and a start and end hour kept as
 * raw strings. Each flag has a boolean setter and a String setter. The String setter accepts the
 * server's text form, where only "1" means enabled.
 */
package com.tallevel.sociales.objects;

public class AlertasConfig {

	/**
	 * Text form of an enabled flag, compared by the String setters.
	 */
	private static final String TRUE = "1";
	private boolean breakingNews;
	private boolean alertasEnabled;
	private String idPlaza;
	private String dias;
	private String horaIni;
	private String horaFin;



	public boolean isBreakingNews() {
		return breakingNews;
	}
	public void setBreakingNews(boolean breakingNews) {
		this.breakingNews = breakingNews;
	}
	public void setBreakingNews(String value){
		// Calling equalsIgnoreCase on the constant means a null value gives false instead of
		// throwing. "0", "true" or "" also give false.
		breakingNews = TRUE.equalsIgnoreCase(value);
	}
	public boolean isAlertasEnabled() {
		return alertasEnabled;
	}
	public void setAlertasEnabled(boolean alertasEnabled) {
		this.alertasEnabled = alertasEnabled;
	}
	public void setAlertasEnabled(String value){
		alertasEnabled = TRUE.equalsIgnoreCase(value);

	}
	public String getIdPlaza() {
		return idPlaza;
	}
	public void setIdPlaza(String idPlaza) {
		this.idPlaza = idPlaza;
	}
	public String getDias() {
		return dias;
	}
	public void setDias(String dias) {
		this.dias = dias;
	}
	public String getHoraIni() {
		return horaIni;
	}
	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}
	public String getHoraFin() {
		return horaFin;
	}
	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}
}
