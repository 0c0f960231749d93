/*
 * Holds the metadata of one playable media item and moves it between Android components as a
 * Parcelable. The metadata covers titles, image and media URLs, provider id, channel and program
 * ids, and access flags. Instances are filled through setters, copied from any MediaVideo, or
 * built from a type code that decides whether the given string is stored as the media URL or as
 * the provider id. A few predicates derive the kind of item from the stored strings and the type
 * code, so they only answer meaningfully once those fields are set. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order.
 */
package com.tallevel.grdroid.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevel.grdroid.log.Log;

public class Video implements MediaVideo, Parcelable {

	private int idVideo;
	private String providerIdVideo;
	private String titulo;
	private String urlImagen;
	private String urlVideo;
	/**
	 * Type code: the four-argument constructor treats 0 as a direct URL and 2 and 3 as provider
	 * ids, isYoutubeIntent checks 1 and -1, and sameVideoTypeAs also pairs codes whose sum is -5,
	 * such as -2 and -3.
	 */
	private int tipoVideo;
	private int cxSiteIndex;

	private String resumen;
	private String urlDiscover;
	private String is3idfp;
	private String is3fechapub;
	private String tipowss;
	private String urlCompartir;
	private String idCanal;
	private String canal;
	private String idPrograma;
	private String programa;
	private String errorDescription;
	private String urlCanonica;

	/**
	 * The String setters for these flags set them true only for the exact text "1", so "true", "
	 * 1" or null all give false.
	 */
	private boolean libre;
	private boolean disableNewsletter;
	/**
	 * Kept as an int rather than a boolean; isLibreReg treats only the value 1 as true, so 2 or -1
	 * both read as false.
	 */
	private int libreReg;

	public Video() {}

	/**
	 * Copies the values read through the MediaVideo getters into a new instance; the fields are
	 * primitives and immutable Strings, so later setter calls on either object do not affect the
	 * other.
	 */
	public Video(MediaVideo video) {
		this.libre = video.isLibre();
		this.disableNewsletter = video.disableNewsLetter();
		this.libreReg = video.getLibreReg();
		this.tipoVideo = video.getTipoVideo();
		this.idVideo = video.getIdVideo();
		this.titulo = video.getTitulo();
		this.resumen = video.getResumen();
		this.urlImagen = video.getUrlImagen();
		this.urlVideo = video.getUrlVideo();
		this.providerIdVideo = video.getProviderIdVideo();
		this.urlDiscover = video.getUrlDiscover();
		this.is3idfp = video.getIs3idfp();
		this.is3fechapub = video.getIs3fechapub();
		this.tipowss = video.getTipowss();
		this.urlCompartir = video.getUrlCompartir();
		this.idCanal = video.getIdCanal();
		this.canal = video.getCanal();
		this.idPrograma = video.getIdPrograma();
		this.programa = video.getPrograma();
		this.urlCanonica = video.getUrlCanonica();
		this.cxSiteIndex = video.getCxSiteIndex();
	}

	/**
	 * @param tipoVideo Tipo de video.
	 * @param providerIdVideo Url del video (tipo 0) o id del video (tipos 2 y 3).
	 * @param titulo Título del video.
	 * @param urlImagen Url de la imagen del video.
	 */
	public Video(int tipoVideo, String providerIdVideo, String titulo, String urlImagen) {
		this.tipoVideo = tipoVideo;
		this.titulo = titulo;
		this.urlImagen = urlImagen;

		// The single string goes to a different field by type: type 0 with "a.mp4" sets urlVideo,
		// type 2 or 3 sets providerIdVideo, and any other type, including 1, stores it nowhere and
		// leaves both fields null.
		switch (tipoVideo){
			case 0:
				this.urlVideo = providerIdVideo;
				break;
			case 2:
				this.providerIdVideo = providerIdVideo;
				break;
			case 3:
				this.providerIdVideo = providerIdVideo;
				break;
		}
	}

	/**
	 * @param videoParaComparar de donde se obtiene el tipo de video y se compara con el tipo de video del actual video.
	 */
	public boolean sameVideoTypeAs(Video videoParaComparar) {
		// tipos cuya suma es -5 también se consideran del mismo tipo
		return (this.tipoVideo == videoParaComparar.getTipoVideo()) || ((this.tipoVideo + videoParaComparar.getTipoVideo()) == -5);
	}

	public boolean isTv(){
		// Counts as TV only when both the channel id and the program id are non-null and
		// non-empty; a channel id alone, or an empty program id, gives false.
		if(idCanal != null && !idCanal.isEmpty() && idPrograma != null && !idPrograma.isEmpty()){
			return true;
		} else {
			return false;
		}
	}

	public boolean isAudio(){
		// Decided from the media URL text alone: a URL containing ".mp3" anywhere, even inside a
		// query string, counts as audio, and a null URL gives false.
		return (urlVideo != null && urlVideo.contains(".mp3"));
	}

	public boolean isYoutubeIntent(){
		// Type 1 qualifies on its own; type -1 qualifies only when the media URL is set and
		// contains the lowercase text "youtube", so a URL holding "YouTube" does not match.
		return (tipoVideo == 1 || (tipoVideo == -1 && urlVideo != null && urlVideo.contains("youtube")));
	}

	public boolean isLibre() {
		return libre;
	}

