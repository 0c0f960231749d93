package com.tallevel.grshare;

/**
 * Claves del componente: los nombres de los datos del contenido compartido (Bundle) y la cuenta
 * de Twitter de la aplicación.
 */
public class Keys {

    /**
     * Every non-null entry of the content Bundle is also sent to the share service as a parameter
     * under these names.
     */
    public static final String SHARE_ID = "SHARE_ID";
    public static final String SHARE_TYPE = "SHARE_TYPE";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_RESUME = "SHARE_RESUME";
    public static final String SHARE_CONTENT = "SHARE_CONTENT";
    public static final String SHARE_URL = "SHARE_URL";
    public static final String SHARE_SHORT = "SHARE_SHORT";
    public static final String SHARE_FILE = "SHARE_FILE";
    public static final String SHARE_APP = "SHARE_APP";
    public static final String SHARE_APPURL = "SHARE_APPURL";
    public static final String SHARE_APPDOWN = "SHARE_APPDOWN";
    public static final String SHARE_URLMARCA = "SHARE_URLMARCA";
    public static final String SHARE_GRID = "SHARE_GRID";
    public static final String SHARE_USER = "SHARE_USER";
    public static final String SHARE_IS3IDFP = "SHARE_IS3IDFP";
    public static final String SHARE_IS3FECHA = "SHARE_IS3FECHA";
    public static final String SHARE_TIPOWSS = "SHARE_TIPOWSS";
    public static final String SHARE_EXTRA1 = "SHARE_EXTRA1";
    public static final String SHARE_EXTRA2 = "SHARE_EXTRA2";
    public static final String SHARE_EXTRA3 = "SHARE_EXTRA3";

    /*
     * Cuenta de Twitter con la que se firman los tweets (parámetro "via").
     */
    private String idTwitter;

    public Keys(String idTwitter) {
        // With a null or empty account, tweets carry no "via" parameter.
        this.idTwitter = idTwitter;
    }

    public String getIdTwitter() {
        return idTwitter;
    }
}
