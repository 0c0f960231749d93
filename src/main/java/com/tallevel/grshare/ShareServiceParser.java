/*
 * Turns a SAX stream of sharing settings into SocialConfig entries, one per network element. Field
 * elements such as titulo or urlcompartir fill the SocialConfig being built. When a network
 * element such as facebook or correo closes, that object gets the matching type, is added to the
 * list, and a new one is started. The list passed to the constructor is the one filled, so the
 * caller reads the results from it after parsing.
 */
package com.tallevel.grshare;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShareServiceParser extends ContentHandlerBaseImpl {

    /**
     * Positions must match the TAGI_ constants below, because endElement passes the index it finds
     * straight to setType.
     */
    private static final String[] TAGS_SOCIAL = {"facebook", "twitter", "correo", "whatsapp", "default"};

    private static final int TAGI_FACEBOOK  = 0;
    private static final int TAGI_TWITTER   = 1;
    private static final int TAGI_EMAIL     = 2;
    private static final int TAGI_WHATS     = 3;
    private static final int TAGI_DEFAULT   = 4;


    /**
     * Order must match TAGI_TITULO to TAGI_SHARE, since setValue switches on the index found in
     * this array.
     */
    private static final String[] TAGS = {"titulo", "texto", "urlDominio", "urlimagen", "urlcompartir"};

    private static final int TAGI_TITULO  = 0;
    private static final int TAGI_TEXTO   = 1;
    private static final int TAGI_DOMAIN  = 2;
    private static final int TAGI_IMG     = 3;
    private static final int TAGI_SHARE   = 4;


    private List<SocialConfig> configs;
    /**
     * Filled by field tags. It is added to configs and replaced only when a network tag closes.
     */
    private SocialConfig config;


    public ShareServiceParser(List<SocialConfig> socialList) {
        configs = socialList == null ? new ArrayList<SocialConfig>() : socialList;
        config = new SocialConfig();
    }



    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // sb is emptied at every start tag, so the text given to setValue on the matching end tag
        // holds only what came after the latest opening tag.
        sb.delete(0, sb.length());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        int pos = findTag(TAGS_SOCIAL, localName);
        if (pos >= 0) {

            setType(config, pos);
            configs.add(config);
            config = new SocialConfig();
        }
        else
            setValue(localName, sb.toString());
    }

    private void setValue(String localName, String value) {
        // An index that matches no case here, such as one for a tag in neither array, leaves
        // config unchanged.
        switch (findTag(TAGS, localName)) {
            case TAGI_TITULO:
                config.setTitle(value);
                break;
            case TAGI_TEXTO:
                config.setContent(value);
                break;
            case TAGI_DOMAIN:
                config.setDomain(value);
                break;
            case TAGI_IMG:
                config.setUrlImg(value);
                break;
            case TAGI_SHARE:
                config.setUrlShare(value);
                break;
        }
    }

    private void setType(SocialConfig config, int typeId) {
        switch (typeId) {
            case TAGI_EMAIL:
                config.setType(SocialConfig.SHARE_TYPE.EMAIL);
                break;
            case TAGI_FACEBOOK:
                config.setType(SocialConfig.SHARE_TYPE.FACEBOOK);
                break;
            case TAGI_TWITTER:
                config.setType(SocialConfig.SHARE_TYPE.TWITTER);
                break;
            case TAGI_WHATS:
                config.setType(SocialConfig.SHARE_TYPE.WHATSAPP);
                break;
            case TAGI_DEFAULT:
                config.setType(SocialConfig.SHARE_TYPE.DEFAULT);
                break;
        }
    }
}
