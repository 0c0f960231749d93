/*
 * Pairs an HTML string with a domain string on top of the index held by Indexable; both fields
 * stay null after the no-argument constructor.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.objects.Indexable;

import java.io.Serializable;

public class IncludeRS extends Indexable implements Serializable{

	private String html;
	private String dominio;

	public IncludeRS() {
		super();
	}

	/**
	 * The index is handed to Indexable through setIndex rather than kept in this class.
	 */
	public IncludeRS(int index, String html, String dominio) {
		super.setIndex(index);
		this.html = html;
		this.dominio = dominio;
	}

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
