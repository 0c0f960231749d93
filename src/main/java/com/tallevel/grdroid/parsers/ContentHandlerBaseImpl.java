/*
 * Base SAX ContentHandler for the parser handlers: it gathers character data into a shared buffer
 * and gives empty bodies for the callbacks subclasses do not need. Subclasses clear sb in
 * startElement and read it in endElement, and those two methods are left for them to implement.
 */
package com.tallevel.grdroid.parsers;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public abstract class ContentHandlerBaseImpl implements ContentHandler {

    /**
     * Shared text buffer; the parser may deliver one element's text in several chunks, so it keeps
     * growing until a subclass clears it.
     */
    protected StringBuilder sb;


    protected ContentHandlerBaseImpl() {
        sb = new StringBuilder();
    }

    /**
     * add chars to the stringbuilder;
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }

    /**
     * find the matching tag in @tagArray
     */
    protected int findTag(String[] tagArray, String tag) {
        // Gives the index of the first case-insensitive match, or -1 when nothing matches or the
        // array is empty.
        int ndx = -1;
        for (int i = 0; i < tagArray.length; i++) {
            if (tag.equalsIgnoreCase(tagArray[i])) {
                ndx = i;
                break;
            }
        }
        return ndx;
    }


    @Override
    public void endDocument() throws SAXException {/*not implemented*/}
    @Override
    public void endPrefixMapping(String arg0) throws SAXException {/*not implemented*/}
    @Override
    public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
                                                    throws SAXException {/*not implemented*/}
    @Override
    public void processingInstruction(String arg0, String arg1)
                                                    throws SAXException {/*not implemented*/}
    @Override
    public void setDocumentLocator(Locator arg0) {/*not implemented*/}
    @Override
    public void skippedEntity(String arg0) throws SAXException {/*not implemented*/}
    @Override
    public void startDocument() throws SAXException {/*not implemented*/}
    @Override
    public void startPrefixMapping(String arg0, String arg1)
                                    throws SAXException {/*not implemented*/}

}
