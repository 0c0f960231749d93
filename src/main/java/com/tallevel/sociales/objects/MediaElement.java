/*
 * Base for photo and video items built on Thumbnail, holding an image URL, a vertical flag, a
 * media type and an it string; create picks the concrete subclass from a type code.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.imagenes.Thumbnail;

import java.io.Serializable;

public abstract class MediaElement extends Thumbnail implements Serializable {

	public static final int TIPO_FOTO = 8;
	public static final int TIPO_VIDEO = 2;

	public abstract Foto getFoto();
	public abstract String getPie();

	/**
	 * Only TIPO_FOTO (8) yields a Foto; 2 or any other value yields a VideoLight.
	 */
	public static MediaElement create(int mediaType){
		MediaElement me;
		if(mediaType == TIPO_FOTO){
			me = new Foto();
		}else{
			me = new VideoLight();
		}
		return me;
	}

	protected MediaElement(){}
	
	public int getMediaType() {
		return mediaType;
	}

	private String imageUrl;
	private boolean imgVertical;
	private int mediaType;
	private String it;

	void setMediaType(int type) {
		mediaType = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isImgVertical() {
		return imgVertical;
	}

	public void setImgVertical(boolean imgVertical) {
		this.imgVertical = imgVertical;
	}

	/**
	 * Only 1 counts as vertical; 0, 2 or -1 all give false.
	 */
	public void setImgVertical(int imgVertical) {
		this.imgVertical = (1 == imgVertical) ? true : false;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String it) {
		this.it = it;
	}
}
