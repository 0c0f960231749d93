/*
 * Parses an XML feed with SAX into Video records, one for each closing r element, and appends each
 * record to the list given to the constructor. startElement empties the shared text buffer sb, and
 * endElement passes its text to setValue. setValue copies known tags onto the Video being built or
 * into four temporary fields. When r closes, those temporaries decide the video's type and URL,
 * the finished Video is stored and a fresh one is started. endDocument drops both references, so
 * one instance parses one document.
 */
package com.tallevel.grdroid.media;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscoverContentHandler extends ContentHandlerBaseImpl {

    private static final String TAG_MAIN = "r";
    private static final String TAG_IS3FECHAPUB = "is3fechapub";
    private static final String TAG_IS3IDFP = "is3idfp";
    private static final String TAG_PATH_ORIGINAL = "PathOriginal";
    private static final String TAG_PATH_FOTO = "PathFoto";
    private static final String TAG_URL_CANONICA = "urlc";
    private static final String TAG_PROGRAMA = "Programa";
    private static final String TAG_RESUMEN = "Resumen";
    private static final String TAG_TITULO = "Titulo";
    private static final String TAG_ID_CANAL = "IdCanal";
    private static final String TAG_CANAL = "Canal";
    private static final String TAG_PROVEEDOR = "Proveedor";
    private static final String TAG_ID_EXTERNO = "IdExterno";
    private static final String TAG_DISCOVER = "Discover";
    private static final String TAG_PATH_MEDIO = "PathMedio";
    private static final String TAG_TIPOWSS = "tipowss";
    private static final String TAG_ID_MEDIO = "IdMedio";
    private static final String TAG_PROVEEDOR2 = "Proveedor2";
    private static final String TAG_SUSCRIBETE_MAIL_TV = "suscribeteMailTv";
    private static final String TAG_CXSITE_INDEX = "siteIndex";
    private static final String TAG_ID_PROGRAMA = "IdPrograma";

    /**
     * The record under construction, replaced with a new Video each time r closes.
     */
    private List<Video> data;
    private Video video;

    /**
     * Raw per-record values kept outside the Video because they are combined only when r closes,
     * after which they are reset to null.
     */
    private String pathOriginal, pathMedio;
    private String proveedor, proveedor2;

    public DiscoverContentHandler(List<Video> data) {
        this.data = data != null ? data : new ArrayList<Video>();
        video = new Video();
    }

    /**
     * Keys match case-sensitively, and unknown tags are ignored. IdMedio and siteIndex go through
     * Utilities.coarseInt with a default of 0. suscribeteMailTv gives true only for the exact text
     * "1".
     */
    private void setValue(String key, String value) {
        switch (key) {
            case TAG_IS3FECHAPUB:
                video.setIs3fechapub(value);
                break;
            case TAG_IS3IDFP:
                video.setIs3idfp(value);
                break;
            case TAG_PATH_MEDIO:
                pathMedio = value;
                break;
            case TAG_PATH_ORIGINAL:
                pathOriginal = value;
                break;
            case TAG_PATH_FOTO:
                video.setUrlImagen(value);
                break;
            case TAG_URL_CANONICA:
                video.setUrlCanonica(value);
                break;
            case TAG_PROGRAMA:
                video.setPrograma(value);
                break;
            case TAG_TITULO:
                video.setTitulo(value);
                break;
            case TAG_RESUMEN:
                video.setResumen(value);
                break;
            case TAG_ID_CANAL:
                video.setIdCanal(value);
                break;
            case TAG_CANAL:
                video.setCanal(value);
                break;
            case TAG_PROVEEDOR:
                proveedor = value;
                break;
            case TAG_ID_EXTERNO:
                video.setProviderIdVideo(value);
                break;
            case TAG_TIPOWSS:
                video.setTipowss(value);
                break;
            case TAG_ID_MEDIO:
                video.setIdVideo(Utilities.coarseInt(value, 0));
                break;
            case TAG_PROVEEDOR2:
                proveedor2 = value;
                break;
            case TAG_DISCOVER:
                video.setUrlDiscover(value);
                break;
            case TAG_CXSITE_INDEX:
                video.setCxSiteIndex(Utilities.coarseInt(value, 0));
                break;
            case TAG_ID_PROGRAMA:
                video.setIdPrograma(value);
                break;
            case TAG_SUSCRIBETE_MAIL_TV:
                video.setDisableNewsletter(MediaVideo.ENABLED.equals(value));
                break;
        }
    }

    @Override
    public void startElement(String s, String fecha, String localname, Attributes atts) throws SAXException {
        sb.delete(0, sb.length());
    }

    @Override
    public void endElement(String s, String fecha, String localname) throws SAXException {
        // Only this tag name is compared case-insensitively, so both r and R close a record.
        if (fecha.equalsIgnoreCase(TAG_MAIN)) {
            // The type comes from proveedor2, with proveedor's coarse value (default -1) passed as
            // the fallback argument.
            video.setTipoVideo(Utilities.coarseInt(proveedor2, Utilities.coarseInt(proveedor, -1)));
            // For example, with pathOriginal "a.mp4", pathMedio "b" and type 1
            // (TYPE_YOUTUBE_INTENT), the URL is "b", while with type 0 it is "a.mp4". An empty
            // pathOriginal always gives pathMedio.
            video.setUrlVideo(Utilities.isNullorEmpty(pathOriginal) || video.getTipoVideo() == MediaVideo.TYPE_YOUTUBE_INTENT ? pathMedio : pathOriginal);
            data.add(video);
            video = new Video();
            // Clearing the temporaries keeps one record's provider and path values from carrying
            // over into the next.
            pathOriginal = pathMedio = proveedor2 = proveedor = null;
        } else {
            setValue(fecha, sb.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        data = null;
        video = null;
    }

}
