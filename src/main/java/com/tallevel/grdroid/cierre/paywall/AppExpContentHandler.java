/*
 * SAX handler that builds one AppExp from the experience XML. Start tags create a new map or list,
 * attach it to the AppExp and remember it in a field. End tags copy the gathered text into the
 * current ExpItem, append it to the current list, or store the finished item in the current map.
 * Because the current map, list and item are shared fields, each child lands in whichever
 * container opened most recently, so document order decides where data goes.
 */
package com.tallevel.grdroid.cierre.paywall;

import com.tallevel.grdroid.net.XmlDownloader;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppExpContentHandler extends XmlDownloader.XmlContentHandler {
    private static final String TAG_APP_EXPERIENCE = "appExp";

    private static final String TAG_ID_MODULO = "idModulo";
    private static final String TAG_ID_ELEMENTO = "idElemento";
    private static final String TAG_ID_SECCION = "idSeccion";

    private static final String TAG_CANTIDAD = "cantidad";
    private static final String TAG_PERIODO = "periodo";
    private static final String TAG_MODULO = "modulo";
    private static final String TAG_ELEMENTO = "elemento";

    private static final String TAG_SECCION = "seccion";
    private static final String TAG_CONTEXT = "context";


    public static final String KEY_APP_EXPERIENCE = TAG_APP_EXPERIENCE;
    private static final String TAG_CONTEXT_SECCION = "contextSeccion";
    private static final String TAG_MODULE = "module";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_SECTION = "section";


    private static final String TAG_STRING = "string";
    private static final String TAG_AD_CONTEXT = "adContext";
    private static final String TAG_CCONTENT = "Ccontent";
    private static final String TAG_CSECTION = "Csection";
    private static final String TAG_CMODULE = "Cmodule";
    private static final String TAG_CCONTEXT_SECCION = "CcontextSeccion";

    private static final String TAG_CIERRE = "cierre";
    private static final String TAG_VALDEFAULT = "valDefault";
    private static final String TAG_CIERRE_CXENSE = "cierreCxense";
    private static final String TAG_VAL_DEFAULT_CXENSE = "valDefaultCxense";


    /**
     * Created with the handler and never reassigned. A second parse with the same handler writes
     * into this same object.
     */
    private AppExp appExp = new AppExp();
    /**
     * Item under construction: created by an item start tag, filled by id, name, quantity and
     * period end tags, stored when its item tag ends.
     */
    private ExpItem expItem;
    private List<String> lstDetailExp;
    /**
     * Map that finished items go into: the one opened by the latest content, section, module or
     * contextSeccion start tag.
     */
    private Map<String, ExpItem> mapElementExperience;

    /**
     * Copies the parsed {@link AppExp} into the download result map under
     * {@link #KEY_APP_EXPERIENCE}.
     *
     * @param data the destination object with the proper reference
     */
    @Override
    public void attachDownloadData(Map<String, Object> data) {
        // Stores a reference, not a snapshot. AppExpMgr.readExperienceFromFile calls this before
        // Xml.parse and still receives the filled object afterwards.
        data.put(KEY_APP_EXPERIENCE, appExp);
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing the inherited buffer at every start tag means that at an end tag it holds only
        // text collected after the latest start tag.
        sb.delete(0, sb.length());
        switch (localName) {
            // contextSeccion has no break. After creating and attaching the context-section map it
            // falls through and also creates a fresh ExpItem, as the item tags below do.
            case TAG_CONTEXT_SECCION:
                mapElementExperience = new HashMap<>();
                appExp.setContextSectionExp(mapElementExperience);
            case TAG_CSECTION:
            case TAG_CMODULE:
            case TAG_CCONTENT:
            case TAG_CCONTEXT_SECCION:
                expItem = new ExpItem();
                break;
            case TAG_SECTION:
                mapElementExperience = new HashMap<>();
                appExp.setSectionExp(mapElementExperience);
                break;
            // valDefault, cierre and adContext each open a new list. Every string element ending
            // afterwards is appended to it until another of these three opens.
            case TAG_VALDEFAULT:
                lstDetailExp = new ArrayList<>();
                appExp.setGrDetailExpDefault(lstDetailExp);
                break;
            case TAG_MODULE:
                mapElementExperience = new HashMap<>();
                appExp.setModuleExp(mapElementExperience);
                break;
            case TAG_CONTENT:
                mapElementExperience = new HashMap<>();
                appExp.setContentExp(mapElementExperience);
                break;
            case TAG_CIERRE:
                lstDetailExp = new ArrayList<>();
                appExp.setGrDetailExpClosed(lstDetailExp);
                break;
            case TAG_AD_CONTEXT:
                lstDetailExp = new ArrayList<>();
                appExp.setAdContext(lstDetailExp);
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        switch (localName) {
            // The two Cxense values are kept as single strings, not as lists.
            case TAG_VAL_DEFAULT_CXENSE:
                appExp.setDetailCxDefExp(sb.toString());
                break;
            case TAG_CIERRE_CXENSE:
                appExp.setDetailCxClosedExp(sb.toString());
                break;
            case TAG_CMODULE:
            case TAG_CSECTION:
            case TAG_CCONTENT:
            case TAG_CCONTEXT_SECCION:
                // The item is keyed by its id at the moment its tag closes, so its id element must
                // come before that. With duplicate ids, the later item replaces the earlier one.
                mapElementExperience.put(String.valueOf(expItem.getId()), expItem);
                break;
            // Three different id tag names all set the same id field; likewise, the four name tags
            // below all set the name.
            case TAG_ID_ELEMENTO:
            case TAG_ID_SECCION:
            case TAG_ID_MODULO:
                expItem.setId(sb.toString());
                break;
            case TAG_SECCION:
            case TAG_CONTEXT:
            case TAG_MODULO:
            case TAG_ELEMENTO:
                expItem.setName(sb.toString());
                break;
            case TAG_CANTIDAD:
                // Quantity and period text go through Utilities.coarseInt with 0 as the second
                // argument.
                expItem.setQuantity(Utilities.coarseInt(sb.toString(), 0));
                break;
            case TAG_PERIODO:
                expItem.setPeriod(Utilities.coarseInt(sb.toString(), 0));
                break;
            case TAG_STRING:
                lstDetailExp.add(sb.toString());
                break;
        }
    }
}
