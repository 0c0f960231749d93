/*
 * Turns one front-page JSON response into page stats, ad configurations, a page header and a list
 * of typed article objects, and publishes each one into the caller's map. parse reads the
 * top-level sections in a fixed order: infostats, anuncios, grvideo, headers, then elementos.
 * grvideo must come before elementos because video items fall back to the page-level parentGrVideo
 * it sets. Each element goes through buildArticle, which creates a typed article from
 * tipoContenido (or esOpinion), fills the common fields and layout, then hands off to a
 * type-specific builder; extras and riel children recurse back into buildArticle. A JSONException
 * stops parsing and makes parse return false, and anything already appended stays in the lists.
 */
package com.tallevel.sociales.parser;

import android.content.Context;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.objects.Anuncio;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.ArticuloHeader;
import com.tallevel.sociales.objects.ArticuloRel;
import com.tallevel.sociales.objects.ArticuloRiel;
import com.tallevel.sociales.objects.ArticuloVideo;
import com.tallevel.sociales.objects.ArticuloWeb;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.IS3;
import com.tallevel.sociales.objects.IncludeRS;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.objects.TopCincoFT;
import com.tallevel.sociales.objects.VideoLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortadaParser  extends JsonDownloader.JsonParser{

	private static final String TAG = PortadaParser.class.getSimpleName();
	/**
	 * Keys under which parse puts its results into the nameArg map, so callers read them back with
	 * these exact strings.
	 */
	public static final String KEY_INFOSTATS3="infostats3",KEY_LST_ARTICULOS="lstArticulos",
			KEY_LST_ADCONFIGS="lstAdconfigs", KEY_HEADER="header";
	/**
	 * JSON field names read by this parser. COMPACT, REGULAR and BIG are the keys inside an
	 * appnexus object, and A to D and the SIZE_ keys are read from an element's layout object.
	 */
	private static final String ANUNCIOS ="anuncios",ELEMENTOS="elementos",NOMBRE="nombre",
			DESCRIPCION = "descripcion" , CATEGORIA ="categoria",RESUMEN="resumen", LIBRE="libre",
			REGULAR="r", BIG="b",
			TIEMPO="tiempo",CERRABLE="cerrable", ANIMACION="animacion" ,TIEMPO_CERRADO="tiempocerrado", 
			TEXTO = "texto", TOTAL_FOTOGALERIAS = "totalFotogalerias", TOTAL_VIDEOS="totalVideos",
			TIPO_ANUNCIO="tipoanuncio", ESTILO="estilo", TITULO="titulo", PIE="pie",
			COMPACT="c",LIBRE_REG="libreReg",TOTAL_COMENTARIOS="totalComentarios",FECHA_HORA="fechaHora",
			HEADER_URL="headerUrl", LOGO_URL="logoUrl",AUTOR="autor",CIUDAD="ciudad",URL="url",
			IS3IDFP = "is3idfp", IS3FECHAPUB="is3fechapub",TIPO_ELEMENTO="tipoElemento", URL_CANONICA="urlc",
			CX_SITEINDEX = "siteIndex", FECHA_PUB="fechaPublicacion",IT="it",SHARE_PATH="sharePath",
			DOMINIO="dominio", INCLUDE_RS = "includeRS", INDEX="index", HEADERS="headers",S_COLOR="color", 
			S_TEXTCOLOR="textColor", S_BORDERCOLOR="borderColor", LAYOUT="layout", POS="pos", IMAGEN_URL="imagenURL",
			ID_CANAL="idCanal", ID_PROGRAMA="idPrograma",ID="id", INFOSTATS="infostats",
			TIPO_VIDEO = "tipoVideo", VIDEO_URL = "videoURL", ES_OPINION="esOpinion",
			PROVIDER_ID_VIDEO= "providerIdVideo", MP4_URL="mp4Url", AUDIO="audio", MP3_URL="mp3URL", 
			RELACIONADAS = "relacionadas",
			HORA_PUB = "horaPub", URL_NOTA = "urlNota", C_ANUNCIOS = "c_anuncios",
			ASPECTO_ALTO = "aspectoAlto",PROMO="promo", CONTENIDO = "contenido", FOTOS="fotos", 
			C_PRINCIPAL = "c_principal", C_SECUNDARIO = "c_secundario",
			IS3IDMOD = "is3idmod", TIPO_CONTENIDO = "tipoContenido", 
			HTML = "html", ID_PRODUCTO="idProducto", ID_PLAZA="idPlaza", GR_VIDEO="grvideo", 
			DISCOVER_URL = "discoverURL", MODO="modo", MODO_FG="modoFG",
			TIPO_VIDEO_2="tipoVideo2", IDYOUTUBE="idYoutube", TIPO_FORMATO="tipoFormato",
			APPNEXUS="appnexus", TOP_COMPACT="topc", TOP_REGULAR="topr", TOP_BIG="topb", A = "A", B = "B", C="C", D="D",
			SIZE_A="sizeA", SIZE_B="sizeB", SIZE_C="sizeC", SIZE_D ="sizeD", ID_CATEGORIA_PROGRAMA="idCategoriaPrograma",
			FEED_URL="feedURL", PORTADA_OPINION="portadaOpinion",ALTO_R = "altor", ALTO_C = "altoc", ALTO_B= "altob",
			AD_TYPE="adType", SOURCE_URL="sourceURL";
	
	/**
	 * Appended to by parse and never cleared, so reusing one parser for several responses
	 * accumulates ad configs from all of them.
	 */
	private List<AdConfig> adConfigs;
	/**
	 * Appended to by parse and never cleared, so a reused parser keeps articles from earlier
	 * calls.
	 */
	private List<ArticuloBase> lstArticulos;
	/**
	 * Set only when a response has a top-level grvideo object and read by buildArticleVideo as the
	 * default for missing values. It stays null until then and carries over into later parse calls
	 * on the same parser.
	 */
	private GrVideo parentGrVideo;
	private Header header;
	private IS3 infostats3;

	/**
	 * Caller-supplied containers are stored by reference, so parse fills the caller's own objects.
	 * Any null argument is replaced by a fresh empty instance, which means the fields are never
	 * null. The context argument is not kept.
	 */
	public PortadaParser(Context context, IS3 infostats3,
			List<ArticuloBase> lst, Header header, List<AdConfig> lstAdConfigs) {
		if (infostats3 != null ) this.infostats3 = infostats3;
		else this.infostats3 = new IS3();
		
		if (lst != null ) this.lstArticulos = lst;
		else this.lstArticulos = new ArrayList<ArticuloBase>();	
		
		if (header != null ) this.header = header;
		else this.header = new Header();	
		
		if (lstAdConfigs != null ) this.adConfigs = lstAdConfigs;
		else this.adConfigs = new ArrayList<AdConfig>();	
	}
		

	/**
	 * Starts with empty containers, so results can only be reached through the nameArg map that
	 * parse fills.
	 */
	public PortadaParser() {
		this.infostats3 = new IS3();
		this.lstArticulos = new ArrayList<ArticuloBase>();
		this.header = new Header();
		this.adConfigs = new ArrayList<AdConfig>();
	}
	
	/**
	 * Starts from the defaults of a HubInfo built for this element type, and each layout key
	 * overrides only its own value when present. For example, a layout {"pos":3} changes pos to 3
	 * and leaves posA to sizeD and the style id at their defaults.
	 */
	private HubInfo buildHubInfo(JSONObject elemento, int tipoElemento){
		HubInfo newHubInfo = new HubInfo(tipoElemento);
		JSONObject layout = elemento.optJSONObject(LAYOUT); 
		if (layout != null){      
			newHubInfo.setPos(layout.optInt(POS, newHubInfo.getPos()));
			
			newHubInfo.setPosA(layout.optInt(A, newHubInfo.getPosA()));
			newHubInfo.setPosB(layout.optInt(B, newHubInfo.getPosB()));
			newHubInfo.setPosC(layout.optInt(C, newHubInfo.getPosC()));
			newHubInfo.setPosD(layout.optInt(D, newHubInfo.getPosD()));
			newHubInfo.setSizeA(layout.optInt(SIZE_A, newHubInfo.getSizeA()));
			newHubInfo.setSizeB(layout.optInt(SIZE_B, newHubInfo.getSizeB()));
			newHubInfo.setSizeC(layout.optInt(SIZE_C, newHubInfo.getSizeC()));
			newHubInfo.setSizeD(layout.optInt(SIZE_D, newHubInfo.getSizeD()));
			
			newHubInfo.setStyleId(layout.optInt(ID,newHubInfo.getStyleId()));

			// Style is read only when a layout object exists, so an estilo without a layout is
			// ignored. Missing color and textColor become null, while a missing borderColor keeps
			// the HubInfo default.
			JSONObject style = elemento.optJSONObject(ESTILO); 
			if(style != null){
				newHubInfo.setColor(style.optString(S_COLOR,null));
				newHubInfo.setTextColor(style.optString(S_TEXTCOLOR,null));
				newHubInfo.setBorderColor(style.optString(S_BORDERCOLOR,newHubInfo.getBorderColor()));
			}
		}		
		
		// fixed styles per element type: ad, riel, top five riel
		switch (tipoElemento) {
			// These assignments run after the layout block, so for these three types any layout id
			// is replaced. For example, an ad whose layout id is 20 still ends with style 150.
			case ArticuloBase.TIPO_ANUNCIO: newHubInfo.setStyleId(150); break;
			case ArticuloBase.TIPO_RIEL: newHubInfo.setStyleId(140); break;
			case ArticuloBase.TIPO_RIEL_TOPCINCO: newHubInfo.setStyleId(90); break;
		}
		
		return newHubInfo;
	}
	
	/**
	 * Missing numeric fields become 0 and missing strings become null. There is no page-level
	 * fallback here, unlike the grvideo handling in buildArticleVideo.
	 */
	private GrVideo buildGrVideo(JSONObject source){
		GrVideo grvideo = new GrVideo();
		grvideo.setIdCanal(source.optInt(ID_CANAL));
		grvideo.setFeedUrl(source.optString(FEED_URL, null));
		grvideo.setIdPrograma(source.optInt(ID_PROGRAMA));
		grvideo.setIdCategoriaPrograma(source.optInt(ID_CATEGORIA_PROGRAMA));
		grvideo.setNombre(source.optString(NOMBRE ,null));
		return grvideo;
	}
	
	/**
	 * A null source yields an empty Foto. Otherwise missing strings become empty strings through
	 * optString, and only a modo value of exactly "1" marks the image as vertical.
	 */
	private Foto buildFoto(JSONObject source){
		Foto foto = new Foto();
	    if(source !=null){
	    	foto.setImageUrl(source.optString(IMAGEN_URL));
	    	foto.setPie(source.optString(PIE));
		    foto.setTipowss(source.optString(SHARE_PATH));
		    foto.setImgVertical( "1".equals(source.optString(MODO)));
		    foto.setIt(source.optString(IT));
	    }
		
		return foto;
	}
	
	/**
	 * Builds a video entry for an article's main-content list. Most values come straight from the
	 * object, and a few are then overridden depending on the video type.
	 */
	private VideoLight buildVideoLight(JSONObject source){
		VideoLight video = new VideoLight();
		
		video.setIs3idfp(source.optString(IS3IDFP));
		video.setIs3fechapub(source.optString(IS3FECHAPUB));
		video.setIdVideo(source.optInt(ID));
		video.setImageUrl(source.optString(IMAGEN_URL));
		video.setTitulo(source.optString(TITULO));
		video.setCategoria(source.optString(CATEGORIA));
		video.setResumen(source.optString(RESUMEN));
		video.setVideoUrl(source.optString(VIDEO_URL));
		video.setProviderIdVideo(source.optString(PROVIDER_ID_VIDEO));
		video.setDiscoverUrl(source.optString(DISCOVER_URL));
		video.setTipoVideo(source.optInt(TIPO_VIDEO_2,-1));
		video.setSharePath(source.optString(SHARE_PATH));
		video.setUrlCanonica(source.optString(URL_CANONICA));
		video.setCxSiteIndex(source.optInt(CX_SITEINDEX,0));
		video.setIt(source.optString(IT));
		
		// For type 3, an idYoutube value replaces providerIdVideo, but only when the key is
		// present.
		if (video.getTipoVideo() == 3 && source.has(IDYOUTUBE))
			video.setProviderIdVideo(source.optString(IDYOUTUBE));
		
		// Every type except 1 prefers mp4Url, and so does a missing tipoVideo2, which reads as -1.
		// For example, tipoVideo2 2 with both videoURL and mp4Url set keeps the mp4Url. When
		// mp4Url is absent, the default argument keeps the videoURL already stored.
		if (video.getTipoVideo() != 1)
			video.setVideoUrl(source.optString(MP4_URL,video.getVideoUrl()));
		
		JSONObject jsonGrVideo = source.optJSONObject(GR_VIDEO);
		if (jsonGrVideo != null)
			video.setGrVideo(buildGrVideo(jsonGrVideo));			
		
		return video;
	}
	

	
	/**
	 * tipoContenido 2 gives a video and 8 gives a photo. Any other value, including a missing one
	 * read as 0, returns null, and attachPrime adds that null to its list.
	 */
	private MediaElement buildMediaElement(JSONObject source){
		switch (source.optInt(TIPO_CONTENIDO)) {
		
			case 2: return buildVideoLight(source);
			
			case 8:	return buildFoto(source);
			default: return null;
		}
	}
	
	/**
	 * Keeps an entry only when it has a non-negative index and an html string; dominio may be
	 * null. The list is set only when at least one entry survives, so the article's previous value
	 * is kept otherwise.
	 */
	private void attachIncludeRs(Articulo article, JSONObject source) {
		if (article != null && source != null && source.has(INCLUDE_RS)){
			List<IncludeRS> lst = new ArrayList<IncludeRS>();
			JSONArray lstInc = source.optJSONArray(INCLUDE_RS);
			if(lstInc != null){
				for (int i = 0; i < lstInc.length(); i++) {
					JSONObject inc = lstInc.optJSONObject(i);
					if (inc != null){
						int index = inc.optInt(INDEX, -1);
						String html = inc.optString(HTML, null);
						String dominio = inc.optString(DOMINIO, null);
						if(index >= 0 & html != null) lst.add(new IncludeRS(index, html, dominio));
					}
				}
				if(!lst.isEmpty()) article.setLstIncludeRS(lst);
			}
		}
	}
	
	/**
	 * Touches the article only when an audio object exists. Inside it, missing keys give empty
	 * strings rather than null.
	 */
	private void attachAudio(Articulo article, JSONObject source){
		JSONObject audio = source.optJSONObject(AUDIO);
		if (audio != null){
			article.setMp3Url(audio.optString(MP3_URL));
			article.setMp3SharePath(audio.optString(SHARE_PATH));			

		}	
	}
	
	/**
	 * Entries with an empty or missing share path are dropped. The array is still set, possibly
	 * with zero length, whenever relacionadas is a JSON array.
	 */
	private void attachRelated(Articulo article, JSONObject source){
		JSONArray related = source.optJSONArray(RELACIONADAS);
		if(related != null){			
			List<ArticuloRel> lstRelated = new ArrayList<ArticuloRel>();
			for (int i = 0; i < related.length(); i++) {
				JSONObject artRel = related.optJSONObject(i);
				if(artRel != null){
					ArticuloRel ar = new ArticuloRel();
					ar.setId(artRel.optInt(ID));
					ar.setIs3idfp(artRel.optString(IS3IDFP));
					ar.setIs3fechapub(artRel.optString(IS3FECHAPUB));
					ar.setTipowss(artRel.optString(SHARE_PATH));
					ar.setHoraPub(artRel.optString(HORA_PUB));
					ar.setUrlNota(artRel.optString(URL_NOTA));
					ar.setTitulo(artRel.optString(TITULO));
					ar.setResumen(artRel.optString(RESUMEN));
					ar.setCategoria(artRel.optString(CATEGORIA));
					ar.setImagenURL(artRel.optString(IMAGEN_URL));
					ar.setTotalComentarios(artRel.optString(TOTAL_COMENTARIOS,null));
					ar.setIt(artRel.optString(IT));
				
					if(!Utilities.isNullorEmpty(ar.getTipowss())) lstRelated.add(ar);
				}
			}
			article.setArticulosRelacionados(lstRelated.toArray(new ArticuloRel[0]));
		}
	}
	
	/**
	 * Non-object entries are skipped, but unsupported tipoContenido values still add a null
	 * element. The prime list may therefore contain nulls and can be shorter than the JSON array.
	 */
	private void attachPrime(Articulo article, JSONObject source){
		JSONArray lstPrime = source.optJSONArray(C_PRINCIPAL);
		if (lstPrime != null){
			List<MediaElement> lst = new ArrayList<MediaElement>();
			for (int i = 0; i < lstPrime.length(); i++) {
				JSONObject contenido2 = lstPrime.optJSONObject(i);
				if(contenido2 != null){
					lst.add(buildMediaElement(contenido2));
				}
			}
			
			article.setPrime(lst);
		}
	}
	
	/**
	 * Children are built by the recursive list-level buildArticle. Items without tipoContenido
	 * come back null and are added as null entries. Extras are attached only when c_secundario
	 * also has an elementos array.
	 */
	private void attachExtras(Articulo article, JSONObject source){
		
		JSONObject secundario = source.optJSONObject(C_SECUNDARIO);
		if(secundario != null){
			Extras extras  = new Extras();
			extras.setIndex(secundario.optInt(INDEX));
			extras.setTitulo(secundario.optString(TITULO));
			
			JSONArray lstElementos = secundario.optJSONArray(ELEMENTOS);
			if (lstElementos != null){
				List<ArticuloBase> lstArticulo = new ArrayList<ArticuloBase>();
				for (int i = 0; i < lstElementos.length(); i++) {
					JSONObject extra = lstElementos.optJSONObject(i);
					if (extra != null){
						lstArticulo.add(buildArticle(extra));
					}
				}
				
				extras.setLstExtras(lstArticulo);
				article.setExtras(extras);
			}		
		}
	}	
	
	/**
	 * Only the first object of each anuncio's elementos array is used, and an anuncio without one
	 * is skipped. The index defaults to -1 when absent. The list is set whenever c_anuncios is an
	 * array, even if no entry survived.
	 */
	private void attachAnuncios(Articulo article, JSONObject source){
		JSONArray anuncios = source.optJSONArray(C_ANUNCIOS);
		if(anuncios != null){
			List<AdConfig> lst = new ArrayList<AdConfig>();
			for (int i = 0; i < anuncios.length(); i++) {
				JSONObject anuncio = anuncios.optJSONObject(i);
				if (anuncio != null){
					JSONArray elementos = anuncio.optJSONArray(ELEMENTOS);
					JSONObject elemento = elementos != null ? elementos.optJSONObject(0) : null;
					if(elemento != null){
						AdConfig adC = new AdConfig();
						adC.setIndex(anuncio.optInt(INDEX, -1));
						adC.setUrl(elemento.optString(URL));
						adC.setTiempo(elemento.optInt(TIEMPO));
						adC.setAnimacion(elemento.optInt(ANIMACION));
						adC.setCerrable(elemento.optBoolean(CERRABLE));
						adC.setCaducidad(elemento.optInt(TIEMPO_CERRADO));	
						
						JSONObject aps = elemento.optJSONObject(APPNEXUS);
						if(aps != null){
							adC.setArrNexusIndex(new String[]{
									aps.optString(COMPACT),
									aps.optString(REGULAR),
									aps.optString(BIG)});
						}
						lst.add(adC);
					}
				}
			}
			article.setLstAnuncios(lst);
		}	
	}
	
	/**
	 * Fills the detail fields from the contenido object, not from the list item. The is3 values
	 * keep whatever the article already held when absent. Every attach helper then reads the same
	 * contenido, and each one sets its field only under its own conditions.
	 */
	private void buildArticle(Articulo article,JSONObject contenido) {
		article.setFeedUrl(contenido.optString(PORTADA_OPINION, null));
		article.setIs3idfp(contenido.optString(IS3IDFP, article.getIs3idfp()));		
		article.setIs3fechapub(contenido.optString(IS3FECHAPUB, article.getIs3fechapub()));
		article.setTituloDetalle(contenido.optString(TITULO, null));
		article.setAutor(contenido.optString(AUTOR,null));
		article.setCiudad(contenido.optString(CIUDAD,null));
		article.setFechaHora(contenido.optString(FECHA_HORA,null));
		article.setImagenUrlDetalle(contenido.optString(IMAGEN_URL,null));
		article.setTipowss(contenido.optString(SHARE_PATH,null));
		article.setIdProducto(contenido.optInt(ID_PRODUCTO));
		article.setTipoElemento(contenido.optInt(TIPO_ELEMENTO));
		article.setIdPlaza(contenido.optInt(ID_PLAZA));
		article.setTexto(contenido.optString(TEXTO, null));
		
		attachIncludeRs(article, contenido);
		attachAudio(article, contenido);
		attachRelated(article, contenido);
		attachPrime(article, contenido);
		attachExtras(article, contenido);
		attachAnuncios(article, contenido);
	}
	
	/**
	 * Video details come from the item's contenido, but grvideo is read from the item itself. For
	 * example, an item grvideo of {"idPrograma":5} with a parent whose idCanal is 3 yields idCanal
	 * 3 and idPrograma 5. Without an item grvideo, no GrVideo is set at all, and the parent is not
	 * copied.
	 */
	private void buildArticleVideo(ArticuloVideo articleVideo, JSONObject source) {
		JSONObject contentVideo = source.optJSONObject(CONTENIDO);
		if (contentVideo != null){
			articleVideo.setIs3idfp(contentVideo.optString(IS3IDFP));
			articleVideo.setIs3fechapub(contentVideo.optString(IS3FECHAPUB));
			articleVideo.setVideoUrl(contentVideo.optString(VIDEO_URL));
			articleVideo.setProviderIdVideo(contentVideo.optString(PROVIDER_ID_VIDEO));
			articleVideo.setDiscoverUrl(contentVideo.optString(DISCOVER_URL));
			articleVideo.setTipoVideo(contentVideo.optInt(TIPO_VIDEO_2,-1));
			articleVideo.setTipowss(contentVideo.optString(SHARE_PATH));
			
			if (articleVideo.getTipoVideo() == 3 && contentVideo.has(IDYOUTUBE))
				articleVideo.setProviderIdVideo(contentVideo.optString(IDYOUTUBE));
			
			if (articleVideo.getTipoVideo() != 1)
				articleVideo.setVideoUrl(contentVideo.optString(MP4_URL,articleVideo.getVideoUrl()));;
			
			// missing values fall back to the parent grvideo of the page
			JSONObject jsonGrVideo = source.optJSONObject(GR_VIDEO);
			if (jsonGrVideo != null){
				GrVideo grV = new GrVideo();
				grV.setIdCanal(jsonGrVideo.optInt(ID_CANAL, parentGrVideo != null ? parentGrVideo.getIdCanal(): 0));
				grV.setIdPrograma(jsonGrVideo.optInt(ID_PROGRAMA, parentGrVideo != null ? parentGrVideo.getIdPrograma(): 0));
				grV.setIdCategoriaPrograma(jsonGrVideo.optInt(ID_CATEGORIA_PROGRAMA, parentGrVideo != null ? parentGrVideo.getIdCategoriaPrograma(): 0));
				grV.setFeedUrl(jsonGrVideo.optString(FEED_URL, parentGrVideo != null ? parentGrVideo.getFeedUrl(): null));
				grV.setNombre(jsonGrVideo.optString(NOMBRE, parentGrVideo != null ? parentGrVideo.getNombre(): null));
				articleVideo.setGrVideo(grV);
			}
		}
	}
	
	/**
	 * The fotos array has the same length as the JSON array, and non-object entries leave null
	 * slots at their positions.
	 */
	private void buildArticleGallery(ArticuloGaleria articleGallery, JSONObject source) {
		JSONObject contentVideo = source.optJSONObject(CONTENIDO);
		if (contentVideo != null){
			articleGallery.setIs3idfp(contentVideo.optString(IS3IDFP));
			articleGallery.setIs3fechapub(contentVideo.optString(IS3FECHAPUB));
			articleGallery.setTipowss(contentVideo.optString(SHARE_PATH));
			
			JSONArray lstFotos = contentVideo.optJSONArray(FOTOS);
			if(lstFotos != null) {
				Foto[] fotos = new Foto[lstFotos.length()];
				for (int i = 0; i < lstFotos.length(); i++) {
					if (lstFotos.optJSONObject(i) != null)
						fotos[i] = buildFoto(lstFotos.optJSONObject(i));					
				}
				articleGallery.setFotos(fotos);
			}			
		}		
		
	}
	
	/**
	 * aspectoAlto defaults to 1, and promo is true only when the value is "1". adType defaults to
	 * 0 here, while page-level ads in parse default to 1.
	 */
	private void buildArticleAd(Anuncio ad, JSONObject source){
		
		ad.setUrl(source.optString(URL));
		ad.setAspectoAlto(source.optDouble(ASPECTO_ALTO, 1));
		ad.setPromo("1".equalsIgnoreCase(source.optString(PROMO,"0")));
		
		JSONObject appnexus = source.optJSONObject(APPNEXUS);
		if(appnexus != null){
			ad.setArrNexusIndex(new String[]{
					appnexus.optString(COMPACT),
					appnexus.optString(REGULAR),
					appnexus.optString(BIG)});			
		}
		ad.setAdType(source.optInt(AD_TYPE, 0));

	}
	
	/**
	 * Receives the contenido object, so all three fields are read from inside it.
	 */
	private void buildArticleWeb(ArticuloWeb web, JSONObject source){
		
		web.setIs3idfp(source.optString(IS3IDFP));
		web.setIs3fechapub(source.optString(IS3FECHAPUB));
		web.setClickUrl(source.optString(SOURCE_URL));
	}
	
	/**
	 * Called with the contenido object, so elementos is looked up inside contenido. Missing keys
	 * give empty strings.
	 */
	private void buildArticleRielTopCinco(ArticuloRiel riel, JSONObject source){
		JSONArray elementos = source.optJSONArray(ELEMENTOS);
		
		if (elementos != null){
			List<TopCincoFT> topCinco = new ArrayList<TopCincoFT>();
			
			for (int i = 0; i < elementos.length(); i++) {
				JSONObject jsonTopCincoElm = elementos.optJSONObject(i);
				
				if(jsonTopCincoElm != null){
					TopCincoFT elm = new TopCincoFT();
					elm.setPosicion(jsonTopCincoElm.optString("posicion"));
					elm.setTitulo(jsonTopCincoElm.optString("titulo"));
					elm.setPrevUrl(jsonTopCincoElm.optString("prevURL"));
					elm.setTotal(jsonTopCincoElm.optString("total"));
					topCinco.add(elm);
				}
			}
			
			riel.setTopCinco(topCinco);
		}
	}
	
	
	/**
	 * The riel GrVideo comes from the item itself, and its children from contenido.elementos.
	 * Children that buildArticle returns as null are skipped here, unlike in attachExtras.
	 */
	private void buildArticleRiel(ArticuloRiel riel, JSONObject source){
		JSONObject jsonGrvideo = source.optJSONObject(GR_VIDEO);
		
		if(jsonGrvideo != null ) riel.setGrVideo(buildGrVideo(jsonGrvideo));		
		
		JSONObject jsonArtRiel = source.optJSONObject(CONTENIDO);
		
		if(jsonArtRiel != null){
			JSONArray jsonArticulos = jsonArtRiel.optJSONArray(ELEMENTOS);
			
			if(jsonArticulos != null){
				List<ArticuloBase> lstRiel = new ArrayList<ArticuloBase>();
				for (int i = 0; i < jsonArticulos.length(); i++) {
					ArticuloBase articulo = buildArticle(jsonArticulos.optJSONObject(i));
					if (articulo != null ) lstRiel.add(articulo);
				}
				riel.setChilds(lstRiel);
			}
		}
	}
	

	
	/**
	 * The header id is copied from the grvideo program id, which is 0 when that key is absent.
	 * Header images and the canonical url come from the item's headers object.
	 */
	private void buildHeader(ArticuloHeader head, JSONObject source){ 
		JSONObject jsonGrvideo = source.optJSONObject(GR_VIDEO);
		
		if(jsonGrvideo != null ) {
			head.setGrVideo(buildGrVideo(jsonGrvideo));
			head.setId(head.getGrVideo().getIdPrograma());
			
		}	
		JSONObject jsonHeaders = source.optJSONObject(HEADERS);
		if(jsonHeaders != null){
			head.setHeaderUrl(jsonHeaders.optString(HEADER_URL));
			head.setLogoUrl(jsonHeaders.optString(LOGO_URL));
			head.setUrlCanonica(jsonHeaders.optString(URL_CANONICA));
		}
	}
	
	/**
	 * Returns null for a null item or one without tipoContenido. An esOpinion of 1 forces type 8
	 * whatever tipoContenido says. The casts in the switch rely on the object built for each type
	 * being of the matching class.
	 */
	private ArticuloBase buildArticle(JSONObject jsonLista) {

		ArticuloBase articulo = null;
		if(jsonLista != null && jsonLista.has(TIPO_CONTENIDO)) {
			// opinion articles are type 8
			articulo = ArticuloBase.createArticle(
							jsonLista.optInt(ES_OPINION) == 1 ? 
							8 : 
							jsonLista.optInt(TIPO_CONTENIDO));
			
			// The hub info uses the type of the created object, so the esOpinion override also
			// decides the layout defaults.
			articulo.setHubInfo(buildHubInfo(jsonLista, articulo.getTipo()));
			articulo.setId(jsonLista.optInt(ID));
			articulo.setLibre(jsonLista.optInt(LIBRE));
			// When libreReg is absent it mirrors libre, giving 1 for a free article and 0
			// otherwise.
			articulo.setLibreReg(jsonLista.optInt(LIBRE_REG,articulo.isLibre()?1:0));
			articulo.setImagenUrl(jsonLista.optString(IMAGEN_URL,null));
			articulo.setTitulo(jsonLista.optString(TITULO,null));
			articulo.setCategoria(jsonLista.optString(CATEGORIA,null));
			articulo.setResumen(jsonLista.optString(RESUMEN,null));
			articulo.setFechaPub(jsonLista.optString(FECHA_PUB, null));
			articulo.setIt(jsonLista.optString(IT, null));
			articulo.setTipoFormato(jsonLista.optString(TIPO_FORMATO, null));
			articulo.setUrlCanonica(jsonLista.optString(URL_CANONICA,null));
			articulo.setCxSiteIndex(jsonLista.optInt(CX_SITEINDEX, 0));
			articulo.setTotalComentarios(jsonLista.optString(TOTAL_COMENTARIOS,null));
			articulo.setTotalVideos(jsonLista.optInt(TOTAL_VIDEOS));
			articulo.setTotalFotogalerias(jsonLista.optInt(TOTAL_FOTOGALERIAS));
			articulo.setModoFG(jsonLista.optInt(MODO_FG));
			
			
			// Type-specific filling happens only when contenido exists and is an object. Some
			// builders take the whole item and others take contenido, depending on where their
			// keys live. Audio items get nothing beyond the common fields.
			if (jsonLista.has(CONTENIDO)) {
				JSONObject contenido = jsonLista.optJSONObject(CONTENIDO);
				if(contenido != null){
					switch (articulo.getTipo()) {
					case ArticuloBase.TIPO_VIDEO:
						buildArticleVideo((ArticuloVideo)articulo, jsonLista);
						break;
					case ArticuloBase.TIPO_GALERIA:
						buildArticleGallery((ArticuloGaleria)articulo, jsonLista);
						break;
					case ArticuloBase.TIPO_NOTA:
					case ArticuloBase.TIPO_OPINION:
						buildArticle((Articulo)articulo, contenido);
						break;
					case ArticuloBase.TIPO_ANUNCIO:
						buildArticleAd((Anuncio)articulo, jsonLista);
						break;
					case ArticuloBase.TIPO_WEB:
						buildArticleWeb((ArticuloWeb)articulo, contenido);
						break;					
					case ArticuloBase.TIPO_AUDIO:
						break;
					case ArticuloBase.TIPO_RIEL:
						buildArticleRiel((ArticuloRiel)articulo, jsonLista);
						break;
					case ArticuloBase.TIPO_HEADER:
						buildHeader((ArticuloHeader)articulo, jsonLista);
						break;
					case ArticuloBase.TIPO_RIEL_TOPCINCO:
						buildArticleRielTopCinco((ArticuloRiel)articulo, contenido);
						break;
					default:
						// Unknown types are logged, and detail fields are still filled when the
						// created object is an Articulo.
						Log.w(TAG, "Unknow Article type");
						if( articulo instanceof Articulo )buildArticle((Articulo)articulo, contenido);
					}
	
				}			
			}
		}else {
			Log.e(TAG, "Elemento sin tipoContenido definido!");
		}

		return articulo;
	}
	

	/**
	 * Sections are independent except for grvideo, which must come before elementos. Each section
	 * is published to nameArg only when its key is present in the response.
	 */
	@Override
	public boolean parse(JSONObject source, Map<String, Object> nameArg) {
		boolean ret = true;
		try {
			// getJSONObject throws if infostats is not an object. The whole parse then returns
			// false and every later section is skipped.
			if (source.has(INFOSTATS)){
				JSONObject infostats = source.getJSONObject(INFOSTATS);
				infostats3.setIdMod(infostats.optString(IS3IDMOD));
				infostats3.setIdFp(infostats.optString(IS3IDFP));
				infostats3.setFechaPub(infostats.optString(IS3FECHAPUB));
				nameArg.put(KEY_INFOSTATS3, infostats3);				
			}
			
			if (source.has(ANUNCIOS)){
				JSONArray anuncios = source.optJSONArray(ANUNCIOS);
				if(anuncios != null){	
					for (int i = 0; i < anuncios.length(); i++) {
						// A non-object entry throws here and ends the parse. Ads added before it
						// stay in adConfigs, but KEY_LST_ADCONFIGS is not put.
						JSONObject anuncio = anuncios.getJSONObject(i);
						AdConfig adConfig = new AdConfig();
						String[] index = new String[3];
						int[] topPadding = new int[3];
						adConfig.setPosicion(anuncio.optString(TIPO_ANUNCIO));
						// The index and top padding arrays are attached only when appnexus is
						// present. Their three slots are ordered compact, regular, big, and a
						// missing padding reads as 0.
						adConfig.setAdType(anuncio.optInt(AD_TYPE, 1));
						JSONObject jsonAnexus = anuncio.optJSONObject(APPNEXUS);
						if (jsonAnexus != null){
							index[0] = jsonAnexus.optString(COMPACT);
							index[1] = jsonAnexus.optString(REGULAR);
							index[2] = jsonAnexus.optString(BIG);
							
							topPadding[0] = jsonAnexus.optInt(TOP_COMPACT,0);
							topPadding[1] = jsonAnexus.optInt(TOP_REGULAR,0);
							topPadding[2] = jsonAnexus.optInt(TOP_BIG,0);
							
							adConfig.setArrNexusIndex(index);
							adConfig.setArrTopPadding(topPadding);
						}
						adConfigs.add(adConfig);

					}
					// The list is published even when the array was empty.
					nameArg.put(KEY_LST_ADCONFIGS, adConfigs);
					
				}
			}
			
			// Replaces any parent from an earlier call. Missing strings become empty strings here,
			// while buildGrVideo leaves them null.
			if(source.has(GR_VIDEO)){
				parentGrVideo = new GrVideo();
				
				JSONObject grVideo =  source.getJSONObject(GR_VIDEO);
				parentGrVideo.setIdCategoriaPrograma(grVideo.optInt(ID_CATEGORIA_PROGRAMA));
				parentGrVideo.setIdPrograma(grVideo.optInt(ID_PROGRAMA));
				parentGrVideo.setNombre(grVideo.optString(NOMBRE));
				parentGrVideo.setIdCanal(grVideo.optInt(ID_CANAL));
				parentGrVideo.setFeedUrl(grVideo.optString(FEED_URL));				

			}
					
			if (source.has(HEADERS)){
				JSONObject headers = source.getJSONObject(HEADERS);
				header.setName(headers.optString(NOMBRE));
				header.setDescription(headers.optString(DESCRIPCION));
				header.setBkgUrl(headers.optString(HEADER_URL));
				header.setLogoUrl(headers.optString(LOGO_URL));
				header.setUrlCanonica(headers.optString(URL_CANONICA));
				header.setStyle(headers.optString(ESTILO));				
				nameArg.put(KEY_HEADER,header);
			}
			
			// Items without tipoContenido are skipped. A non-object entry throws and ends the
			// parse; articles appended before it remain in lstArticulos, but KEY_LST_ARTICULOS is
			// not put.
			if(source.has(ELEMENTOS)){			
				JSONArray jsonLista = source.getJSONArray(ELEMENTOS);
				ArticuloBase articulo;
				for (int i = 0; i < jsonLista.length(); i++) {
					articulo = buildArticle(jsonLista.getJSONObject(i));
					if (articulo != null)
						lstArticulos.add(articulo);
				}
				
				nameArg.put(KEY_LST_ARTICULOS, lstArticulos);
			}
		} catch (JSONException  e) {
			Log.e(TAG, "parse() "+e);
			// Sections already handled before the exception keep their results in the map and in
			// the shared lists.
			ret=false;
		}
		return ret;
	}

}
