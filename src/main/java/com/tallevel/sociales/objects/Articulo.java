/*
 * Full news or opinion article: headline, summary, body, author, media counts, related articles,
 * embedded social posts, ad slots and optional audio and video. It overrides the base class's
 * null-returning getters with real fields. It opens in the fragment_detail layout and is the only
 * shown type that allows comments. An instance initializer sets tipo to TIPO_NOTA.
 * ArticuloBase.createArticle may overwrite that to TIPO_OPINION after construction.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.media.Video;
import com.tallevel.sociales.R;

import java.io.Serializable;
import java.util.List;

public class Articulo extends ArticuloBase implements Serializable {

	private int idPlaza;
	private int tipoElemento;

	private String imagenUrl;
	private String categoria;
	private String tipoFormato;
	/**
	 * Backs getTipowss and setTipowss. The accessor names differ from the field name.
	 */
	private String sharePath;
	private String titulo;
	private Video video;
	private String tituloDetalle;
	private String resumen;

	private String autor;
	private String fechaHora;
	private String texto;
	private String ciudad;
	private String fechaPub;
	private String totalComentarios;
	private int totalVideos;
	private int totalFotogalerias;
	private String urlCanonica;
	private String is3idfp;
	private String is3fechapub;
	private String feedUrl;
	private String mp3Url;
	private String mp3SharePath;
	/**
	 * Another ArticuloBase of any subtype, held as special content for this article.
	 */
	private ArticuloBase contenidoEspecial;
	private Extras extras;

	/**
	 * Related articles as a fixed array. Null is possible when never set.
	 */
	private ArticuloRel[] articulosRelacionados;

	private List<IncludeRS> lstIncludeRS;
	/**
	 * AdConfig is used raw, so the rawtypes warning is suppressed here and on its accessors.
	 */
	@SuppressWarnings("rawtypes")
	private List<AdConfig> lstAnuncios;
	/**
	 * Media list for the article's lead area. It is null until setPrime is called.
	 */
	private List<MediaElement> prime;

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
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

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getFechaPub() {
		return fechaPub;
	}

	public void setFechaPub(String fechaPub) {
		this.fechaPub = fechaPub;
	}

	public String getTipoFormato() {
		return tipoFormato;
	}

	public void setTipoFormato(String tipoFormato) {
		this.tipoFormato = tipoFormato;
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

	public String getUrlCanonica() {
		return urlCanonica;
	}

	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}

	/**
	 * Returns the share path stored in sharePath.
	 */
	public String getTipowss(){
		return sharePath;
	}

	public void setTipowss(String sharePath){
		this.sharePath = sharePath;
	}

	public void setTituloDetalle(String tituloDetalle) {
		this.tituloDetalle = tituloDetalle;
	}

	public String getTituloDetalle() {
		return tituloDetalle;
	}

	public String getImagenUrl() {
		return imagenUrl;
	}

	public void setImagenUrl(String imagenUrl) {
		this.imagenUrl = imagenUrl;
	}

	public Extras getExtras(){
		return extras;
	}

	public void setExtras(Extras ex){
		extras= ex;
	}

	public ArticuloRel[] getArticulosRelacionados() {
		return articulosRelacionados;
	}

	public void setArticulosRelacionados(ArticuloRel[] articulosRelacionados) {
		this.articulosRelacionados = articulosRelacionados;
	}

	public int getIdPlaza() {
		return idPlaza;
	}

	public void setIdPlaza(int idPlaza) {
		this.idPlaza = idPlaza;
	}


	public int getTipoElemento() {
		return tipoElemento;
	}

	public void setTipoElemento(int tipoElemento) {
		this.tipoElemento = tipoElemento;
	}

	public String getAutor() {
		// A missing author becomes "", so callers can concatenate or measure it without a null
		// check.
		if(autor == null){
			return "";
		}else{
			return autor;
		}
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}


	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getFechaHora() {
		// Same null-to-"" rule as getAutor. For example, an unset date yields "" and not null.
		if(fechaHora == null){
			return "";
		}else{
			return fechaHora;
		}
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}


	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getMp3Url() {
		return mp3Url;
	}

	public void setMp3Url(String mp3Url) {
		this.mp3Url = mp3Url;
	}

	public String getMp3SharePath() {
		return mp3SharePath;
	}

	public void setMp3SharePath(String mp3SharePath) {
		this.mp3SharePath = mp3SharePath;
	}


	public List<MediaElement> getPrime() {
		return prime;
	}

	public void setPrime(List<MediaElement> prime) {
		this.prime = prime;
	}

	public List<IncludeRS> getLstIncludeRS() {
		return lstIncludeRS;
	}

	public void setLstIncludeRS(List<IncludeRS> lstIncludeRS) {
		this.lstIncludeRS = lstIncludeRS;
	}

	@SuppressWarnings("rawtypes")
	public List<AdConfig> getLstAnuncios() {
		return lstAnuncios;
	}

	@SuppressWarnings("rawtypes")
	public void setLstAnuncios(List<AdConfig> lstAnuncios) {
		this.lstAnuncios = lstAnuncios;
	}

	public ArticuloBase getContenidoEspecial() {
		return contenidoEspecial;
	}

	public void setContenidoEspecial(ArticuloBase contenidoEspecial) {
		this.contenidoEspecial = contenidoEspecial;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public String getTotalComentarios() {
		return totalComentarios;
	}

	public void setTotalComentarios(String totalComentarios) {
		this.totalComentarios = totalComentarios;
	}

	public int getTotalVideos() {
		return totalVideos;
	}

	public void setTotalVideos(int totalVideos) {
		this.totalVideos = totalVideos;
	}

	public int getTotalFotogalerias() {
		return totalFotogalerias;
	}

	public void setTotalFotogalerias(int totalFotogalerias) {
		this.totalFotogalerias = totalFotogalerias;
	}

	@Override
	public int getLayoutId(){
		// Full articles open in the text detail layout. Galleries use fragment_detail_media
		// instead.
		return R.layout.fragment_detail;
	}

	@Override
	public boolean saveToFav(){
		// Overrides the base false, so full articles can be saved to favourites.
		return true;
	}

	@Override
	public boolean canComment(){
		// Overrides the base false, so comments are enabled for full articles.
		return true;
	}

	{tipo = TIPO_NOTA;}
}
