package com.tallevel.grdroid.ads;

import java.io.Serializable;

/**
 * Par llave/valor que se envia como custom keyword en la peticion de un anuncio Nexus.
 */
public class Keyword implements Serializable {

    private String key;
    private String value;

    public Keyword() {
    }

    public Keyword(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A null key or value prints as the text "null", as in "key=null".
        return key + "=" + value;
    }
}
