/*
 * Gives the app one entry point to local storage. It opens a single writable SQLiteDatabase and
 * hands that same handle to six data-access objects. Each public method forwards to one of them:
 * configuration entries, news sections and articles with a saved-articles folder, styles, ad
 * settings and catalogs, and print-edition groups and pages. Beyond that forwarding it only
 * converts arguments, turning numbers into strings and a string id into an int. It also discards
 * the result of some writes.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.AdConfigDAO;
import com.tallevel.grdroid.ads.Keyword;
import com.tallevel.grdroid.ads.Placement;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Categoria;
import com.tallevel.sociales.objects.FototiendaSuburbana;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.MensajeInicio;
import com.tallevel.sociales.objects.MenuItem;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.objects.SeccionLight;
import com.tallevel.sociales.objects.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseManager {

	private ConfigsDAO confsDAO;
	private MiCarpetaDAO mcDAO;
	private AdConfigDAO adConfigDAO;
	private StylesDAO stylesDAO;
	private NoticiasDAO noticiasDAO;
	private ImpresaDAO impresaDAO;
	
	/**
	 * Every DAO built here shares the one handle from getWritableDatabase, so a transaction opened
	 * by one of them applies to work done by the others on that connection.
	 */
	public DataBaseManager(Context context) {
		SocialesDatabase db = new SocialesDatabase(context);
		SQLiteDatabase sdb = db.getWritableDatabase();
		
		confsDAO = new ConfigsDAO(sdb);
		mcDAO = new MiCarpetaDAO(sdb);
		adConfigDAO = new AdConfigDAO(sdb, false);
		stylesDAO = new StylesDAO(sdb);
		noticiasDAO = new NoticiasDAO(sdb);
		impresaDAO = new ImpresaDAO(sdb);
	}

	public HashMap<String, String> getIdfps(){
		return confsDAO.getIdfps();
	}

	/**
	 * The boolean from ConfigsDAO is dropped, so callers cannot tell whether the batch replaced
	 * the non-persistent rows.
	 */
	public void saveConfigs(List<ContentValues> cValues){
		confsDAO.saveConfigs(cValues);
	}

	public List<OpcionMenuTools> getMenuTV(){
		return confsDAO.getMenuTV();
	}
	
	public List<FototiendaSuburbana> getFototiendaSubs(){
		return confsDAO.getOpcionesFototienda();
	}
	
	public SparseArray<String> getProgramLabels(){
		return confsDAO.getProgramLabels();
	}
	
	public String getCXSitesId(String plazaid){
		return confsDAO.getCXSitesId(plazaid);
	}

	public String getConfig(String name){
		return confsDAO.getConfig(name);
	}

	public String getConfig(String name, String defaultValue){
		return confsDAO.getConfig(name, defaultValue);
	}

	public List<MensajeInicio> getMensajesInicio(){
		return confsDAO.getMensajes();
	}
	
	/**
	 * Any false result, from an empty name, a closed database or a failed write, is dropped here.
	 */
	public void saveConfig(String name, String value, boolean persist){
		confsDAO.saveConfig(name, value, persist);
	}
	
	public void saveArticles(List<ArticuloBase> articulos, String idSeccion){
		noticiasDAO.saveArticles(articulos, idSeccion);
	}

	public void saveSecciones(List<Seccion> secciones){
		noticiasDAO.saveSecciones(secciones);
	}

	public void saveCategorias(List<Categoria> categorias){
		noticiasDAO.saveCategorias(categorias);
	}

	public List<MenuItem> getMenuTR(){
		return noticiasDAO.getMenuTR();
	}
	
	public Seccion getSeccionById(String idSeccion){
		return noticiasDAO.getSeccionById(idSeccion);
	}

	public SeccionLight getSeccionLightById(String idSeccion){
		return noticiasDAO.getSeccionLightById(idSeccion);
	}

	public List<ArticuloBase> getArticulos(String idSeccion){
		return noticiasDAO.getArticulos(idSeccion);
	}
	
	/**
	 * Converts the string id with Utilities.coarseInt, passing -1 as the second argument, before
	 * the lookup.
	 */
	public ArticuloBase getArticulo(String id){

		return noticiasDAO.getArticle(Utilities.coarseInt(id, -1));
	}

	public boolean saveRightMenu(List<OpcionMenuTools> menuItems) {
		return noticiasDAO.saveRightMenu(menuItems);
	}

	public List<OpcionMenuTools> getRightMenu(String sectionId) {
		return noticiasDAO.getRightMenu(sectionId);
	}

	public List<Seccion> getSuburbanas(){
		return noticiasDAO.getSuburbanas();
	}
	
	public void deleteFromMyFolder(int id){
		noticiasDAO.deleteFromMyFolder(id);
	}
	
	public int saveToMyFolder(ArticuloBase articulo){
		return noticiasDAO.saveToMyFolder(articulo);
	}
	
	public List<ArticuloBase> getMyFolder(){
		return noticiasDAO.getMyFolder();
	}
	
	public void recoverFav(){
		noticiasDAO.recoverFav();
	}

	public String[] getMissingArts(){
		return noticiasDAO.getMissingArts();
	}

	/**
	 * Stores the article through saveBaseArticle, the same NoticiasDAO object that getMissingArts
	 * reads from.
	 */
	public void saveMissingArt(ArticuloBase articulo){
		noticiasDAO.saveBaseArticle(articulo);
	}
	
	public int deleteAllOfMyFolder(){
		return noticiasDAO.deleteAllOfMyFolder();
	}
	
	public boolean saveStyles(List<Style> styles){
		return stylesDAO.saveStyles(styles);
	}

	public Map<String, Style> getStyles(int tipoSeccion){
		return stylesDAO.getStyleList(tipoSeccion);
	}
	
	public boolean hasStyles(){
		return stylesDAO.hasStyles();
	}
	
	public boolean saveAdConfigs(List<AdConfig> configs){
		return adConfigDAO.saveAdConfigs(configs);
	}

	public AdConfig getAdConfig(String placement){
		return adConfigDAO.getConfig(placement);
	}
	
	public AdConfig getAdConfig(String placement, String id){
		return adConfigDAO.getConfig(placement, id);
	}

	/**
	 * channels is handed on as text, for example 12 becomes "12".
	 */
	public AdConfig getAdConfig(String[] placements, String id, int categories, int channels){
		return adConfigDAO.getConfig(placements, id, categories, String.valueOf(channels));
	}

	/**
	 * Same as the overload above, with idcx forwarded as a fifth argument.
	 */
	public AdConfig getAdConfig(String[] placements, String id, int categories, int channels, String idcx){
		return adConfigDAO.getConfig(placements, id, categories, String.valueOf(channels), idcx);
	}
	
	public boolean saveAdConfigTimestamp(String placement, long timestamp){
		return adConfigDAO.saveTimestamp(placement, timestamp);
	}
	
	public boolean saveNexusCatalog(List<Keyword> keywords, List<Placement> placements, String catalogType){
		return adConfigDAO.saveNexusCatalog(keywords, placements, catalogType);
	}
	
	public boolean hasPlacements(){
		return adConfigDAO.hasPlacements();
	}

	/**
	 * The int id is converted to its decimal string before the lookup.
	 */
	public AdConfig getAdConfig(AdConfig adSize, int id) {
		return adConfigDAO.getConfig(adSize, String.valueOf(id));
	}

	public void saveGruposImpresa(List<GrupoImpresa> grupos) {
		impresaDAO.saveGrupos(grupos);
	}

	public GrupoImpresa getGrupoImpresa(String nombre) {
		return impresaDAO.getGrupoImpresa(nombre);
	}

	public GrupoImpresa getGrupoImpresaById(String id) {
		return impresaDAO.getGrupoImpresaById(id);
	}

	public void savePaginasImpresa(String group, List<PaginaImpresa> paginas) {
		impresaDAO.savePaginas(group, paginas);
	}

	public List<PaginaImpresa> getPaginasImpresa(String group) {
		return impresaDAO.getPaginas(group);
	}

	/**
	 * Returns the SeccionImpresa entries built by getImpresaMenu for the given group id.
	 */
	public List<SeccionImpresa> getGruposImpresa(String idGroup) {
		return impresaDAO.getImpresaMenu(idGroup);
	}

	public List<MenuItem> getMenuEI(final String zona) {
		return impresaDAO.getMenuEI(zona);
	}

	public List<GrupoImpresa> getAllGroupsImpresa() {
		return impresaDAO.getAllGrupoImpresa();
	}
}
