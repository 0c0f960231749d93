/*
 * Collects element text into a map keyed by local name, using the inherited buffer sb, which
 * startElement clears and endElement reads.
 */
package com.tallevel.grdroid.conexion;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegisterPurchase extends ContentHandlerBaseImpl {

	private Map<String, String> response;
	
	public RegisterPurchase(Map<String, String> map) {
		response = (map == null) ? new HashMap<String, String>() : map;
	}
	
	@Override
	public void startElement(String arg0, String localName, String arg2, Attributes arg3) throws SAXException {
		sb.delete(0, sb.length());
	}
	
	@Override
	public void endElement(String arg0, String localName, String arg2) throws SAXException {
		// Whitespace-only text is skipped, but stored text keeps its spaces, and a repeated name
		// overwrites the earlier value.
		if(sb.toString().trim().length() > 0)
			response.put(localName, sb.toString());
	}
}
