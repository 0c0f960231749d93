package com.tallevel.sociales.objects;

import com.tallevel.grdroid.utilerias.Utilities;

import java.io.Serializable;

/**
 * Placement of an item in a portada: its position and size code for each column layout (A = 1
 * column, B = 2, C = 3, D = 4 or more), its style id and its colors. Size codes are the ones of
 * BlockInfo (1 = 1x1, 2 = 1x2, 3 = 2x1, 4 = 1x3, 5 = full row, 6 = 2x2, 7 = 2x3, 8 = 3x2).
 */
public class HubInfo implements Serializable {

	private int pos;
	private int posA;
	private int posB;
	private int posC;
	private int posD;
	private int sizeA;
	private int sizeB;
	private int sizeC;
	private int sizeD;
	private int styleId;
	private String styleName;
	private String color;
	private String textColor;
	private String borderColor;
	private Style style;

	/**
	 * The style id defaults by item type. Every item starts unplaced (position -1); spacers,
	 * headers and rieles take a whole row (size 5), other types have no size (0) until their layout
	 * sets one.
	 */
	public HubInfo(int tipo) {
		switch (tipo) {
			case ArticuloBase.TIPO_ANUNCIO: styleId = 150; break;
			case ArticuloBase.TIPO_RIEL: styleId = 140; break;
			case ArticuloBase.TIPO_OPINION: styleId = 130; break;
			case ArticuloBase.TIPO_HEADER: styleId = 10; break;
			case ArticuloBase.TIPO_RIEL_TOPCINCO: styleId = 90; break;
			case ArticuloBase.TIPO_AIR: styleId = 1; break;
			default: styleId = 120; break;
		}
		boolean fullRow = tipo == ArticuloBase.TIPO_AIR || tipo == ArticuloBase.TIPO_HEADER
				|| tipo == ArticuloBase.TIPO_RIEL || tipo == ArticuloBase.TIPO_RIEL_TOPCINCO;
		pos = posA = posB = posC = posD = -1;
		// Full-row types get size 5 in every layout, so their spans come from code 5 even before
		// any layout sets a size.
		sizeA = sizeB = sizeC = sizeD = fullRow ? 5 : 0;
	}

	/**
	 * Packs the rows and cols of a size code as rows << 4 | cols, the same packing as
	 * BlockInfo.getCodeBySize.
	 */
	public static int getCompoundSize(int sizeCode) {
		BlockInfo info = BlockInfo.getInfoByCode(sizeCode);
		// Rows go in the bits above the low four and cols in the low four, so cols must stay
		// within 0..15. Example: code 6 (2x2) packs to 2 << 4 | 2 = 34.
		return info.getRows() << 4 | info.getCols();
	}

	public static int getRowSpan(int compoundSize) {
		// Example: 34 >> 4 gives 2 rows.
		return compoundSize >> 4;
	}

	/**
	 * 0 means the whole row.
	 */
	public static int getColSpan(int compoundSize) {
		// Example: 34 & 0x0F gives 2 columns.
		return compoundSize & 0x0F;
	}

	public int getPosByCols(int cols) {
		// Any value other than 1, 2 or 3, including 0 and negatives, reads the D layout.
		switch (cols) {
			case 1: return posA;
			case 2: return posB;
			case 3: return posC;
			default: return posD;
		}
	}

	public int getSizeByCols(int cols) {
		// Same fallback as getPosByCols: anything but 1, 2 or 3 reads sizeD.
		switch (cols) {
			case 1: return sizeA;
			case 2: return sizeB;
			case 3: return sizeC;
			default: return sizeD;
		}
	}

	public int getRowSpanByCols(int cols) {
		// Goes through BlockInfo, so the size stored for that layout must be a code BlockInfo
		// knows.
		return getRowSpan(getCompoundSize(getSizeByCols(cols)));
	}

	public int getColSpanByCols(int cols) {
		return getColSpan(getCompoundSize(getSizeByCols(cols)));
	}

	/**
	 * The border color doubles as the custom background color.
	 */
	public boolean hasCustomBkgColor() {
		return !Utilities.isNullorEmpty(borderColor);
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPosA() {
		return posA;
	}

	public void setPosA(int posA) {
		this.posA = posA;
	}

	public int getPosB() {
		return posB;
	}

	public void setPosB(int posB) {
		this.posB = posB;
	}

	public int getPosC() {
		return posC;
	}

	public void setPosC(int posC) {
		this.posC = posC;
	}

	public int getPosD() {
		return posD;
	}

	public void setPosD(int posD) {
		this.posD = posD;
	}

	public int getSizeA() {
		return sizeA;
	}

	public void setSizeA(int sizeA) {
		this.sizeA = sizeA;
	}

	public int getSizeB() {
		return sizeB;
	}

	public void setSizeB(int sizeB) {
		this.sizeB = sizeB;
	}

	public int getSizeC() {
		return sizeC;
	}

	public void setSizeC(int sizeC) {
		this.sizeC = sizeC;
	}

	public int getSizeD() {
		return sizeD;
	}

	public void setSizeD(int sizeD) {
		this.sizeD = sizeD;
	}

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
