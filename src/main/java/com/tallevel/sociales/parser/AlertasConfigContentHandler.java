/*
 * SAX handler that fills an AlertasConfig from the attributes of plaza, tiempo, habilitado and
 * breakingNews elements, ignoring element text and closing tags. Each start tag clears the shared
 * text buffer and is matched against TAGS. The caller reads results from the config object it
 * passed in, because the handler drops its own reference when the document ends.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.sociales.objects.AlertasConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlertasConfigContentHandler extends ContentHandlerBaseImpl {

    /**
     * Each constant is the position of its tag in TAGS, so the two must stay in the same order.
     */
    private static final int TAG_PLAZA = 0;
    private static final int TAG_TIEMPO = 1;
    private static final int TAG_HABILITADO = 2;
    private static final int TAG_BREAKING = 3;

    private static final String[] TAGS = {"plaza", "tiempo", "habilitado", "breakingNews"};

    private AlertasConfig config;

    public AlertasConfigContentHandler(AlertasConfig config) {
        this.config = config == null ? new AlertasConfig() : config;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        sb.delete(0, sb.length());
        saveValues(localName, attrs);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    private void saveValues(String tag, Attributes attrs) {
        switch (findTag(TAGS, tag)){
            case TAG_PLAZA:
                config.setIdPlaza(findAttrib("id", attrs));
                break;
            case TAG_TIEMPO:
                config.setDias(findAttrib("dias", attrs));
                config.setHoraIni(findAttrib("horaInicial", attrs));
                config.setHoraFin(findAttrib("horaFinal", attrs));
                break;
            case TAG_HABILITADO:
                config.setAlertasEnabled(findAttrib("estado", attrs));
                break;
            case TAG_BREAKING:
                config.setBreakingNews(findAttrib("habilitado", attrs));
                break;
            default:
                break;
        }
    }

    /**
     * Attribute names match without regard to case and the first match wins; a missing attribute
     * yields an empty string, never null.
     */
    private String findAttrib(String attrib, Attributes attrs){
        for (int i = 0; i < attrs.getLength(); i++) {
            if(attrs.getLocalName(i).equalsIgnoreCase(attrib))
                return attrs.getValue(i);
        }
        return "";
    }

    @Override
    public void endDocument() throws SAXException {
        // With config cleared, a handler instance serves a single document.
        config = null;
    }
}
