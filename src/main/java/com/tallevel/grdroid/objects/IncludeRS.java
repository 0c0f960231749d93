/*
 * Serializable pair of an HTML fragment and its domain string, positioned by the index inherited
 * from Indexable.
 */
package com.tallevel.grdroid.objects;

import java.io.Serializable;

public class IncludeRS extends Indexable implements Serializable{

	
	private String 	html;
	private String	dominio;
	
	public IncludeRS(){};
	
	/**
	 * Sets the inherited index before storing content and domain.
	 */
	public IncludeRS(int indice, String contenido, String dom){
		this.setIndex(indice);
		this.html	= contenido;
		this.dominio= dom;
	};
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getDominio() {
		return dominio;
	}
	public void setDominio(String dominio) {
		this.dominio = dominio;
	}
}
