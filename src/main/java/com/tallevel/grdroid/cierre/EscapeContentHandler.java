/*
 * Reads a SAX stream and copies the text of the estatus, valorEncriptado and appEstatus elements
 * into a ValidaAcceso object. startElement empties the inherited buffer sb, and endElement writes
 * that buffer to the setter matching the closing tag.
 */
package com.tallevel.grdroid.cierre;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EscapeContentHandler extends ContentHandlerBaseImpl {

	private ValidaAcceso acceso;
	private static final int TAG_ESTATUS = 0;
	private static final int TAG_VALORENCRIPTADO = 1;
	private static final int TAG_APPESTATUS = 2;

	private static final String[] TAGS = { "estatus", "valorEncriptado",
			"appEstatus" };

	public EscapeContentHandler(ValidaAcceso res) {
		// A null argument is replaced by a new ValidaAcceso, so endElement never dereferences
		// null.
		acceso = res != null ? res : new ValidaAcceso();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

		// Each TAG_ constant equals the position of its name in TAGS, so the two must stay in the
		// same order. A tag that matches no case is ignored.
		int tag = findTag(TAGS, localName);

		switch (tag) {

		case TAG_ESTATUS:
			acceso.setStatus(sb.toString());
			break;
		case TAG_APPESTATUS:
			acceso.setAppEstatus(sb.toString());
			break;
		case TAG_VALORENCRIPTADO:
			acceso.setValorEncriptado(sb.toString());
			break;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Clearing the buffer at every opening tag leaves sb holding only the text read since the
		// latest start tag.
		sb.delete(0, sb.length());
	}

}
