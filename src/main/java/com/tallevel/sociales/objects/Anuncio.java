/*
 * Advertisement entry placed in an article list next to real content. It carries ad type, size,
 * aspect, image and click URLs, and a promo flag. Because getLayoutId returns NO_LAYOUT,
 * ArticuloBase.filterArticles removes every Anuncio from filtered lists.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

public class Anuncio extends ArticuloBase implements Serializable{

	/**
	 * Int forms of a boolean, kept for callers that store flags as 0 or 1.
	 */
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	private int adType;
	private double aspectoAlto;
	private String url;
	private String urlClick;
	private String[] arrNexusIndex;
	private int width;
	private int height;
	private boolean isPromo;

	public Anuncio() {
		// Marks the entry as an ad so code reading getTipo can tell it apart without instanceof.
		tipo = TIPO_ANUNCIO;
	}

	@Override
	public int getLayoutId(){
		// NO_LAYOUT (-1) is the marker filterArticles uses to drop an entry.
		return NO_LAYOUT;
	}

	public boolean isPromo() {
		return isPromo;
	}

	public void setPromo(boolean isPromo) {
		this.isPromo = isPromo;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public double getAspectoAlto() {
		return aspectoAlto;
	}

	public void setAspectoAlto(double aspectoAlto) {
		this.aspectoAlto = aspectoAlto;
	}

	public String getUrlClick() {
		return urlClick;
	}

	public void setUrlClick(String urlClick) {
		this.urlClick = urlClick;
	}

	public String[] getArrNexusIndex() {
		// The stored array itself is returned, so callers that change it change this ad.
		return arrNexusIndex;
	}

	public void setArrNexusIndex(String[] arrNexusIndex) {
		this.arrNexusIndex = arrNexusIndex;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}



}
