/*
 * Collects a few text fields from an XML response into one AsociaGoogle object and hands that
 * object to the caller's map under a fixed key. Each start tag clears the inherited text buffer,
 * the buffer then gathers the element's text, and each matching end tag copies that text into a
 * setter; attachDownloadData puts the same object into the container.
 */
package com.tallevel.grdroid.parsers;

import com.tallevel.grdroid.net.XmlDownloader;
import com.tallevel.grdroid.objects.AsociaGoogle;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AsociaGoogleContentHanlder extends XmlDownloader.XmlContentHandler {

    private static final String TAG_TBLFB = "TblFB" ;
    private static final String TAG_ID_ESTATUS = "IdEstatus" ;
    private static final String TAG_DESCRIPCION = "descripcion" ;
    private static final String TAG_DESCRIPCION_SP = "DescripcionSp";
    /**
     * Key under which attachDownloadData stores the parsed object, public so readers of the map
     * can look it up.
     */
    public static final String KEY_FB = "FB" ;

    /**
     * A single instance per handler, so a tag that repeats overwrites the earlier value and the
     * last occurrence wins.
     */
    private AsociaGoogle asociaGoogle = new AsociaGoogle();


    @Override
    public void attachDownloadData(Map<String, Object> container) {
        container.put(KEY_FB, asociaGoogle) ;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        sb.delete(0, sb.length());
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Matches on localName only; TblFB and any other tag fall through without effect.
        switch (localName) {
            case TAG_DESCRIPCION:
                asociaGoogle.setDescripcion(sb.toString());
                break;
            case TAG_ID_ESTATUS:
                asociaGoogle.setIdEstatus(sb.toString());
                break;

            case TAG_DESCRIPCION_SP:
                asociaGoogle.setDescripcionSp(sb.toString());
                break;
        }
    }
}
