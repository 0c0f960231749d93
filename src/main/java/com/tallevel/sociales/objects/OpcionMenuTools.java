package com.tallevel.sociales.objects;

/**
 * An option of the tools (right) menu of a section. viewType 0 is a regular option; the adapter
 * adds rows of type 1 (social networks) and 2 (company). iconResId is resolved from the image
 * name by the adapter.
 */
public class OpcionMenuTools {

	private String id;
	private String title;
	private String imageURL;
	private String url;
	private String ma;
	private int iconResId;
	/**
	 * viewType defaults to 0, a regular option, when nothing sets it. iconResId stays 0 until the
	 * adapter resolves it, and 0 is never a valid resource id.
	 */
	private int viewType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMa() {
		return ma;
	}

	public void setMa(String ma) {
		this.ma = ma;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
