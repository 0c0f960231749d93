/*
 * Mutable holder of media-related settings: sharing, player code and domain, newsletter and
 * subscriber ids, app identity, related URLs, a storage path and a request timeout. Only the
 * timeout setters check their input; every other accessor stores or returns its value as given.
 */
package com.tallevel.grdroid.objects;

import com.tallevel.grdroid.utilerias.Utilities;

public class MediaConfigs {

	private boolean shareEnabled;
	private int discoverBehavior;
	private String playerCode;
	private String playerDomain;
	private String urlNewsletter;
	private String idSuscriptor;
	private String grid;
	private String shareText;
	private String appName;
	private String idApp;
	private String appVersion;
	private String is3Modulo;
	private String is3ModuloError;
	/** The transformer url. */
	private String transformerUrl;

	//Reconocimiento de terceros
	private String nombreCuenta;
	private String urlAppDownload;
	private String urlWebsite;
	private String urlConcentradora;
	private String externalStoragePath;

    /**
     * Timeout in milliseconds used until a positive value is set; 10000 ms is ten seconds.
     */
    private static final long TIMEOUT_DEFAULT = 10000;
    /**
     * Never holds zero or a negative value, because both setters keep the current value in that
     * case.
     */
    private long timeoutMillis = TIMEOUT_DEFAULT;

	public boolean isShareEnabled() {
		return shareEnabled;
	}
	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}
	public int getDiscoverBehavior() {
		return discoverBehavior;
	}
	public void setDiscoverBehavior(int discoverBehavior) {
		this.discoverBehavior = discoverBehavior;
	}
	public long getTimeoutMillis() {
		return timeoutMillis;
	}
	public void setTimeoutMillis(long timeoutMillis) {
		// A non-positive argument is ignored, so setTimeoutMillis(0) after setTimeoutMillis(5000)
		// leaves 5000.
		this.timeoutMillis = (timeoutMillis <= 0) ? this.timeoutMillis : timeoutMillis;
	}
	public void setTimeoutMillis(String timeoutMillis) {
        // Text that Utilities.isNumeric rejects resets the timeout to TIMEOUT_DEFAULT instead of
        // keeping the current value: after setting 5000, passing "abc" gives 10000, while passing
        // "0" keeps 5000 because the parsed value is not positive.
        long millis = (Utilities.isNumeric(timeoutMillis)) ? Long.parseLong(timeoutMillis) : TIMEOUT_DEFAULT;
		this.timeoutMillis = (millis <= 0) ? this.timeoutMillis : millis;
	}
	public String getPlayerCode() {
		return playerCode;
	}
	public void setPlayerCode(String playerCode) {
		this.playerCode = playerCode;
	}
	public String getPlayerDomain() {
		return playerDomain;
	}
	public void setPlayerDomain(String playerDomain) {
		this.playerDomain = playerDomain;
	}
	public String getUrlNewsletter() {
		return urlNewsletter;
	}
	public void setUrlNewsletter(String urlNewsletter) {
		this.urlNewsletter = urlNewsletter;
	}
	public String getIdSuscriptor() {
		return idSuscriptor;
	}
	public void setIdSuscriptor(String idSuscriptor) {
		this.idSuscriptor = idSuscriptor;
	}
	public String getGrid() {
		return grid;
	}
	public void setGrid(String grid) {
		this.grid = grid;
	}
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getIdApp() {
		return idApp;
	}
	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getIs3Modulo() {
		return is3Modulo;
	}
	public void setIs3Modulo(String is3Modulo) {
		this.is3Modulo = is3Modulo;
	}
	public String getIs3ModuloError() {
		return is3ModuloError;
	}
	public void setIs3ModuloError(String is3ModuloError) {
		this.is3ModuloError = is3ModuloError;
	}
	public String getTransformerUrl() {
		return transformerUrl;
	}
	public void setTransformerUrl(String transformerUrl) {
		this.transformerUrl = transformerUrl;
	}
	public String getNombreCuenta() {
		return nombreCuenta;
	}
	public void setNombreCuenta(String nombreCuenta) {
		this.nombreCuenta = nombreCuenta;
	}
	public String getUrlConcentradora() {
		return urlConcentradora;
	}
	/**
	 * Stored under urlConcentradora despite the shorter parameter name.
	 */
	public void setUrlConcentradora(String urlCon) {
		this.urlConcentradora = urlCon;
	}
	public String getUrlAppDownload() {
		return urlAppDownload;
	}
	public void setUrlAppDownload(String urlAppDownload) {
		this.urlAppDownload = urlAppDownload;
	}
	public String getUrlWebsite() {
		return urlWebsite;
	}
	public void setUrlWebsite(String urlWebsite) {
		this.urlWebsite = urlWebsite;
	}
	public String getExternalStoragePath() {
		return externalStoragePath;
	}
	public void setExternalStoragePath(String externalStoragePath) {
		this.externalStoragePath = externalStoragePath;
	}
}
