/*
 * Builds, from SAX events, a map from content type names to lists of share entries, each entry a
 * ContentValues. A start tag naming a content type opens a new list and stores it in the map under
 * that type. A start tag naming a share service adds an entry, holding the name under KEY_NAME, to
 * the list opened by the latest content tag. Text read after a start tag is stored in the latest
 * entry under the name of the closing element.
 */
package com.tallevel.grshare;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ConfigParser implements ContentHandler {
	public static final String KEY_NAME = "socialName";

	public static final String[] TAGS_SHARE = new String[] { "facebook", "twitter", "email", "whatsapp", "hangouts", "generic" };
	public static final String[] TAGS_CONTENT = new String[] { "articulo", "opinion", "foto", "video", "tv", "audio", "impresa", "busqueda", "web", "app" };
	/**
	 * Filled in place. It is the caller's map unless the constructor received null, in which case
	 * it is a new map only this parser holds.
	 */
	private Map<String, List<ContentValues>> types;
	private List<ContentValues> typeContainer;
	private ContentValues container;
	/**
	 * Text collected since the most recent start tag; it is emptied at every startElement.
	 */
	private StringBuilder sb = new StringBuilder();

	public ConfigParser(HashMap<String, List<ContentValues>> hashMap) {
		this.types = hashMap != null ? hashMap : new HashMap<String, List<ContentValues>>();
	}

	@Override
	public void setDocumentLocator(Locator locator) {}

	@Override
	public void startDocument() throws SAXException {}

	@Override
	public void endDocument() throws SAXException {}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {}

	@Override
	public void skippedEntity(String name) throws SAXException {}

	/**
	 * Case-insensitive linear search that returns the first matching index, or -1. str must not be
	 * null.
	 */
	protected int findTag(String[] array, String str) {
		for (int i = 0; i < array.length; i++) {
			if (str.equalsIgnoreCase(array[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		sb.delete(0, sb.length());
		int index = findTag(TAGS_CONTENT, localName);
		if (index >= 0) {
			this.typeContainer = new ArrayList<ContentValues>();
			// Keyed by the array entry rather than localName, so <Foto> is stored as "foto". A
			// repeated content tag replaces the earlier list under the same key.
			types.put(TAGS_CONTENT[index], typeContainer);
		}
		else {
			index = findTag(TAGS_SHARE, localName);
			if (index >= 0) {
				container = new ContentValues();
				// Stores the name as written in the document, so its case may differ from
				// TAGS_SHARE.
				container.put(ConfigParser.KEY_NAME, localName);
				typeContainer.add(container);
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Skips the element when no text arrived since the last start tag. Otherwise the text goes
		// into the latest share entry under this element's name, so <url>x</url> stores url=x.
		if (sb.length() > 0) {
			container.put(localName, sb.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
}
