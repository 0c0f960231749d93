/*
 * Models a video article that serves both as an ArticuloBase item and as a MediaVideo. Channel and
 * program values come from the attached GrVideo, so those getters return null until setGrVideo has
 * run. The image, video and discover URLs are plain fields. It uses the generic media detail
 * layout, can be saved as a favourite, and returns null for getCanal and getUrlCompartir and 0 for
 * getLibreReg.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.media.MediaVideo;
import com.tallevel.sociales.R;

import java.io.Serializable;

public class ArticuloVideo extends ArticuloBase implements MediaVideo, Serializable{
    
    private String titulo;
    private String resumen;
    private String categoria;
    private String fechaPub;
    private String is3idfp;
    private String is3fechapub;
    private String urlCanonica;
    private String tipoFormato;
    private String imagenUrl;
    private int cxSiteIndex;
    /**
     * Backs getTipowss and setTipowss despite its name, so the share path and tipowss are a single
     * value.
     */
    private String sharePath;
    private int tipoVideo;
    private String videoUrl;
    private String discoverUrl;
    private String providerIdVideo;
    private GrVideo grVideo;

    public ArticuloVideo(){
        super();
        // Sets the inherited type field directly to 2, rather than through setTipo as the header
        // and rail classes do.
        tipo = 2;
    }

    @Override
    public boolean disableNewsLetter() {
        return false;
    }

    
    /**
     * Reuses the id inherited from ArticuloBase, so the video id and the article id never differ.
     */
    @Override
    public int getIdVideo(){
        return getId();
    }
        
    @Override
    public String getUrlImagen(){
        return imagenUrl;
    }

    @Override
    public String getUrlVideo(){
        return videoUrl;
    }

    @Override
    public String getUrlDiscover() {
        return discoverUrl;
    }

    /**
     * Null when there is no GrVideo; otherwise the channel id as text, so 15 becomes "15".
     */
    @Override
    public String getIdCanal(){
        return grVideo != null ? String.valueOf(grVideo.getIdCanal()) : null;
    }

    @Override
    public String getIdPrograma(){
        return grVideo != null ? String.valueOf(grVideo.getIdPrograma()): null;
    }

    /**
     * Unlike the two id getters, this returns the GrVideo name without converting it.
     */
    @Override
    public String getPrograma(){
        return grVideo != null ? grVideo.getNombre(): null;
    }

    @Override
    public String getTitulo() {
        return titulo;
    }

    @Override
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public String getResumen() {
        return resumen;
    }

    @Override
    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    @Override
    public String getCategoria() {
        return categoria;
    }

    @Override
    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    @Override
    public String getFechaPub() {
        return fechaPub;
    }

    @Override
    public void setFechaPub(String fechaPub) {
        this.fechaPub = fechaPub;
    }

    @Override
    public String getTipoFormato() {
        return tipoFormato;
    }

    @Override
    public void setTipoFormato(String tipoFormato) {
        this.tipoFormato = tipoFormato;
    }

    @Override
    public String getIs3idfp() {
        return is3idfp;
    }

    @Override
    public void setIs3idfp(String is3idfp) {
        this.is3idfp = is3idfp;
    }

    @Override
    public String getIs3fechapub() {
        return is3fechapub;
    }

    @Override
    public void setIs3fechapub(String is3fechapub) {
        this.is3fechapub = is3fechapub;
    }

    @Override
    public String getUrlCanonica() {
        return urlCanonica;
    }

    @Override
    public void setUrlCanonica(String urlCanonica) {
        this.urlCanonica = urlCanonica;
    }
    
    @Override
    public int getCxSiteIndex() {
        return cxSiteIndex;
    }

    @Override
    public void setCxSiteIndex(int cxSiteIndex) {
        this.cxSiteIndex = cxSiteIndex;
    }
        
    @Override
    public String getTipowss() {
        return sharePath;
    }

    @Override
    public void setTipowss(String sharePath) {
        this.sharePath = sharePath;
    }

    @Override
    public String getImagenUrl() {
        return imagenUrl;
    }

    @Override
    public void setImagenUrl(String imagenUrl) {
        this.imagenUrl = imagenUrl;
    }

    /**
     * Writes the same field as setImagenUrl, so the list image and the detail image cannot differ
     * and whichever setter runs last wins.
     */
    @Override
    public void setImagenUrlDetalle(String imagenUrlDetalle) {
        this.imagenUrl = imagenUrlDetalle;
    }

    @Override
    public int getTipoVideo() {
        return tipoVideo;
    }

    public void setTipoVideo(int tipoVideo) {
        this.tipoVideo = tipoVideo;
    }

    /**
     * Always null here; only getIdCanal reads channel data, through grVideo.
     */
    @Override
    public String getCanal() {
        return null;
    }

    /**
     * Returns the same field as getUrlVideo.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDiscoverUrl() {
        return discoverUrl;
    }

    public void setDiscoverUrl(String discoverUrl) {
        this.discoverUrl = discoverUrl;
    }

    @Override
    public String getProviderIdVideo() {
        return providerIdVideo;
    }

    public void setProviderIdVideo(String providerIdVideo) {
        this.providerIdVideo = providerIdVideo;
    }

    @Override
    public GrVideo getGrVideo() {
        return grVideo;
    }

    @Override
    public void setGrVideo(GrVideo grVideo) {
        this.grVideo = grVideo;
    }

    // objeto candidato a guardar en favoritos.
    @Override
    public boolean saveToFav(){
        return true;
    }

    // el objeto utiliza el layout generico de multimedia.
    @Override
    public int getLayoutId(){
        return R.layout.fragment_detail_media;
    }

    @Override
    public int getMediaIcon() {
        return R.drawable.ic_play_video;
    }

    @Override
    public int getMediaIconRes() {
        return R.drawable.ic_media_video;
    }
    
    /**
     * Always null; the canonical URL is kept separately in urlCanonica.
     */
    @Override
    public String getUrlCompartir() {
        return null;
    }

    /**
     * Fixed at 0 for every video.
     */
    @Override
    public int getLibreReg() {
        return 0;
    }
}
