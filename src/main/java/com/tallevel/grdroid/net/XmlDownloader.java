/*
 * Downloads XML and stores the raw text in the result map; when a content handler is set, it runs
 * a SAX parse over that text so the handler can add its own entries.
 */
package com.tallevel.grdroid.net;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Descarga de datos en formato XML
 */
public class XmlDownloader extends Downloader<XmlDownloader> {

	public static final String KEY_XML_RESPONSE = "xmlResponse";

	private Xml.Encoding mEncoding = Xml.Encoding.UTF_8;
	private XmlContentHandler mContentHandler;

	public XmlDownloader encoding(Xml.Encoding encoding) {
		this.mEncoding = encoding;
		return this;
	}

	public XmlDownloader parser(XmlContentHandler handler) {
		this.mContentHandler = handler;
		return this;
	}

	@Override
	protected boolean handleResult(InputStream in, HashMap<String, Object> outputMap)
			  throws IOException, SAXException {
		// The whole body is read into a string first so it can be both stored and parsed.
		String sXmlResponse = inputstreamToString(in);

		outputMap.put(KEY_XML_RESPONSE, sXmlResponse);

		if (mContentHandler != null) {
			// The handler receives the map before parsing so its callbacks can write results into
			// it.
			mContentHandler.attachDownloadData(outputMap);
			Xml.parse(sXmlResponse, mContentHandler);
		}

		// Success is true whenever no exception is thrown; a SAXException from a bad document
		// propagates, so the base sync logs it and reports failure.
		return true;
	}

	/**
	 * Gives empty bodies to the document, prefix, whitespace, instruction, entity and locator
	 * callbacks, so subclasses supply startElement, endElement and attachDownloadData.
	 */
	public static abstract class XmlContentHandler implements ContentHandler {

		/**
		 * Collects text across characters calls, since a parser may split one text node into
		 * several chunks; nothing here clears it, so text from successive elements accumulates
		 * until a subclass resets it.
		 */
		protected StringBuilder sb = new StringBuilder();

		@Override
		public void startDocument() {}

		@Override
		public void endDocument() {}

		@Override
		public void startPrefixMapping(String prefix, String uri) {}

		@Override
		public void endPrefixMapping(String prefix) {}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) {}

		@Override
		public void processingInstruction(String target, String data) {}

		@Override
		public void skippedEntity(String name) {}

		@Override
		public void characters(char[] ch, int start, int length) {
			sb.append(ch, start, length);
		}

		@Override
		public void setDocumentLocator(Locator locator) {}

		public abstract void attachDownloadData(Map<String, Object> downloadData);
	}
}
