/*
 * Fills caller-supplied collections from a catalog JSON object: the checksum string is appended to
 * sbChecksum, each keysdef entry becomes a default Keyword and each placements element becomes a
 * Placement with its own keywords. parse returns false only for a null object; a missing section
 * simply adds nothing.
 */
package com.tallevel.grdroid.ads;

import com.tallevel.grdroid.parsers.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NexusCatalogParser extends JSONParser {

    private List<Keyword> lstDefaultKeywords;
    private List<Placement> lstPlacements;
    private StringBuilder sbChecksum;

    private static final String CHECKSUM = "checksum";
    private static final String KEYS_DEFAULT = "keysdef";
    private static final String PLACEMENTS = "placements";
    private static final String INDEX = "index";
    private static final String ID = "id";
    private static final String W = "w";
    private static final String H = "h";
    private static final String KEYS = "keys";

    public NexusCatalogParser(List<Keyword> lstDefaultKeywords, List<Placement> lstPlacements, StringBuilder sbChecksum) {
        // A null argument is replaced with a private empty container, so results for that argument
        // are not visible to the caller.
        this.lstDefaultKeywords = lstDefaultKeywords != null ? lstDefaultKeywords : new ArrayList<>();
        this.lstPlacements = lstPlacements != null ? lstPlacements : new ArrayList<>();
        this.sbChecksum = sbChecksum != null ? sbChecksum : new StringBuilder();
    }

    @Override
    public boolean parse(JSONObject json) {
        if(json != null){
            String checkSum = json.optString(CHECKSUM);
            // Results are appended, so calling parse twice with the same builder and lists
            // accumulates both catalogs.
            sbChecksum.append(checkSum);

            JSONObject defaultKeyValues = json.optJSONObject(KEYS_DEFAULT);
            if(defaultKeyValues != null) {
                // Each property name of keysdef becomes a key and its value, read as a string, the
                // value; e.g. {"sec":"news"} adds Keyword(sec, news).
                JSONArray keys = defaultKeyValues.names();
                String key = null;
                String value = null;
                for(int i = 0; keys != null && i < keys.length(); i++) {
                    key = keys.optString(i);
                    value = defaultKeyValues.optString(key);
                    lstDefaultKeywords.add(new Keyword(key, value));
                }
            }

            JSONArray placements = json.optJSONArray(PLACEMENTS);
            if(placements != null) {
                for(int i = 0; i < placements.length(); i++) {
                    lstPlacements.add(buildPlacement(placements.optJSONObject(i)));
                }
            }
            return true;
        }
        return false;
    }

    private Placement buildPlacement(JSONObject placement) {
        Placement p = new Placement();
        // A missing index, w or h reads as 0 through optInt.
        p.setIndex(placement.optInt(INDEX));
        p.setId(placement.optString(ID));
        p.setWidth(placement.optInt(W));
        p.setHeight(placement.optInt(H));

        JSONObject keys = placement.optJSONObject(KEYS);
        // Custom keywords are set only when the placement has a keys object; otherwise the
        // Placement keeps whatever list it starts with.
        if(keys != null) {
            JSONArray names = keys.names();
            List<Keyword> lstKw = new ArrayList<>();
            String key = null;
            String value = null;
            for(int i = 0; names != null && i < names.length(); i++) {
                key = names.optString(i);
                value = keys.optString(key);
                lstKw.add(new Keyword(key, value));
            }
            p.setLstCustomKeywords(lstKw);
        }
        return p;
    }
}
