/*
 * Builds one article object from a JSON response and stores it in the result map under
 * KEY_ARTICULO. parseArticuloBase reads tipoContenido and lets ArticuloBase.createArticle pick the
 * subclass. It then dispatches to parseArticle, parseGaleria, parseVideo or the inline web case.
 * parseArticle turns c_principal entries into media elements through parseMediaElement and calls
 * parseArticuloBase again for each c_secundario element, so related articles can nest. All reads
 * use opt accessors, so missing scalars become 0 or empty strings; nested objects are checked only
 * where noted below.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.ArticuloVideo;
import com.tallevel.sociales.objects.ArticuloWeb;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.IncludeRS;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.objects.VideoLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSNoticiasParser extends JsonDownloader.JsonParser {

	/**
	 * Map key under which parse stores the built article, which may be null.
	 */
	public static final String KEY_ARTICULO = "articulo";

	private static final String ID = "id";
	private static final String TIPO_CONTENTIDO = "tipoContenido";
	private static final String TIPO_ELEMENTO = "tipoElemento";
	private static final String TIPO_VIDEO_2 = "tipoVideo2";
	private static final String CONTENIDO = "contenido";
	private static final String DISCOVER_URL = "discoverURL";
	private static final String IS3FECHAPUB = "is3fechapub";
	private static final String IS3IDFP = "is3idfp";
	private static final String ID_YOUTUBE = "idYoutube";
	private static final String MP4_URL = "mp4Url";
	private static final String MP3_URL = "mp3URL";
	private static final String AUDIO = "audio";
	private static final String IMAGEN_URL = "imagenURL";
	private static final String CATEGORIA = "categoria";
	private static final String FECHA_HORA = "fechaHora";
	private static final String ID_PRODUCTO = "idProducto";
	private static final String ID_PLAZA = "idPlaza";
	private static final String FECHA_PUBLICACION = "fechaPublicacion";
	private static final String URL_CANONICA = "urlc";
	private static final String SHARE_PATH = "sharePath";
	private static final String TITULO = "titulo";
	private static final String RESUMEN = "resumen";
	private static final String LIBRE = "libre";
	private static final String TEXTO = "texto";
	private static final String CIUDAD = "ciudad";
	private static final String AUTOR = "autor";
	private static final String MODO_FG = "modoFG";
	private static final String HTML = "html";
	private static final String DOMINIO = "dominio";
	private static final String INCLUDE_RS = "includeRS";
	private static final String INDEX = "index";
	private static final String FOTOS = "fotos";
	private static final String C_PRINCIPAL = "c_principal";
	private static final String C_SECUNDARIO = "c_secundario";
	private static final String ELEMENTOS = "elementos";
	private static final String GRVIDEO = "grvideo";
	private static final String NOMBRE = "nombre";
	private static final String ID_PROGRAMA = "idPrograma";
	private static final String FEED_URL = "feedURL";
	private static final String ID_CANAL = "idCanal";
	private static final String ID_CAT_PROGRAMA = "idCategoriaPrograma";
	private static final String PIE = "pie";
	private static final String CX_SITEINDEX = "siteIndex";

	/**
	 * Default for tipoContenido, so an absent field can be told apart from a value of 0.
	 */
	private static final int NOT_FOUND = -1;

	/**
	 * Chooses the element class from tipoContenido (0 when absent) and fills fields only for video
	 * and photo; any other type is returned as created. The casts rely on create returning
	 * VideoLight for TIPO_VIDEO and Foto for TIPO_FOTO.
	 */
	private MediaElement parseMediaElement(JSONObject pObject) {
		MediaElement result;
		result = MediaElement.create(pObject.optInt(TIPO_CONTENTIDO));
		switch (result.getMediaType()) {
		case MediaElement.TIPO_VIDEO: // video ligero
			VideoLight vObj = (VideoLight) result;
			vObj.setImageUrl(pObject.optString(IMAGEN_URL));
			vObj.setTitulo(pObject.optString(TITULO));
			vObj.setResumen(pObject.optString(RESUMEN));
			vObj.setCategoria(pObject.optString(CATEGORIA));

			vObj.setIs3idfp(pObject.optString(IS3IDFP));
			vObj.setIs3fechapub(pObject.optString(IS3FECHAPUB));
			vObj.setDiscoverUrl(pObject.optString(DISCOVER_URL));
			vObj.setSharePath(pObject.optString(SHARE_PATH));
			vObj.setTipoVideo(pObject.optInt(TIPO_VIDEO_2));
			// For a light video, the provider id is read from idYoutube.
			vObj.setProviderIdVideo(pObject.optString(ID_YOUTUBE));
			vObj.setVideoUrl(pObject.optString(MP4_URL));

			JSONObject grVideoObjLight = pObject.optJSONObject(GRVIDEO);
			// A GrVideo is attached only when a grvideo object is present.
			if (grVideoObjLight!=null){
				GrVideo gr = new GrVideo();
				gr.setIdCategoriaPrograma(grVideoObjLight.optInt(ID_CAT_PROGRAMA));
				gr.setIdPrograma(grVideoObjLight.optInt(ID_PROGRAMA));
				gr.setFeedUrl(grVideoObjLight.optString(FEED_URL));
				gr.setNombre(grVideoObjLight.optString(NOMBRE));
				gr.setIdCanal(grVideoObjLight.optInt(ID_CANAL));
				vObj.setGrVideo(gr);
			}
			break;
		case MediaElement.TIPO_FOTO: // foto
			Foto f = (Foto) result;
			f.setTipowss(pObject.optString(SHARE_PATH));
			f.setImageUrl(pObject.optString(IMAGEN_URL));
			f.setPie(pObject.optString(PIE));
			break;
		}
		return result;
	}

	/**
	 * Returns null, not an empty list, when includeRS is absent, and each entry must be a JSON
	 * object. position keeps the array slot, separate from the index field read from JSON.
	 */
	private List<IncludeRS> getLstIncludeRs(JSONArray pObject) {
		List<IncludeRS> result = null;
		if (pObject != null) {
			result = new ArrayList<IncludeRS>();
			JSONObject tempObject;
			IncludeRS iTemp;
			for (int i = 0; i < pObject.length(); i++) {
				tempObject = pObject.optJSONObject(i);
				iTemp = new IncludeRS();
				iTemp.setIndex(tempObject.optInt(INDEX));
				iTemp.setDominio(tempObject.optString(DOMINIO));
				iTemp.setHtml(tempObject.optString(HTML));
				iTemp.setPosition(i);
				result.add(iTemp);
			}
		}
		return result;
	}

	/**
	 * Fills the scalar fields first, then the optional includeRS list, audio URL, main media
	 * (c_principal) and secondary block (c_secundario). Each optional part stays unset when its
	 * key is missing.
	 */
	private void parseArticle(Articulo art, JSONObject pObject) {
		JSONArray tempArray;
		JSONObject tempObject;
		art.setId(pObject.optInt(ID));
		art.setTipoElemento(pObject.optInt(TIPO_ELEMENTO));

		art.setIs3idfp(pObject.optString(IS3IDFP));
		art.setIs3fechapub(pObject.optString(IS3FECHAPUB));
		art.setTipowss(pObject.optString(SHARE_PATH));

		art.setImagenUrl(pObject.optString(IMAGEN_URL));
		art.setTitulo(pObject.optString(TITULO));
		art.setResumen(pObject.optString(RESUMEN));
		art.setCategoria(pObject.optString(CATEGORIA));
		art.setLibre(pObject.optInt(LIBRE));
		art.setAutor(pObject.optString(AUTOR));
		art.setCiudad(pObject.optString(CIUDAD));
		art.setUrlCanonica(pObject.optString(URL_CANONICA));
		art.setFechaHora(pObject.optString(FECHA_HORA));
		art.setIdProducto(pObject.optInt(ID_PRODUCTO));
		art.setIdPlaza(pObject.optInt(ID_PLAZA));
		art.setTexto(pObject.optString(TEXTO));
		art.setModoFG(pObject.optInt(MODO_FG));

		art.setLstIncludeRS(getLstIncludeRs(pObject
				.optJSONArray(INCLUDE_RS)));

		tempObject = pObject.optJSONObject(AUDIO);
		if (tempObject != null) {
			art.setMp3Url(tempObject.optString(MP3_URL));
		}

		tempArray = pObject.optJSONArray(C_PRINCIPAL);
		if (tempArray != null) {
			// Keeps the JSON order. Each entry is passed to parseMediaElement as is, so a
			// non-object entry reaches it as null.
			List<MediaElement> list = new ArrayList<MediaElement>();
			for (int i = 0; i < tempArray.length(); i++) {
				list.add(parseMediaElement(tempArray.optJSONObject(i)));
			}
			art.setPrime(list);
		}

		tempObject = pObject.optJSONObject(C_SECUNDARIO);
		if (tempObject != null) {
			Extras extras = new Extras();
			extras.setIndex(tempObject.optInt(INDEX));
			extras.setTitulo(tempObject.optString(TITULO));
			JSONArray arrayExtras = tempObject.optJSONArray(ELEMENTOS);
			if(arrayExtras != null){
				ArticuloBase temp;
				List<ArticuloBase> tempLst = new ArrayList<ArticuloBase>();
				for (int i = 0; i < arrayExtras.length(); i++) {
					// This call is recursive. Entries without tipoContenido come back null and are
					// dropped, so the list can be shorter than the array.
					temp = parseArticuloBase(arrayExtras.optJSONObject(i));
					if(temp != null){
						tempLst.add(temp);
					}
				}
				extras.setLstExtras(tempLst);
			}
			art.setExtras(extras);
		}
	}

	/**
	 * Top-level fields give the title, image and publication date. contenido supplies the is3
	 * fields and the photo array, so contenido must be present. The Foto array has one slot per
	 * JSON entry, and each entry must be an object.
	 */
	private void parseGaleria(ArticuloGaleria art, JSONObject pObject) {
		art.setId(pObject.optInt(ID));
		art.setTipowss(pObject.optString(SHARE_PATH));
		art.setImagenUrl(pObject.optString(IMAGEN_URL));
		art.setTitulo(pObject.optString(TITULO));
		art.setCategoria(pObject.optString(CATEGORIA));
		art.setLibre(pObject.optInt(LIBRE));
		art.setFechaPub(pObject.optString(FECHA_PUBLICACION));
		art.setUrlCanonica(pObject.optString(URL_CANONICA));

		JSONObject contObj = pObject
				.optJSONObject(CONTENIDO);
		art.setIs3idfp(contObj.optString(IS3IDFP));
		art.setIs3fechapub(contObj.optString(IS3FECHAPUB));

		JSONArray contArr = contObj.optJSONArray(FOTOS);
		if (contArr != null) {
			JSONObject obj;
			Foto[] fotos = new Foto[contArr.length()];
			for (int i = 0; i < contArr.length(); i++) {
				obj = contArr.optJSONObject(i);
				Foto f = new Foto();

				f.setTipowss(obj.optString(SHARE_PATH));
				f.setImageUrl(obj.optString(IMAGEN_URL));
				f.setPie(obj.optString(PIE));
				fotos[i] = f;
			}
			art.setFotos(fotos);
		}
	}

	/**
	 * Copies the top-level fields and an optional GrVideo. When contenido exists, it also copies
	 * contenido's tracking ids, discover URL, video type, provider id and MP4 URL.
	 */
	private void parseVideo(ArticuloVideo art, JSONObject pObject) {
		art.setId(pObject.optInt(ID));
		art.setTipowss(pObject.optString(SHARE_PATH));
		art.setImagenUrl(pObject.optString(IMAGEN_URL));
		art.setTitulo(pObject.optString(TITULO));
		art.setResumen(pObject.optString(RESUMEN));
		art.setCategoria(pObject.optString(CATEGORIA));
		art.setLibre(pObject.optInt(LIBRE));
		art.setUrlCanonica(pObject.optString(URL_CANONICA));
		// siteIndex defaults to 0 when absent.
		art.setCxSiteIndex(pObject.optInt(CX_SITEINDEX, 0));
		art.setFechaPub(pObject.optString(FECHA_PUBLICACION));

		JSONObject gr = pObject.optJSONObject(GRVIDEO);
		if(gr!=null){
			GrVideo grVideo = new GrVideo();
			grVideo.setIdCategoriaPrograma(gr.optInt(ID_CAT_PROGRAMA));
			grVideo.setIdPrograma(gr.optInt(ID_PROGRAMA));
			grVideo.setFeedUrl(gr.optString(FEED_URL));
			grVideo.setNombre(gr.optString(NOMBRE));
			grVideo.setIdCanal(gr.optInt(ID_CANAL));
			art.setGrVideo(grVideo);
		}

		JSONObject child = pObject.optJSONObject(CONTENIDO);
		if (child != null){
			art.setIs3idfp(child.optString(IS3IDFP));
			art.setIs3fechapub(child.optString(IS3FECHAPUB));
			art.setDiscoverUrl(child.optString(DISCOVER_URL));
			// Overwrites the top-level sharePath set above whenever contenido exists, even with an
			// empty string.
			art.setTipowss(child.optString(SHARE_PATH));

			art.setTipoVideo(child.optInt(TIPO_VIDEO_2));
			art.setProviderIdVideo(child.optString(ID_YOUTUBE));
			art.setVideoUrl(child.optString(MP4_URL));
		}
	}

	/**
	 * Returns null when tipoContenido is absent. Otherwise the subclass from createArticle decides
	 * the case, and a type with no case is returned with nothing read into it.
	 */
	private ArticuloBase parseArticuloBase(JSONObject pObject) {
		ArticuloBase result = null;
		int tipoContenido = pObject.optInt(TIPO_CONTENTIDO, NOT_FOUND);
		if (tipoContenido != NOT_FOUND) {
			result = ArticuloBase
					.createArticle(tipoContenido);
			switch (result.getTipo()) {
			case ArticuloBase.TIPO_NOTA: // articulo
				parseArticle((Articulo) result, pObject);
				break;
			case ArticuloBase.TIPO_GALERIA: // galeria
				parseGaleria((ArticuloGaleria) result, pObject);
				break;
			case ArticuloBase.TIPO_VIDEO: // video
				parseVideo((ArticuloVideo) result, pObject);
				break;
			case ArticuloBase.TIPO_WEB: // web: la liga va en contenido, como en la portada
				// Web items keep only the id and the click URL; the URL is null when contenido is
				// missing.
				result.setId(pObject.optInt(ID));
				JSONObject web = pObject.optJSONObject(CONTENIDO);
				((ArticuloWeb) result).setClickUrl(web != null ? web.optString("sourceURL") : null);
				break;
			}
		}
		return result;
	}

	@Override
	protected boolean parse(JSONObject pObject, Map<String, Object> pContainer) {
		// Returns true even when the stored value is null.
		pContainer.put(KEY_ARTICULO, parseArticuloBase(pObject));
		return true;
	}

}
