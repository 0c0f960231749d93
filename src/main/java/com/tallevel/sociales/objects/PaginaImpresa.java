/*
 * Describes one printed page as a Foto with a tabloid flag, PDF and interactive URLs, the is3idfp
 * and is3fechapub strings, a page number and its articles. Setting the page number also writes it
 * as the caption through setPie, so the number shows wherever the inherited caption is read.
 */
package com.tallevel.sociales.objects;

import com.tallevel.sociales.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class PaginaImpresa extends Foto implements Serializable{
	
	private boolean tabloide;
	private String pdfUrl;
	private String interactivaUrl;
	private String is3idfp;
	private String is3fechapub;
	private int numPag;
	private List<ImpresaArticulo> articulos;

	public boolean isTabloide() {
		return tabloide;
	}
	public void setTabloide(boolean tabloide) {
		this.tabloide = tabloide;
	}
	/**
	 * Only "1" gives true; any other text, and null, gives false.
	 */
	public void setTabloide(String tabloide) {
		this.tabloide = "1".equalsIgnoreCase(tabloide);
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public String getIs3fechapub() {
		return is3fechapub;
	}
	public void setIs3fechapub(String is3fechapub) {
		this.is3fechapub = is3fechapub;
	}
	public String getIs3idfp() {
		return is3idfp;
	}
	public void setIs3idfp(String is3idfp) {
		this.is3idfp = is3idfp;
	}
	public String getInteractivaUrl() {
		return interactivaUrl;
	}
	public void setInteractivaUrl(String interactivaUrl) {
		this.interactivaUrl = interactivaUrl;
	}
	public List<ImpresaArticulo> getArticulos() {
		return articulos;
	}
	public void setArticulos(List<ImpresaArticulo> articulos){
		this.articulos = articulos;
	}
	/**
	 * The text goes through Utils.coarseInt with 0 as its second argument before reaching the int
	 * setter, so the caption is updated on this path too.
	 */
	public void setNumPag(String numPag) {
		this.setNumPag(Utils.coarseInt(numPag, 0));
	}
	public int getNumPag() {
		return numPag;
	}
	public void setNumPag(int numPag) {
		this.numPag = numPag;
		// A page number of 12 becomes the caption "12"; a later direct caption change replaces it.
		super.setPie(String.valueOf(numPag));
	}


}
