/*
 * SAX handler for the GRID service reply with two modes, chosen by constructor. With a
 * ContentValues, every element's text is put under its local name. With a GRIDResponse, only GRID,
 * Error and Fecha are copied into the response. The text buffer is emptied at each start tag, so
 * each end tag sees the text collected since the latest start tag.
 */
package com.tallevel.grdroid.grid;

import android.content.ContentValues;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Clase que parsea la informacion devuelta por el servicio WSGr
 */
public class GRIDContentHandler extends ContentHandlerBaseImpl {
    private static final String TAGS[] = { "GRID", "Error", "Fecha" };
    /**
     * These values are the positions of the names in TAGS and are matched against findTag's
     * result.
     */
    private static final byte TAG_GRID = 0;
    private static final byte TAG_ERROR = 1;
    private static final byte TAG_FECHA = 2;

    private ContentValues container;
    private GRIDResponse response;

    public GRIDContentHandler(GRIDResponse pGridResponse) {
        // A null argument gets a fresh response object; container is nulled so endElement takes
        // the response branch.
        response = (pGridResponse == null) ? new GRIDResponse() : pGridResponse;
        container = null;
    }

    public GRIDContentHandler(ContentValues container) {
        // ContentValues mode: response stays unset here.
        this.container = container == null ? new ContentValues() : container;
    }

    @Override
    public void endDocument() throws SAXException {
        // Drops only the handler's reference to the map; the caller still holds the filled
        // ContentValues.
        container = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A repeated element name overwrites the earlier value in the map.
        if (container != null)
            container.put(localName, sb.toString());
        else {
            // Any other value from findTag matches no case and is ignored.
            switch (findTag(TAGS, localName)) {
                case TAG_GRID:
                    response.setGrid(sb.toString());
                    break;
                case TAG_ERROR:
                    response.setError(sb.toString());
                    break;
                case TAG_FECHA:
                    response.setFecha(sb.toString());
                    break;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        sb.delete(0, sb.length());
    }
}
