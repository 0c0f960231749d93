/*
 * Read-only contract for a video record (channel, title, summary, URLs, provider ids and flags),
 * plus the integer type codes and flag strings that its users share.
 */
package com.tallevel.grdroid.media;

public interface MediaVideo {

    int TYPE_UNDEFINED = -1;
    int TYPE_LOCAL = 0;
    int TYPE_YOUTUBE_INTENT = 1; //Aún se utiliza en Discover
    int TYPE_OOYALA = 2;
    int TYPE_YOUTUBE_NATIVE = 3;
    int TYPE_FALLBACK = -5;
    int SUM_LOCAL_FALLBACK = TYPE_FALLBACK;

    String STR_YOUTUBE = "youtube";

    /**
     * Text values compared against feed fields, and DiscoverContentHandler treats only "1"
     * (ENABLED) as true for suscribeteMailTv.
     */
    String ENABLED = "1";
    String DISABLED = "0";

    String MP3_EXTENSION = ".mp3";

    String getIdCanal();

    String getCanal();

    String getTipowss();

    String getTitulo();

    String getResumen();

    String getUrlCanonica();

    String getUrlVideo();

    String getUrlImagen();

    String getUrlDiscover();

    String getUrlCompartir();

    int getTipoVideo();

    String getProviderIdVideo();

    String getPrograma();

    int getIdVideo();

    String getIs3fechapub();

    String getIs3idfp();

    int getCxSiteIndex();

    int getLibreReg();

    boolean isLibre();

    boolean disableNewsLetter();

    String getIdPrograma();

}
