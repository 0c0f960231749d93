package com.tallevel.sociales;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The phone parses XML with its native Expat library, which Robolectric does not load: the host hands the same
 * SAX events from the JDK's parser instead.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler handler) throws Exception {
		reader(handler).parse(new InputSource(new StringReader(xml)));
	}

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		InputSource source = new InputSource(in);
		// Xml.Encoding names use underscores and SAX wants hyphens: UTF_8 becomes "UTF-8",
		// ISO_8859_1 becomes "ISO-8859-1".
		source.setEncoding(encoding.name().replace('_', '-'));
		reader(handler).parse(source);
	}

	private static XMLReader reader(ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware, so startElement receives a filled localName; a parser without namespace
		// awareness may leave it empty.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		return reader;
	}
}
