/*
 * Scans SAX start tags for the first element whose id attribute equals the given app id, ignoring
 * case. It then copies that element's cfg attribute into a caller-supplied StringBuilder. End tags
 * are not used.
 */
package com.tallevel.grdroid.cierre;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.grdroid.utilerias.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EsquemaContentHandler extends ContentHandlerBaseImpl {
	
	private static final String CFG = "cfg";
	private static final String APPID = "id";
	
	private StringBuilder esquema;
	private String id;
		
	public EsquemaContentHandler(StringBuilder esquema, String app) {
		// A null builder is replaced locally. The builder is emptied so that text from an earlier
		// parse does not remain.
		if (esquema == null) esquema = new StringBuilder();
		this.esquema = esquema;
		esquema.delete(0, esquema.length());
		// A missing id attribute yields null from getValue, and equalsIgnoreCase(null) is false,
		// so such elements never match.
		id = Utilities.isNullorEmpty(app) ? "" : app;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// An empty builder acts as the not-found flag, so later matches are skipped once text has
		// been appended. If the first match has an empty cfg, a later match can still fill the
		// builder.
		if (esquema.length() == 0 
				&& id.equalsIgnoreCase(attributes.getValue(APPID)))	
			esquema.append(attributes.getValue(CFG));
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//Nothing to do
	}

}
