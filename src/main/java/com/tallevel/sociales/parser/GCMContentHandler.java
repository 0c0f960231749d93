/*
 * Copies every attribute of each "respuesta" element, matched ignoring case, into a ContentValues
 * keyed by the attribute's local name. It fills the map the caller passes, or creates one when
 * given null. Element text and end tags are not used.
 */
package com.tallevel.sociales.parser;

import android.content.ContentValues;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GCMContentHandler extends ContentHandlerBaseImpl {
	private static final String TAG_RESPONSE = "respuesta";

	private ContentValues container;

	/**
	 * Contructor principal.
	 * 
	 * @param cv
	 *            Un ContentValues.
	 */
	public GCMContentHandler(final ContentValues cv) {
		this.container = cv == null ? new ContentValues() : cv;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		sb.delete(0, sb.length());
		if (TAG_RESPONSE.equalsIgnoreCase(localName)) {
			String key = null;
			String value = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				key = attributes.getLocalName(i);
				value = attributes.getValue(i);
				// A repeated name, in one element or in a later respuesta element, replaces the
				// value stored before.
				container.put(key, value);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// NO OP
	}
}
