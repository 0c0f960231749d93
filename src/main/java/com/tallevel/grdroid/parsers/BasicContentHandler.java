/*
 * Flattens XML into a ContentValues map keyed by element local name, storing each element's text
 * gathered since the most recent start tag.
 */
package com.tallevel.grdroid.parsers;

import android.content.ContentValues;

import com.tallevel.grdroid.utilerias.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BasicContentHandler extends ContentHandlerBaseImpl {

    private ContentValues container;

    public BasicContentHandler(ContentValues container) {
        this.container = container == null ? new ContentValues() : container;
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        sb.delete(0, sb.length());
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        String value = sb.toString();
        // Empty text is skipped, and a repeated tag replaces the earlier value with the later one.
        if (!Utilities.isNullorEmpty(value)) {
            container.put(localName, value);
        }
    }
}
