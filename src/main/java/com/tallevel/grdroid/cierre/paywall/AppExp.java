/*
 * Holds one parsed experience configuration: two single text values, several string lists, four
 * maps from an id string to an ExpItem, and two plain int fields. AppExpContentHandler fills the
 * fields through the setters while it walks the XML, and AppExpMgr reads them back through the
 * getters. toString renders the four maps and the ad-context list as a debugging dump. The two
 * text values, the other four lists, type and level do not appear in that dump.
 */
package com.tallevel.grdroid.cierre.paywall;

import com.tallevel.grdroid.utilerias.Utilities;

import java.util.List;
import java.util.Map;

public class AppExp {
    /**
     * Set from the text of a valDefaultCxense element. detailCxClosedExp below comes from
     * cierreCxense the same way.
     */
    private String detailCxDefExp;
    private String detailCxClosedExp;
    private List<String> cxDetallExpDefault;
    /**
     * Filled by the parser with each string element that ends after a valDefault start tag.
     * grDetailExpClosed gets the strings that follow a cierre start tag.
     */
    private List<String> grDetailExpDefault;
    private List<String> cxDetallExpClosed;
    private List<String> grDetailExpClosed;
    /**
     * Strings found under adContext. AppExpMgr.getAdContexts serialises this list to JSON array
     * text.
     */
    private List<String> adContext;

    /**
     * Each of the four maps is keyed by the item's id text, so a second item with the same id
     * replaces the first. AppExpMgr.getExperience looks up content, section and module items by
     * id. getContextSection reads contextSectionExp by key.
     */
    private Map<String, ExpItem> contentExp;
    private Map<String, ExpItem> sectionExp;
    private Map<String, ExpItem> contextSectionExp;
    private Map<String, ExpItem> moduleExp;
    private int type;
    private int level;

    /**
     * Each header is printed even when its map or list is null, so an absent section shows only
     * its header line. Each map item becomes one line "id|name|quantity|period". For example, an
     * item with id "7", name "home", quantity 3 and period 30 prints "7|home|3|30". Lines within a
     * section follow the map's iteration order, which is unspecified for the HashMaps the parser
     * builds.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("--- Content ---\n");
        if (contentExp != null) {
            for (final Map.Entry<String, ExpItem> entry : contentExp.entrySet()) {
                final ExpItem item = entry.getValue();
                builder.append(item.getId());
                builder.append('|');
                builder.append(item.getName());
                builder.append('|');
                builder.append(item.getQuantity());
                builder.append('|');
                builder.append(item.getPeriod());
                builder.append('\n');
            }
        }
        builder.append("--- Section ---\n");
        if (sectionExp != null) {
            for (final Map.Entry<String, ExpItem> entry : sectionExp.entrySet()) {
                final ExpItem item = entry.getValue();
                builder.append(item.getId());
                builder.append('|');
                builder.append(item.getName());
                builder.append('|');
                builder.append(item.getQuantity());
                builder.append('|');
                builder.append(item.getPeriod());
                builder.append('\n');
            }
        }
        builder.append("--- AdContext ---\n");
        // Null and empty lists both print nothing after the header, as with the null checks on the
        // maps.
        if (!Utilities.isNullorEmptyList(adContext)) {
            for (final String context : adContext) {
                builder.append(context);
                builder.append('\n');
            }
        }
        builder.append("--- Context Section ---\n");
        if (contextSectionExp != null) {
            for (final Map.Entry<String, ExpItem> entry : contextSectionExp.entrySet()) {
                final ExpItem item = entry.getValue();
                builder.append(item.getId());
                builder.append('|');
                builder.append(item.getName());
                builder.append('|');
                builder.append(item.getQuantity());
                builder.append('|');
                builder.append(item.getPeriod());
                builder.append('\n');
            }
        }

        builder.append("--- Module ---\n");
        if (moduleExp != null) {
            for (final Map.Entry<String, ExpItem> entry : moduleExp.entrySet()) {
                final ExpItem item = entry.getValue();
                builder.append(item.getId());
                builder.append('|');
                builder.append(item.getName());
                builder.append('|');
                builder.append(item.getQuantity());
                builder.append('|');
                builder.append(item.getPeriod());
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDetailCxDefExp() {
        return detailCxDefExp;
    }

    public void setDetailCxDefExp(String detailCxDefExp) {
        this.detailCxDefExp = detailCxDefExp;
    }

    public String getDetailCxClosedExp() {
        return detailCxClosedExp;
    }

    public void setDetailCxClosedExp(String detailCxClosedExp) {
        this.detailCxClosedExp = detailCxClosedExp;
    }

    public List<String> getCxDetallExpDefault() {
        return cxDetallExpDefault;
    }

    public void setCxDetallExpDefault(List<String> cxDetallExpDefault) {
        this.cxDetallExpDefault = cxDetallExpDefault;
    }

    public List<String> getGrDetailExpDefault() {
        return grDetailExpDefault;
    }

    public void setGrDetailExpDefault(List<String> grDetailExpDefault) {
        this.grDetailExpDefault = grDetailExpDefault;
    }

    public List<String> getCxDetallExpClosed() {
        return cxDetallExpClosed;
    }

    public void setCxDetallExpClosed(List<String> cxDetallExpClosed) {
        this.cxDetallExpClosed = cxDetallExpClosed;
    }

    public List<String> getGrDetailExpClosed() {
        return grDetailExpClosed;
    }

    public void setGrDetailExpClosed(List<String> grDetailExpClosed) {
        this.grDetailExpClosed = grDetailExpClosed;
    }

    public List<String> getAdContext() {
        return adContext;
    }

    public void setAdContext(List<String> adContext) {
        this.adContext = adContext;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned map show up in
     * this object.
     */
    public Map<String, ExpItem> getContentExp() {
        return contentExp;
    }

    public void setContentExp(Map<String, ExpItem> contentExp) {
        this.contentExp = contentExp;
    }

    public Map<String, ExpItem> getSectionExp() {
        return sectionExp;
    }

    public void setSectionExp(Map<String, ExpItem> sectionExp) {
        this.sectionExp = sectionExp;
    }

    public Map<String, ExpItem> getContextSectionExp() {
        return contextSectionExp;
    }

    public void setContextSectionExp(Map<String, ExpItem> contextSectionExp) {
        this.contextSectionExp = contextSectionExp;
    }

    public Map<String, ExpItem> getModuleExp() {
        return moduleExp;
    }

    public void setModuleExp(Map<String, ExpItem> moduleExp) {
        this.moduleExp = moduleExp;
    }
}
