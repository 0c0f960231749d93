/*
 * Gives SAX content handlers no-op defaults for every callback except startElement and endElement,
 * which subclasses must supply. Character data is gathered into the shared buffer sb. findTag
 * offers subclasses a case-insensitive lookup of an element name in a tag array.
 */
package com.tallevel.grshare;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public abstract class ContentHandlerBaseImpl implements ContentHandler {
	/**
	 * Nothing here clears the buffer, so a subclass must reset it wherever each element's text
	 * should start.
	 */
	protected StringBuilder sb = new StringBuilder();

	protected ContentHandlerBaseImpl() {}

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

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

	/**
	 * Returns the first index whose entry equals s ignoring case, or -1 when none does.
	 */
	protected int findTag(String[] a, String s) {
		for (int i = 0; i < a.length; i++) {
			if (s.equalsIgnoreCase(a[i])) {
				return i;
			}
		}
		return -1;
	}
}
