/*
 * Serializable holder for a thumbnail URL, its image bytes and a dim flag, which the downloader
 * sets when it gets no image.
 */
package com.tallevel.grdroid.imagenes;

import java.io.Serializable;

public class Thumbnail implements Serializable {

	private String thumbnailUrl;
	
	private byte[] thumbnailBytes;
	
	private boolean dim;
	
	/**
	 * Protected, so only subclasses or this package can create one.
	 */
	protected Thumbnail() {
	}

	public boolean isDim() {
		return dim;
	}

	public void setDim(boolean dim) {
		this.dim = dim;
	}

	public byte[] getThumbnailBytes() {
		return thumbnailBytes;
	}

	public void setThumbnailBytes(byte[] thumbnailBytes) {
		this.thumbnailBytes = thumbnailBytes;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
