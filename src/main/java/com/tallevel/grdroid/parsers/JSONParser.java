/*
 * Base for JSON parsers: subclasses implement parse to fill their own state from a JSONObject and
 * return a boolean result.
 */
package com.tallevel.grdroid.parsers;

import org.json.JSONObject;

public abstract class JSONParser {

    /*
    Returns tagArray.length when no tag matches.
     */
    @Deprecated
    protected int findTag(String[] tagArray, String tag) {
        // Unlike the SAX base's findTag, a miss on a three-item array yields 3, not -1.
        int i;
        for (i = 0; i < tagArray.length; i++) {
            if (tag.equalsIgnoreCase(tagArray[i])) {
                break;
            }
        }
        return i;
    }


    public abstract boolean parse(JSONObject json);
}
