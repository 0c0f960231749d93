/*
 * Turns an XML search result into a list of Video objects, one per element named r, and appends a
 * total count into a caller-supplied builder. Element text builds up in the inherited buffer
 * between tags, and field end tags go through setValue, which either sets the current Video
 * directly or holds provider and path values in fields. When an r element closes, those held
 * values decide the video type and URL, the Video is added to the list, and a fresh Video with
 * libre set true takes its place. endDocument drops the list and current Video, so a handler
 * serves only one document.
 */
package com.tallevel.grdroid.parsers;

import com.tallevel.grdroid.media.Video;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BusquedaTVContentHandler extends ContentHandlerBaseImpl {

    private static final String TAG_CANAL = "Canal";
    private static final String TAG_PROGRAMA = "Programa";
    private static final String TAG_TITULO = "Titulo";
    private static final String TAG_FECHA = "Fecha";
    private static final String TAG_PATH_FOTO = "PathFoto";
    private static final String TAG_PATH_MEDIO = "PathMedio";
    private static final String TAG_PATH_ORIGINAL = "PathOriginal";
    private static final String TAG_PLAYER_MEDIO = "PlayerMedio";
    private static final String TAG_PLAYER_MEDIO_CORTO = "PlayerMedioCorto";
    private static final String TAG_DISCOVER = "Discover";
    private static final String TAG_RESUMEN = "Resumen";
    private static final String TAG_PROVEEDOR = "Proveedor";
    private static final String TAG_PROVEEDOR2 = "Proveedor2";
    private static final String TAG_ID_MEDIO = "IdMedio";
    private static final String TAG_ID_CANAL = "IdCanal";
    private static final String TAG_ID_PROGRAMA = "IdPrograma";
    private static final String TAG_ID_EXTERNO = "IdExterno";
    private static final String TAG_LIBRE = "Libre";
    private static final String TAG_TOTAL = "totalregistros";
    private static final String TAG_TIPOWSS = "tipowss";
    private static final String TAG_NOMBRE_MARCA = "nombremarca";
    private static final String TAG_IS3FECHAPUB = "is3fechapub";
    private static final String TAG_IS3IDFP = "is3idfp";

    /**
     * Record element, compared case-insensitively, unlike the field tags in setValue, which must
     * match exactly.
     */
    private static final String T_MAIN = "r";
    private static final String URL_CANONICA = "urlc";

    private Video video;
    /**
     * Held per record instead of set on the Video, because the URL choice at record end needs both
     * paths together with the provider type.
     */
    private String pathOriginal;
    private String pathMedio;
    private String proveedor, proveedor2;

    /**
     * The caller's list when one is given, so results land in it directly.
     */
    private List<Video> data;
    /**
     * Text of each totalregistros element is appended, not replaced, so two such elements would
     * concatenate.
     */
    private StringBuilder total;


    public BusquedaTVContentHandler(List<Video> container, StringBuilder total) {
        data = container == null ? new ArrayList<Video>() : container;
        this.total = total == null ? new StringBuilder() : total;
        video = new Video();
        // Libre defaults to true for every record until a Libre element sets it.
        video.setLibre(true);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The caller keeps its own list reference, so results survive this release.
        data = null;
        video = null;
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (localName.equalsIgnoreCase(T_MAIN)) {
            // proveedor2 is parsed with proveedor's parsed value as its fallback, and -1 as the
            // last fallback when neither is present.
            video.setTipoVideo(Utilities.coarseInt(proveedor2, Utilities.coarseInt(proveedor, -1)));
            // Example: with PathOriginal "a" and PathMedio "b", type 1 gives "b" and type 2 gives
            // "a"; a missing or empty PathOriginal gives "b" for any type.
            video.setUrlVideo(Utilities.isNullorEmpty(pathOriginal) || video.getTipoVideo() == 1 ? pathMedio : pathOriginal);
            data.add(video);
            video = new Video();
            video.setLibre(true);

            // Cleared so a record lacking Proveedor or path tags does not inherit the previous
            // record's values.
            pathOriginal = null;
            pathMedio = null;
            proveedor2 = null;
            proveedor = null;
        } else {
            // Every other end tag goes to setValue, including container elements; tags it doesn't
            // know are ignored there.
            setValue(localName, sb.toString());
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        sb.delete(0, sb.length());
    }

    private void setValue(String tag, String value) {
        switch (tag) {
            case TAG_CANAL:
                video.setCanal(value);
                break;
            case TAG_PROGRAMA:
                video.setPrograma(value);
                break;
            case TAG_TITULO:
                video.setTitulo(value);
                break;
            case TAG_ID_MEDIO:
                // Numeric id, with 0 as the fallback for text that does not parse.
                video.setIdVideo(Utilities.coarseInt(value, 0));
                break;
            case TAG_ID_CANAL:
                video.setIdCanal(value);
                break;
            case TAG_ID_PROGRAMA:
                video.setIdPrograma(value);
                break;
            case TAG_ID_EXTERNO:
                video.setProviderIdVideo(value);
                break;
            case TAG_PATH_FOTO:
                video.setUrlImagen(value);
                break;
            case TAG_PATH_MEDIO:
                pathMedio = value;
                break;
            case TAG_PATH_ORIGINAL:
                pathOriginal = value;
                break;
            case TAG_PLAYER_MEDIO:
            // Both player tags write the same field, so whichever appears later in the record
            // wins.
            case TAG_PLAYER_MEDIO_CORTO:
                video.setUrlCompartir(value);
                break;
            case TAG_DISCOVER:
                video.setUrlDiscover(value);
                break;
            case URL_CANONICA:
                video.setUrlCanonica(value);
                break;
            case TAG_RESUMEN:
                video.setResumen(value);
                break;
            case TAG_PROVEEDOR:
                proveedor = value;
                break;
            case TAG_PROVEEDOR2:
                proveedor2 = value;
                break;
            case TAG_LIBRE:
                video.setLibre(value);
                break;
            case TAG_TOTAL:
                total.append(value);
                break;
            case TAG_TIPOWSS:
                video.setTipowss(value);
                break;
            // Shares the programa field with Programa, so the later of the two tags in a record
            // wins.
            case TAG_NOMBRE_MARCA:
                video.setPrograma(value);
                break;
            case TAG_IS3FECHAPUB:
                video.setIs3fechapub(value);
                break;
            case TAG_IS3IDFP:
                video.setIs3idfp(value);
                break;
        }
    }
}
