/*
 * Turns a JSON menu feed into Categoria objects, each holding the Seccion entries listed under its
 * "items" key, and appends them to a caller's list or to its own. The top-level "array" holds
 * category objects with title, idCategoria and items, and every section copies its category's raw
 * id string. Lookups use the opt getters, so absent keys give empty strings or 0 instead of
 * errors.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.sociales.objects.Categoria;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser para el feed de Secciones
 */

public class SeccionesParser extends JsonDownloader.JsonParser {
	private static final String KEY_ITEMS = "items";
	private static final String KEY_BUSCADOR = "buscador";
	private static final String KEY_CHECKSUM = "checksum";
	private static final String KEY_URL_FOTOTIENDA = "fototiendaURL";
	private static final String KEY_URL_TOOLS = "menuHerramientasURL";
	private static final String KEY_URL_FEED = "feedurl";
	private static final String KEY_ID_CATEGORIA = "idCategoria";
	private static final String KEY_MA = "ma";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL_PLAY = "urlPlay";
	private static final String KEY_TIPO_PORTADA = "tipoPortada";

	private static final String KEY_VISIBLE = "visible";
	private static final String KEY_LIBRE = "libre";
	private static final String KEY_DESCRIPCION = "descripcion";
	private static final String KEY_TIPO = "tipo";
	private static final String KEY_TIPO_P = "tipop";

	private List<Categoria> categorias;
	/**
	 * Reassigned for each category that has items, so each category gets its own list.
	 */
	private List<Seccion> secciones;

	public SeccionesParser(List<Categoria> categorias) {
		super();
		this.categorias = categorias != null ? categorias : new ArrayList<Categoria>();
	}

	@Override
	protected boolean parse(JSONObject jso, Map<String, Object> meta) {
		JSONArray arr = jso.optJSONArray("array");
		boolean succeed = false;
		// A missing or empty array returns false and adds nothing.
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jsCateg = arr.optJSONObject(i);
				Categoria categoria = new Categoria();
				categoria.setNombre(jsCateg.optString(KEY_TITLE));
				String idCateg = jsCateg.optString(KEY_ID_CATEGORIA);
				// The id is kept both as a number on the category, via Utils.coarseInt with 0 as
				// the second argument, and as the original string on each section.
				categoria.setId(Utils.coarseInt(idCateg, 0));
				JSONArray sections = jsCateg.optJSONArray(KEY_ITEMS);
				// A category without items is still added, but setSecciones is never called for
				// it.
				if (sections != null && sections.length() > 0) {
					secciones = new ArrayList<Seccion>();
					for (int j = 0; j < sections.length(); j++) {
						JSONObject jss = sections.optJSONObject(j);
						// Non-object entries in items are skipped rather than stored.
						if (jss == null)
							continue;
						Seccion seccion = new Seccion();
						seccion.setNombre(jss.optString(KEY_TITLE));
						seccion.setId(jss.optString(KEY_ID));
						seccion.setUrlTR(jss.optString(KEY_URL_FEED));
						// optInt returns 0 for absent keys, so buscador, tipoPortada, visible and
						// libre default to 0.
						seccion.setBuscador(jss.optInt(KEY_BUSCADOR));
						seccion.setTipoPortada(jss.optInt(KEY_TIPO_PORTADA));
						seccion.setChecksum(jss.optString(KEY_CHECKSUM));
						seccion.setUrlTools(jss.optString(KEY_URL_TOOLS));
						seccion.setUrlVideos(jss.optString(KEY_URL_PLAY));
						seccion.setUrlFototienda(jss.optString(KEY_URL_FOTOTIENDA));
						seccion.setVisible(jss.optInt(KEY_VISIBLE));
						seccion.setLibre(jss.optInt(KEY_LIBRE));
						seccion.setDescripcion(jss.optString(KEY_DESCRIPCION));
						seccion.setIdCateg(idCateg);
						secciones.add(seccion);

					}
					categoria.setSecciones(secciones);
				}
				// Example: {"array":[{"title":"A","idCategoria":"7","items":[{"title":"S"},5]}]}
				// adds one category A with one section S whose idCateg is "7".
				categorias.add(categoria);
			}
			succeed = true;
		}
		return succeed;
	}
}