	public void setLibre(boolean libre) {
		this.libre = libre;
	}

	public void setLibre(String value){
		this.libre = "1".equals(value);
	}

	public boolean disableNewsLetter() {
		return disableNewsletter;
	}

	public void setDisableNewsletter(boolean disableNewsletter) {
		this.disableNewsletter = disableNewsletter;
	}

	public boolean isLibreReg() {
		return libreReg == 1;
	}

	public void setLibreReg(int libreReg) {
		this.libreReg = libreReg;
	}

	public int getLibreReg() {
		return libreReg;
	}

	public void setDisableNewsLetter(String value){
		this.disableNewsletter = "1".equals(value);
	}

	public int getTipoVideo() {
		return tipoVideo;
	}

	public void setTipoVideo(int tipoVideo) {
		this.tipoVideo = tipoVideo;
	}

	public int getIdVideo() {
		return idVideo;
	}

	public void setIdVideo(int idVideo) {
		this.idVideo = idVideo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getResumen() {
		return resumen;
	}

	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	public String getUrlImagen() {
		return urlImagen;
	}

	public void setUrlImagen(String urlImagen) {
		this.urlImagen = urlImagen;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}

	public String getProviderIdVideo() {
		return providerIdVideo;
	}

	public void setProviderIdVideo(String providerIdVideo) {
		this.providerIdVideo = providerIdVideo;
	}

	public String getUrlDiscover() {
		return urlDiscover;
	}

	public void setUrlDiscover(String urlDiscover) {
		this.urlDiscover = urlDiscover;
	}

	public String getIs3idfp() {
		return is3idfp;
	}

	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}

	public String getIs3fechapub() {
		return is3fechapub;
	}

	public void setIs3fechapub(String is3fechapub) {
		this.is3fechapub = is3fechapub;
	}

	public String getTipowss() {
		return tipowss;
	}

	public void setTipowss(String tipowss) {
		this.tipowss = tipowss;
	}

	public String getUrlCompartir() {
		return urlCompartir;
	}

	public void setUrlCompartir(String urlCompartir) {
		this.urlCompartir = urlCompartir;
	}

	public String getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(String idCanal) {
		this.idCanal = idCanal;
	}

	public String getCanal() {
		return canal;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public String getIdPrograma() {
		return idPrograma;
	}

	public void setIdPrograma(String idPrograma) {
		this.idPrograma = idPrograma;
	}

	public String getPrograma() {
		return programa;
	}

	public void setPrograma(String programa) {
		this.programa = programa;
	}

	/**
	 * If reading the parcel throws any exception, the error is logged and an empty Video with
	 * default values is returned, so the exception never reaches the caller.
	 */
	public static final Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel in) {
			try {
				return new Video(in);
			} catch (Exception e) {
				Log.e("Video", "createFromParcel() " + e.getMessage());
				return new Video();
			}
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: two booleans as 1 or 0, three ints, sixteen
	 * strings, then one int. Adding or moving a field on one side without the other shifts every
	 * later value.
	 */
	private Video(Parcel in) {
		// Any value other than 1 reads back as false, matching the 1 or 0 written for these flags.
		this.libre = (in.readInt() == 1);
		this.disableNewsletter = (in.readInt() == 1);

		this.libreReg = in.readInt();
		this.tipoVideo = in.readInt();
		this.idVideo = in.readInt();

		this.titulo= in.readString();
		this.resumen= in.readString();
		this.urlImagen= in.readString();
		this.urlVideo= in.readString();
		this.providerIdVideo= in.readString();
		this.urlDiscover= in.readString();
		this.is3idfp= in.readString();
		this.is3fechapub= in.readString();
		this.tipowss= in.readString();
		this.urlCompartir= in.readString();
		this.idCanal= in.readString();
		this.canal= in.readString();
		this.idPrograma= in.readString();
		this.programa= in.readString();
		this.errorDescription = in.readString();
		this.urlCanonica= in.readString();
		this.cxSiteIndex = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are sent as ints 1 and 0 because the reader compares against 1.
		dest.writeInt((libre ? 1 : 0));
		dest.writeInt((disableNewsletter? 1 : 0));

		dest.writeInt(libreReg);
		dest.writeInt(tipoVideo);
		dest.writeInt(idVideo);

		dest.writeString(titulo);
		dest.writeString(resumen);
		dest.writeString(urlImagen);
		dest.writeString(urlVideo);
		dest.writeString(providerIdVideo);
		dest.writeString(urlDiscover);
		dest.writeString(is3idfp);
		dest.writeString(is3fechapub);
		dest.writeString(tipowss);
		dest.writeString(urlCompartir);
		dest.writeString(idCanal);
		dest.writeString(canal);
		dest.writeString(idPrograma);
		dest.writeString(programa);
		dest.writeString(errorDescription);
		dest.writeString(urlCanonica);
		// cxSiteIndex goes last, after urlCanonica; the reader expects it in the same final slot.
		dest.writeInt(cxSiteIndex);
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getUrlCanonica() {
		return urlCanonica;
	}

	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}

	public int getCxSiteIndex() {
		return cxSiteIndex;
	}

	public void setCxSiteIndex(int cxSiteIndex) {
		this.cxSiteIndex = cxSiteIndex;
	}
}
