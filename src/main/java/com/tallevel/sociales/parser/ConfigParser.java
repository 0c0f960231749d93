/*
 * Flattens the config object of a JSON response into rows of name, value, node group and persist
 * flag 0, appended to the given list. Scalars become rows, while objects and arrays are walked
 * recursively through parseChild. A running index assigns the group numbers. Inside nested
 * objects, keys naming plazas other than the selected one are skipped.
 */
package com.tallevel.sociales.parser;

import android.content.ContentValues;

import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser extends JSONParser{

    private static final String TAG = "ConfigParser";
    private static final int CONTENT_SIZE = 4;

    private static final String[] SUB_TAGS_N = {"SierraMadre","GP","RedCarpet","Anahuac","LindaVista","Cumbres","LaSilla"};
    private static final String[] SUB_TAGS_M = {"ClubMural", "RedCarpetMural"};
    private static final String[] SUB_TAGS_R = {"ClubReforma", "RedCarpetReforma"};

    private List<ContentValues> container;
    /**
     * Next group number; it keeps counting across parse calls on the same instance.
     */
    private int index;
    private String[] ignoreTags;

    public ConfigParser(List<ContentValues> container, String idPlaza, String plazasYN){
        this.container = container == null ? new ArrayList<ContentValues>() : container;
        idPlaza = Utils.isNullorEmpty(idPlaza) ? "SierraMadre" : idPlaza;

        List<String> tList = new ArrayList<>();
        // plazasYN must not be null: "1" picks SUB_TAGS_N, "2" SUB_TAGS_R, anything else
        // SUB_TAGS_M; the chosen plaza is removed and the rest are ignored. Example: "1" with GP
        // ignores the other six.
        String[] subTags = plazasYN.equals("1") ? SUB_TAGS_N : (plazasYN.equals("2") ? SUB_TAGS_R : SUB_TAGS_M);
        for (String tag : subTags) {
            if (!tag.equalsIgnoreCase(idPlaza)) {
                tList.add(tag);
            }
        }
        ignoreTags = tList.toArray(new String[0]);
    }

    @Override
    public boolean parse(JSONObject response) {
        JSONObject jcfg = response.optJSONObject("config");
        Iterator<String> keys = jcfg.keys();
        while (keys.hasNext()){
            String key = keys.next();
            parseChild(key, jcfg.opt(key), index++);
        }
        // Returns false whatever the content; results exist only in the container.
        return false;
    }

    private void parseJObject(String key, JSONObject val, int group){
        // Keys ending in @ come from array items: their fields are renamed key + counter + field
        // and share the item's group, so {"m":[{"a":1,"b":2}]} gives m@0a and m@1b in one group.
        // Plain objects keep bare field names and give each child a new group.
        boolean isArray = !Utils.isNullorEmpty(key) && key.endsWith("@");
        int idx = 0;
        if(val != null){
            Iterator<String> keys = val.keys();
            while (keys.hasNext()){
                String subTag = keys.next();
                // The check uses the original field name, before renaming, and applies only inside
                // objects, not to top-level keys.
                if(shouldIgnore(subTag)) continue;
                String sKey = subTag;
                if(isArray) subTag = key+(idx++)+subTag;

                Object obj = val.opt(sKey);
                parseChild(subTag, obj, isArray ? group : index++);
            }
        }
    }

    private void parseJArray(String key, JSONArray val){
        if(val != null){
            for (int i = 0; i < val.length(); i++) {
                Object item = val.opt(i);
                parseChild(key + "@", item, index++);
            }
        }
    }

    private void parseChild(String key, Object value, int group) {
        if(value instanceof JSONArray) {
            parseJArray(key, (JSONArray) value);
        } else if(value instanceof JSONObject) {
            parseJObject(key, (JSONObject) value, group);
        } else {
            // JSONObject.NULL is not a JSONObject, so a JSON null reaches this branch and is
            // stored as the text null.
            ContentValues values = wrapValues(key, value.toString(), group);
            container.add(values);
        }
    }

    private ContentValues wrapValues(String key, String value, int group){
        ContentValues values = new ContentValues(CONTENT_SIZE);
        values.put("name", key);
        values.put("value", value);
        values.put("nodegroup", group);
        values.put("persist", 0);
        return values;
    }

    private boolean shouldIgnore(String tag){
        for (String ignTag : ignoreTags) {
            if (ignTag.equalsIgnoreCase(tag))
                return true;
        }
        return false;
    }
}
