package com.tallevel.sociales.objects;

import java.io.Serializable;

/**
 * Blank spacer row of a portada (tipo 100), with its own height and background color. It spans the
 * whole row and has no detail screen.
 */
public class ArticuloAir extends ArticuloBase implements Serializable {

	private int height;
	private int color;

	public ArticuloAir() {
		super();
		tipo = TIPO_AIR;
		setHubInfo(new HubInfo(TIPO_AIR));
	}

	/**
	 * Calling this() first sets tipo and HubInfo to TIPO_AIR, just as the no-argument constructor
	 * does.
	 */
	public ArticuloAir(int height, int color) {
		this();
		this.height = height;
		this.color = color;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int getLayoutId() {
		return NO_LAYOUT;
	}
}
