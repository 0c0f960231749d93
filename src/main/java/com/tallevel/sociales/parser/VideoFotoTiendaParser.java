/*
 * Copies one video description from JSON into the Video given to the constructor and reports
 * whether it got a positive id. Title, summary, image and an initial type come from the top level.
 * Ids, URLs and the share path come from the nested "contenido" object. That object is read
 * without a null check, so it must be present. The type and URLs are then refined from it.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.media.Video;
import com.tallevel.grdroid.parsers.JSONParser;

import org.json.JSONObject;

/**
 * Parser para el Video de Foto Tienda
 *
 *
 */
public class VideoFotoTiendaParser extends JSONParser {

	private static final String ID = "id";
	private static final String IMAGEN_URL = "imagenURL";
	private static final String TITULO = "titulo";
	private static final String RESUMEN = "resumen";
	private static final String TIPO_CONTENIDO = "tipoContenido";
	private static final String CONTENIDO = "contenido";
	private static final String IS3FECHAPUB = "is3fechapub";
	private static final String IS3IDFP = "is3idfp";
	private static final String DISCOVER_URL = "discoverURL";
	private static final String SHARE_PATH = "sharePath";
	private static final String TIPO_VIDEO = "tipoVideo2";
	private static final String VIDEO_URL = "videoURL";
	private static final String IDYOUTUBE = "idYoutube";
	private static final String PROVIDER_ID_VIDEO = "providerIdVideo";
	private static final String MP4_URL = "mp4Url";

	private Video mVideo;

	public VideoFotoTiendaParser(Video pVideo) {
		mVideo = pVideo;
	}

	@Override
	public boolean parse(JSONObject pObject) {
		mVideo.setIdVideo(pObject.optInt(ID));
		mVideo.setUrlImagen(pObject.optString(IMAGEN_URL));
		mVideo.setTitulo(pObject.optString(TITULO));
		mVideo.setResumen(pObject.optString(RESUMEN));
		// -1 marks a missing tipoContenido; contenido may replace this value below.
		mVideo.setTipoVideo(pObject.optInt(TIPO_CONTENIDO, -1));

		JSONObject contenido = pObject.optJSONObject(CONTENIDO);
		mVideo.setIs3idfp(contenido.optString(IS3IDFP));
		mVideo.setIs3fechapub(contenido.optString(IS3FECHAPUB));
		mVideo.setUrlVideo(contenido.optString(VIDEO_URL));
		mVideo.setProviderIdVideo(contenido.optString(PROVIDER_ID_VIDEO));
		mVideo.setUrlDiscover(contenido.optString(DISCOVER_URL));
		// tipoVideo2 takes precedence; when it is absent, the top-level type is kept.
		mVideo.setTipoVideo(contenido.optInt(TIPO_VIDEO, mVideo.getTipoVideo()));
		mVideo.setTipowss(contenido.optString(SHARE_PATH));
		// Tipo 3: video de YouTube
		if(mVideo.getTipoVideo() == 3  && contenido.has(IDYOUTUBE)){
			// Replaces the providerIdVideo read above, but only when idYoutube is present.
			mVideo.setProviderIdVideo(contenido.optString(IDYOUTUBE));
		}

		if(mVideo.getTipoVideo() != 1){
			// For every type except 1, mp4Url replaces videoURL when present; otherwise videoURL
			// stays.
			mVideo.setUrlVideo(contenido.optString(MP4_URL, mVideo.getUrlVideo()));
		}
		// A missing id reads as 0, so the result is false.
		return mVideo.getIdVideo() > 0;
	}

}
