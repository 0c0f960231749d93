/*
 * Carries six text values for a header (name, description, background and logo URLs, a style and a
 * canonical URL), each read and written through a matching getter and setter.
 */
package com.tallevel.sociales.objects;

public class Header{

	private String name;
	private String description;
	private String bkgUrl;
	private String logoUrl;
	/**
	 * Style is kept as free text; no values are checked here.
	 */
	private String style;
	private String urlCanonica;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBkgUrl() {
		return bkgUrl;
	}
	public void setBkgUrl(String bkgUrl) {
		this.bkgUrl = bkgUrl;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getUrlCanonica() {
		return urlCanonica;
	}
	public void setUrlCanonica(String urlCanonica) {
		this.urlCanonica = urlCanonica;
	}
}
