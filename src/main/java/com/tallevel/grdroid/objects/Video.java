/*
 * Serializable record describing one video, extending Thumbnail and exposing its data through the
 * MediaVideo interface. Most fields are plain getter and setter pairs; several flags and the
 * numeric id also accept string input, so a record can be filled straight from text values. The
 * boolean text setters treat only the exact string "1" as true.
 */
package com.tallevel.grdroid.objects;

import com.tallevel.grdroid.imagenes.Thumbnail;
import com.tallevel.grdroid.media.MediaVideo;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.Serializable;

public class Video extends Thumbnail implements MediaVideo, Serializable {

	/**
	 * Marker for a video whose type was never set.
	 */
	public static final int TYPE_UNDEFINED = -1;

	private String 	fecha;
	private String 	horaPub;
	private String 	canal;
	private int 	idVideo;
	private String 	nombreMarca;
	private String 	providerIdVideo;
	private String 	programa;
	
	private String is3fechapub;
	private String is3idfp;
	
	private boolean libre;
	private boolean nuevo;
	private boolean am;
	private boolean publicidad;
	/**
	 * Starts at TYPE_UNDEFINED so an unset type can be told apart from a real type 0.
	 */
	private int tipoVideo = TYPE_UNDEFINED;
	private String idCanal;
	private String idPrograma;
	private String resumen;
	private String tipowss;
	private String titulo;
	private String urlCanonica;
	/** The cx site index. */
	private int cxSiteIndex;
	/** The url compartir. */
	private String urlCompartir;
	private String urlDiscover;
	/** The error description. */
	private String errorDescription;
	
	/**
	 * Backs both getUrlImagen and getUrlImg, so the two always return the same value.
	 */
	private String urlImg;
	private String urlMarca;
	private String urlVideo;
	private String urlVideoPrev;
	private int libreReg;
	/**
	 * Returned by disableNewsLetter and written by both setDisableNewsletter overloads.
	 */
	private boolean suscribeteMailTv;
	

	public boolean isAm() {
		return am;
	}
	public void setAm(boolean am) {
		this.am = am;
	}
	public void setAm(String am) {
		// Only exactly "1" yields true; null, "0", "true" and " 1" all yield false, and "1".equals
		// never throws on null.
		this.am = "1".equals(am);
	}
	@Override
	public boolean isLibre() {
		return libre;
	}
	public void setLibre(boolean libre) {
		this.libre = libre;
	}
	public void setLibre(String libre) {
		this.libre = "1".equals(libre);
	}
	
