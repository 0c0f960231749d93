package com.tallevel.grshare;

/**
 * Clase utilizada para obtener las configuraciones del componente.
 */
public class ShareConfigs {

    /*
     * URL en donde se encuentra el archivo de configuración que indica que tipos de Share se mostraran.
     */
    private String urlConfig;

    /*
     * Ruta temporal donde se creara el archivo de configuración correspondiente a este componente.
     */
    private String tempPath;

    /*
     * Indica si se mostrará el editor de comentario.
     */
    private boolean showComposer;

    /*
     * Version del archivo de configuración.
     */
    private String configVersion;

    /*
     * URL para recuperar el contenido compartido.
     */
    private String urlWs;

    /*
     * Nombre con el que se identificará a la aplicacion en el servicio que
     * recupera el contenido compartido.
     */
    private String product;

    /*
     * Versión de la aplicación
     */
    private String appVersion;

    /*
     * Identificador de la aplicación
     */
    private String idApp;

    /*
     * Versión del codigo compartido
     */
    private String shareVersion;

    /*
     * URL del webservice para enviar el contenido compartido por correo
     * electrónico
     */
    private String urlEmail;

    /**
     * Tiempo de espera para los compartidos por internet.
     */
    private int share_timeout;

    /**
     * Whether the comment editor is shown.
     */
    public boolean isShowComposer() {
        return showComposer;
    }

    public void setShowComposer(boolean showComposer) {
        this.showComposer = showComposer;
    }

    /**
     * <p>
     * Método utilizado para establecer el valor de la variable y hace la evaluación correspondiente para convertir el valor en verdadero o falso.
     * </p>
     *
     * @param showComposer <code>String</code> con el valor a evaluar. Si es igual a {@code "1"} establece la variable como verdadera, de lo contrario la establece como falsa.
     */
    public void setShowComposer(String showComposer) {
        // Only "1", in any case, gives true; null or any other text gives false.
        this.showComposer = "1".equalsIgnoreCase(showComposer);
    }

    public String getUrlConfig() {
        return urlConfig;
    }

    /**
     * Sets the URL of the configuration file listing which share types are shown.
     */
    public void setUrlConfig(String ulrConfig) {
        this.urlConfig = ulrConfig;
    }

    public String getTempPath() {
        return tempPath;
    }

    /**
     * Directory where the downloaded configuration file is cached.
     */
    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getUrlWs() {
        return urlWs;
    }

    public void setUrlWs(String urlWs) {
        this.urlWs = urlWs;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIdApp() {
        return idApp;
    }

    public void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    public String getShareVersion() {
        return shareVersion;
    }

    /**
     * Version of the shared code; DownloadXML puts it in the cache file name, so changing it
     * forces a new download.
     */
    public void setShareVersion(String shareVersion) {
        this.shareVersion = shareVersion;
    }

    public String getUrlEmail() {
        return urlEmail;
    }

    public void setUrlEmail(String urlEmail) {
        this.urlEmail = urlEmail;
    }

    public int getShare_timeout() {
        return share_timeout;
    }

    /**
     * Wait time, in the units used by the network calls, for shares sent over the internet.
     */
    public void setShare_timeout(int share_timeout) {
        this.share_timeout = share_timeout;
    }
}
