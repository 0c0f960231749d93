/*
 * Abstract base for every entry in an article feed, holding the ids, type code, paywall flags and
 * hub info shared by all subtypes. Type-specific accessors here return null or 0, and their
 * setters are empty. Subclasses that hold the data override them, so one list of mixed entries can
 * be read through one API. createArticle is the factory that maps a numeric type code to a
 * subclass. filterArticles strips entries that have no layout.
 */
package com.tallevel.sociales.objects;

import com.tallevel.grdroid.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ArticuloBase implements Serializable{

	public static final int TIPO_NOTA = 1;
	public static final int TIPO_VIDEO = 2;
	public static final int TIPO_GALERIA = 3;
	public static final int TIPO_AUDIO = 4;
	public static final int TIPO_ANUNCIO = 5;
	public static final int TIPO_RIEL = 6;
	public static final int TIPO_WEB = 7;
	public static final int TIPO_OPINION = 8;
	public static final int TIPO_HEADER = 9;
	public static final int TIPO_RIEL_TOPCINCO = 11;
	public static final int TIPO_RIEL_OPINION = 12;
	public static final int TIPO_AIR = 100;

	/**
	 * Values of the libre field. isLibre treats only 1 as open.
	 */
	public static final int LIBRE_OPEN = 1;
	public static final int LIBRE_CLOSED = 0;

	/**
	 * Values of libreReg. They drive isLibreReg and canRequestTrial.
	 */
	public static final int LIBREREG_OPEN = 1;
	public static final int LIBREREG_CLOSED_W_TRIAL = 0;
	public static final int LIBREREG_CLOSED_WO_TRIAL = 2;


	public static final int NO_LAYOUT= -1;
	public static final int NO_ICON = 0;

	private int id;
	private int idProducto;
	private int index;
	/**
	 * Protected so subclass constructors and initializers can set their own type code.
	 */
	protected int tipo;
	private int libre;
	private int libreReg;
	private int nuevo;
	private String it;
	private HubInfo hubInfo;
	private int modoFG;
	private int tipoContenido;
	/**
	 * Layout resource used to show the entry. NO_LAYOUT means the entry is not shown as a page.
	 */
	public abstract int getLayoutId();

	/**
	 * Subclasses set tipo themselves, so only TIPO_OPINION and TIPO_RIEL_TOPCINCO are overwritten
	 * afterwards. Any code with no case, including 12 (TIPO_RIEL_OPINION), yields a plain Articulo
	 * with tipo 1 and logs an error. The method never returns null.
	 */
	@SuppressWarnings("static-access")
	public static ArticuloBase createArticle(int type){
		ArticuloBase articulo;
		switch(type){
			case TIPO_NOTA:
			case TIPO_OPINION :
				articulo=new Articulo();
				if(type == TIPO_OPINION)
					articulo.tipo=type;
				break;
			case TIPO_VIDEO:
				articulo=new ArticuloVideo();
				break;
			case TIPO_WEB:
				articulo=new ArticuloWeb();
				break;
			case TIPO_GALERIA:
				articulo=new ArticuloGaleria();
				break;
			case TIPO_RIEL:				
			case TIPO_RIEL_TOPCINCO:
				articulo=new ArticuloRiel();
				if(type == TIPO_RIEL_TOPCINCO)
					articulo.setTipo(type);
				break;				
			case TIPO_ANUNCIO:
				articulo=new Anuncio();
				break;
			case TIPO_HEADER:
				articulo=new ArticuloHeader();
				break;
			case TIPO_AUDIO:
				articulo= new Audio();
				break;
			case TIPO_AIR:
				articulo =  new ArticuloAir();
				break;
			default:
				articulo=new Articulo();
				Log.e(ArticuloBase.class.getSimpleName(), "createArticle() unknown type: " + type);
		}
		return articulo;
	}

	public int getCxSiteIndex() {
		return 0;
	}

	public void setCxSiteIndex(int cxSiteIndex) {
		//no-op
	}

	public boolean saveToFav(){
		return false;
	}

	public boolean canComment(){
		return false;
	}

	public boolean canRequestTrial(){
		// Only 2 blocks a trial. The field defaults to 0, so a new entry can request one, and
		// unknown values such as 5 also return true.
		return libreReg != LIBREREG_CLOSED_WO_TRIAL;
	}

	public boolean isLibre(){
		// A new entry has libre 0, so it counts as closed until setLibre(1) is called.
		return libre == LIBRE_OPEN;
	}

	public int getLibre() {
		return libre;
	}

	public void setLibre(int libre) {
		this.libre = libre;
	}

	public boolean isLibreReg(){
		// Only 1 counts as open. Both 0 and 2 give false.
		return libreReg == LIBREREG_OPEN ? true : false;
	}

	public int getLibreReg() {
		return libreReg;
	}

	public void setLibreReg(int libreReg) {
		this.libreReg = libreReg;
	}

	public int getNuevo() {
		return nuevo;
	}

	public void setNuevo(int nuevo) {
		this.nuevo = nuevo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdProducto() {
		return idProducto;
	}

	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String it) {
		this.it = it;
	}

	/**
	 * Base accessors from here on return null or 0, and their setters discard the value. A
	 * subclass that does not override a pair loses data: setTitulo on an Anuncio is ignored, and
	 * getTitulo returns null.
	 */
	public GrVideo getGrVideo(){
		return null;
	}

	public void setGrVideo(GrVideo video){
		//no-op
	}

	public String getTitulo(){
		return null;
	}

	public void setTitulo(String name){
		//no-op
	}

	public String getResumen(){
		return null;
	}

	public void setResumen(String description){
		//no-op
	}

	public String getCategoria(){
		return null;
	}

	public void setCategoria(String category){
		//no-op
	}

	public String getFechaPub(){
		return null;
	}

	public void setFechaPub(String publishDate){
		//no-op
	}

	public String getTipoFormato(){
		return null;
	}

	public void setTipoFormato(String formatType){
		//no-op
	}

	public String getIs3idfp(){
		return null;
	}

	public void setIs3idfp(String id){
		//no-op
	}

	public String getIs3fechapub(){
		return null;
	}

	public void setIs3fechapub(String pubDate){
		//no-op
	}

	public String getUrlCanonica(){
		return null;
	}

	public void setUrlCanonica(String canonUrl){
		//no-op
	}

	public String getTipowss(){
		return null;
	}

	public void setTipowss(String path){
		//no-op
	}



	public HubInfo getHubInfo(){
		return hubInfo;
	}

	public void setHubInfo(HubInfo hubInfo){
		this.hubInfo=hubInfo;
	}

	public String getImagenUrl() {
		return null;
	}

	public void setImagenUrl(String imgUrl) {
		//noop
	}

	public void setImagenUrlDetalle(String imgUrl) {
		//noop
	}

	public Extras getExtras(){
		return null;
	}

	public void setExtras(Extras ext){
		//noop
	}

	public int getModoFG() {
		return modoFG;
	}

	public void setModoFG(int modoFG) {
		this.modoFG = modoFG;
	}


	public String getFechaHora(){
		return null;
	}

	public String getAutor(){
		return null;
	}


	public String getTotalComentarios() {
		return null;
	}

	public void setTotalComentarios(String totalComentarios) {
		//no-op
	}

	public int getTotalVideos() {
		return 0;
	}

	public void setTotalVideos(int totalVideos) {
		//no-op
	}

	public int getTotalFotogalerias() {
		return 0;
	}

	public void setTotalFotogalerias(int totalFotogalerias) {
		//no-op
	}

	/**
	 * NO_ICON (0) signals that no media badge should be drawn. Galleries override both icon
	 * getters.
	 */
	public int getMediaIcon(){
		return NO_ICON;
	}

	public int getMediaIconRes() {
		return NO_ICON;
	}

	/**
	 * Returns a new list and leaves the input unchanged. The list and every element must be
	 * non-null, because getLayoutId is called on each one. For example, [Articulo, Anuncio,
	 * ArticuloGaleria] becomes [Articulo, ArticuloGaleria], since Anuncio reports NO_LAYOUT.
	 */
	public static List<ArticuloBase> filterArticles(List<ArticuloBase> articles){
		List<ArticuloBase> tmp = new ArrayList<>();
		for(ArticuloBase a: articles){
			if(a.getLayoutId() != ArticuloBase.NO_LAYOUT){
				tmp.add(a);
			}
		}
		return tmp;
	}

}