	public boolean isNuevo() {
		return nuevo;
	}
	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}
	public void setNuevo(String nuevo) {
		this.nuevo = "1".equals(nuevo);
	}
	public boolean isPublicidad() {
		return publicidad;
	}
	public void setPublicidad(boolean publicidad) {
		this.publicidad = publicidad;
	}
	public void setPublicidad(String publicidad) {
		// equalsIgnoreCase acts like equals here because "1" has no case, so the same rule holds
		// as for the other flags.
		this.publicidad = "1".equalsIgnoreCase(publicidad);
	}
	
	@Override
	public boolean disableNewsLetter() {
		// Reports the suscribeteMailTv field as the MediaVideo disable-newsletter flag.
		return suscribeteMailTv;
	}
	public void setDisableNewsletter(boolean disableNewsletter) {
		this.suscribeteMailTv = disableNewsletter;
	}
	public void setDisableNewsletter(String suscribeteMailTv) {
		this.suscribeteMailTv = "1".equals(suscribeteMailTv);
	}
	
	@Override
	public String getResumen() {
		return resumen;
	}
	public void setResumen(String resumen) {
		this.resumen = resumen;
	}
	@Override
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	@Override
	public String getUrlImagen() {
		// Implements the MediaVideo image accessor from the same urlImg field as getUrlImg.
		return urlImg;
	}
	@Override
	public String getUrlVideo() {
		return urlVideo;
	}
	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}
	public void setLibreReg(int libreReg) {
		this.libreReg = libreReg;
	}
	@Override
	public int getLibreReg() {
		return libreReg;
	}
	/**
	 * @return the tipoVideo
	 */
	@Override
	public int getTipoVideo() {
		return tipoVideo;
	}
	/**
	 * @param tipoVideo the tipoVideo to set
	 */
	public void setTipoVideo(int tipoVideo) {
		this.tipoVideo = tipoVideo;
	}
	@Override
	public String getCanal() {
		return canal;
	}
	public void setCanal(String canal) {
		this.canal = canal;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getHoraPub() {
		return horaPub;
	}
	public void setHoraPub(String horaPub) {
		this.horaPub = horaPub;
	}
	@Override
	public String getIdCanal() {
		return idCanal;
	}
	public void setIdCanal(String idCanal) {
		this.idCanal = idCanal;
	}
	
	@Override
	public String getProviderIdVideo() {
		return providerIdVideo;
	}

	public void setProviderIdVideo(String providerIdVideo) {
		this.providerIdVideo = providerIdVideo;
	}
	@Override
	public String getIdPrograma() {
		return idPrograma;
	}
	public void setIdPrograma(String idPrograma) {
		this.idPrograma = idPrograma;
	}
	@Override
	public int getIdVideo() {
		return idVideo;
	}
	public void setIdVideo(String idVideo) {
		// Converts the text with Utilities.coarseInt, passing 0 as the second argument; the int
		// overload below stores its value as given.
		this.idVideo = Utilities.coarseInt(idVideo, 0);
	}
	public void setIdVideo(int idVideo) {
		this.idVideo = idVideo;
	}
	@Override
	public String getIs3fechapub() {
		return is3fechapub;
	}
	public void setIs3fechapub(String is3fechapub) {
		this.is3fechapub = is3fechapub;
	}
	@Override
	public String getIs3idfp() {
		return is3idfp;
	}
	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}
	public String getNombreMarca() {
		return nombreMarca;
	}
	public void setNombreMarca(String nombreMarca) {
		this.nombreMarca = nombreMarca;
	}
	@Override
	public String getPrograma() {
		return programa;
	}
	public void setPrograma(String programa) {
		this.programa = programa;
	}
	@Override
	public String getTipowss() {
		return tipowss;
	}
	public void setTipowss(String tipowss) {
		this.tipowss = tipowss;
	}
	@Override
	public String getUrlCanonica() {
		return urlCanonica;
	}
	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}
	/**
	 * @param cxSiteIndex the cxSiteIndex to set
	 */
	public void setCxSiteIndex(int cxSiteIndex) {
		this.cxSiteIndex = cxSiteIndex;
	}
	/**
	 * @return the cxSiteIndex
	 */
	@Override
	public int getCxSiteIndex() {
		return cxSiteIndex;
	}
	
	/**
	 * @param urlCompartir the urlCompartir to set
	 */
	public void setUrlCompartir(String urlCompartir) {
		this.urlCompartir = urlCompartir;
	}
	/**
	 * @return the urlCompartir
	 */
	@Override
	public String getUrlCompartir() {
		return urlCompartir;
	}
	
	@Override
	public String getUrlDiscover() {
		return urlDiscover;
	}
	
	public void setUrlDiscover(String urlDiscover) {
		this.urlDiscover = urlDiscover;
	}
	
	public String getUrlImg() {
		return urlImg;
	}	
	public void setUrlImg(String urlImg) {
		this.urlImg = urlImg;
	}
	public String getUrlMarca() {
		return urlMarca;
	}
	public void setUrlMarca(String urlMarca) {
		this.urlMarca = urlMarca;
	}
	
	/**
	 * @return the urlVideoPrev
	 */
	public String getUrlVideoPrev() {
		// Preview URL kept apart from urlVideo; neither setter derives one from the other.
		return urlVideoPrev;
	}
	/**
	 * @param urlVideoPrev the urlVideoPrev to set
	 */
	public void setUrlVideoPrev(String urlVideoPrev) {
		this.urlVideoPrev = urlVideoPrev;
	}
	/**
	 * @return the errorDescription
	 */
	public String getErrorDescription() {
		return errorDescription;
	}
	/**
	 * @param errorDescription the errorDescription to set
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
