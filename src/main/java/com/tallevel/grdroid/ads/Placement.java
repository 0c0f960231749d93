package com.tallevel.grdroid.ads;

import com.tallevel.grdroid.utilerias.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Placement del catalogo Nexus: su indice en el catalogo, el placement id o inventory code con el
 * que se pide el anuncio, su tamaño base, el padding superior y sus custom keywords.
 */
public class Placement implements Serializable {

    private int index;
    private String id;
    private String inventoryCode;
    private int width;
    private int height;
    private int topPadding;
    private List<Keyword> lstCustomKeywords;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    public void setInventoryCode(String inventoryCode) {
        this.inventoryCode = inventoryCode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Returns null until a keyword is added or a list is set, so callers must check before
     * iterating.
     */
    public List<Keyword> getLstCustomKeywords() {
        return lstCustomKeywords;
    }

    public void setLstCustomKeywords(List<Keyword> lstCustomKeywords) {
        this.lstCustomKeywords = lstCustomKeywords;
    }

    /**
     * The list is created on first use, so keywords can be added without calling
     * setLstCustomKeywords first.
     */
    public void addCustomKeyword(Keyword keyword) {
        if (lstCustomKeywords == null) {
            lstCustomKeywords = new ArrayList<>();
        }
        lstCustomKeywords.add(keyword);
    }

    /**
     * Valido cuando se puede pedir el anuncio (placement id o inventory code) y tiene un tamaño
     * base, que se usa para calcular la altura del contenedor.
     */
    public boolean hasValidData() {
        // Either identifier is enough to request the ad. A zero or negative width or height makes
        // the placement invalid because the container height is derived from them.
        return (!Utilities.isNullorEmpty(id) || !Utilities.isNullorEmpty(inventoryCode))
                && width > 0 && height > 0;
    }
}
