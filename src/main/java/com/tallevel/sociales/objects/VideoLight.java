/*
 * Video item filled by plain setters and read through the MediaVideo contract. Some interface
 * getters expose a field under a second name: getUrlVideo and getVideoUrl both return the video
 * URL, getUrlDiscover mirrors getDiscoverUrl, and getTipowss returns the share path. Channel and
 * program data come from the optional GrVideo, and several interface answers are fixed constants.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.media.MediaVideo;

import java.io.Serializable;

public class VideoLight extends MediaElement implements MediaVideo, Serializable {

	private String titulo;
	private String resumen;
	private String videoUrl;
	private String providerIdVideo;
	private String discoverUrl;
	private String categoria;
	private String urlCanonica;
	private String is3idfp;
	private String is3fechapub;
	private String sharePath;
	private int cxSiteIndex;
	private int idVideo;
	private int tipoVideo;
	/**
	 * Optional; when it is unset, getIdCanal, getIdPrograma and getPrograma return null.
	 */
	private GrVideo grVideo;

	public VideoLight(){
		// tipoVideo starts at -1 until a type is set.
		setMediaType(TIPO_VIDEO);
		tipoVideo = -1;
	}

	/**
	 * The caption is the same summary that getResumen returns.
	 */
	@Override
	public String getPie() {
		return resumen;
	}

	/**
	 * Builds a new Foto on each call, so changes made to the returned object are not kept in this
	 * video.
	 */
	@Override
	public Foto getFoto() {
		Foto foto = new Foto();
		foto.setImageUrl(getImageUrl());
		foto.setPie(getResumen());
		// The share path fills the Foto's tipowss field, matching what getTipowss returns here.
		foto.setTipowss(sharePath);
		foto.setIt(getIt());
		return foto;
	}

	@Override
	public String getUrlImagen() {
		return getImageUrl();
	}

	@Override
	public String getUrlVideo() {
		return videoUrl;
	}

	@Override
	public String getUrlDiscover() {
		return discoverUrl;
	}

	@Override
	public String getTipowss() {
		return sharePath;
	}

	/**
	 * With a GrVideo set, each of these three getters turns the value into text with
	 * String.valueOf.
	 */
	@Override
	public String getIdCanal() {
		return grVideo != null ? String.valueOf(grVideo.getIdCanal()) : null;
	}

	@Override
	public String getIdPrograma() {
		return grVideo != null ? String.valueOf(grVideo.getIdPrograma()) : null;
	}

	@Override
	public String getPrograma() {
		return grVideo != null ? String.valueOf(grVideo.getNombre()) : null;
	}

	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}

	/**
	 * Fixed answers for every video: it is free, the newsletter is not disabled, the registration
	 * value is 0, and there is no channel name or share URL.
	 */
	@Override
	public boolean isLibre() {
		return true;
	}

	@Override
	public boolean disableNewsLetter() {
		return false;
	}

	@Override
	public int getLibreReg() {
		return 0;
	}

	@Override
	public String getCanal() {
		return null;
	}

	@Override
	public String getUrlCanonica() {
		return urlCanonica;
	}

	@Override
	public String getUrlCompartir() {
		return null;
	}

	@Override
	public int getCxSiteIndex() {
		return cxSiteIndex;
	}

	public void setCxSiteIndex(int cxSiteIndex) {
		this.cxSiteIndex = cxSiteIndex;
	}

	@Override
	public int getIdVideo() {
		return idVideo;
	}

	public void setIdVideo(int idVideo) {
		this.idVideo = idVideo;
	}

	@Override
	public int getTipoVideo() {
		return tipoVideo;
	}

	public void setTipoVideo(int tipoVideo) {
		this.tipoVideo = tipoVideo;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	@Override
	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	@Override
	public String getResumen() {
		return resumen;
	}

	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public String getProviderIdVideo() {
		return providerIdVideo;
	}

	public void setProviderIdVideo(String providerIdVideo) {
		this.providerIdVideo = providerIdVideo;
	}

	public String getDiscoverUrl() {
		return discoverUrl;
	}

	public void setDiscoverUrl(String discoverUrl) {
		this.discoverUrl = discoverUrl;
	}

	@Override
	public String getIs3idfp() {
		return is3idfp;
	}

	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}

	@Override
	public String getIs3fechapub() {
		return is3fechapub;
	}

	public void setIs3fechapub(String is3fechapub) {
		this.is3fechapub = is3fechapub;
	}

	public String getSharePath() {
		return sharePath;
	}

	public void setSharePath(String sharePath) {
		this.sharePath = sharePath;
	}

	public GrVideo getGrVideo() {
		return grVideo;
	}

	public void setGrVideo(GrVideo grVideo) {
		this.grVideo = grVideo;
	}
}
