/*
 * Photo gallery entry holding a cover image, headline metadata, share and stats ids, and an array
 * of Foto items. It overrides the base accessors with real fields and opens in the media detail
 * layout. It can be saved to favourites, and it supplies two gallery icons for list badges.
 * canComment is not overridden, so it stays false.
 */
package com.tallevel.sociales.objects;

import com.tallevel.sociales.R;

import java.io.Serializable;

public class ArticuloGaleria extends ArticuloBase implements Serializable{

	private String imagenUrl;//Imagen Principal
	private String categoria;
	private String tipoFormato;
	private String titulo;
	private String resumen;
	private String fechaPub;
	private String urlCanonica;
	private String tipowss;
	private String is3idfp;
	private String is3fechapub;
	private Foto[] fotos;

	public ArticuloGaleria() {
		// Sets the type code so a gallery built directly matches one made by createArticle.
		tipo = TIPO_GALERIA;
	}

	public ArticuloGaleria(Foto[] fotos) {
		// Runs the no-arg constructor first so tipo is set before the photos are stored.
		this();
		// Keeps the caller's array reference. Later changes to that array show up here.
		this.fotos = fotos;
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

	public String getTipowss() {
		return tipowss;
	}

	public void setTipowss(String tipowss) {
		this.tipowss = tipowss;
	}

	public String getImagenUrl() {
		return imagenUrl;
	}

	public void setImagenUrl(String imagenUrl) {
		this.imagenUrl = imagenUrl;
	}

	public Foto[] getFotos() {
		return fotos;
	}

	public void setFotos(Foto[] fotos) {
		this.fotos = fotos;
	}

	@Override
	public int getLayoutId(){
		// Galleries share the media detail layout, not the text article layout.
		return R.layout.fragment_detail_media;
	}

	@Override
	public boolean saveToFav(){
		return true;
	}

	@Override
	public int getMediaIcon(){
		// Small photo icon, distinct from the drawable returned by getMediaIconRes.
		return R.drawable.ic_photo;
	}

	@Override
	public int getMediaIconRes() {
		return R.drawable.ic_media_gallery;
	}
}
