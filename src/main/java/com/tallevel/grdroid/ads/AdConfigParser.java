/*
 * Turns the adconfig JSON array of a server response into AdConfig objects and appends them to a
 * list shared with the caller. Missing fields fall back to defaults, so each array element yields
 * one config even when the element is sparse. The nexus indexes and container heights each come
 * out as three entries, in compact, regular, big order.
 */
package com.tallevel.grdroid.ads;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.parsers.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser extends JSONParser {

    private static final String	TAG						= "AdConfigParser";
    private static final String	TAG_ADCONFIG			= "adconfig";
    private static final String	TAG_NOMBRE				= "nombre";
    private static final String	TAG_URL					= "url";
    private static final String	TAG_TIEMPO_MOSTRAR		= "tiempo";
    private static final String	TAG_CADUCIDAD			= "tiempocerrado";
    private static final String	TAG_CERRABLE			= "cerrable";
    private static final String	TAG_EXPANDIBLE			= "expandible";
    private static final String	TAG_ANIMACION			= "animacion";
    private static final String	TAG_INDICE				= "indice";
    private static final String	TAG_ALTO_COMPACT		= "altoc";
    private static final String	TAG_ALTO_BIG			= "altob";
    private static final String	TAG_ALTO_REGULAR		= "altor";
    private static final String	TAG_APP_NEXUS			= "appnexus";
    private static final String	TAG_C					= "c";
    private static final String	TAG_R					= "r";
    private static final String	TAG_B					= "b";
    private static final String	TAG_INDEX_NEXUS			= "indexNexus";
    private static final String	TAG_AD_TYPE				= "adType";
    private static final String	TAG_AD_PSEGMENTATION				= "ps";

    /**
     * Receives the parsed configs. When the constructor is given a list, that same list is filled,
     * so the caller sees the results without a getter.
     */
    private              List<AdConfig> lstAdConfig;

    public AdConfigParser(List<AdConfig> list) {
        if (list != null) {
            lstAdConfig = list;
        } else {
            lstAdConfig = new ArrayList<>();
        }

    }

    /**
     * Defaults when a field is missing: display time 3, ps segmentation 1, adType 0, other numbers
     * 0 and strings empty.
     */
    private AdConfig getConfig(JSONObject jsonObject) {
        AdConfig adconfig = new AdConfig();
        adconfig.setPosicion(jsonObject.optString(TAG_NOMBRE));
        adconfig.setUrl(jsonObject.optString(TAG_URL));
        adconfig.setTiempo(jsonObject.optInt(TAG_TIEMPO_MOSTRAR, 3));
        adconfig.setCaducidad(jsonObject.optInt(TAG_CADUCIDAD));
        adconfig.setCerrable(jsonObject.optInt(TAG_CERRABLE));
        // Always-visible is true only when expandible is present and not "1"; e.g. "0" gives true,
        // while "1" or a missing field gives false.
        adconfig.setSiempreVisible(!("1".equals(jsonObject.optString(TAG_EXPANDIBLE, "1")) ? true : false));
        adconfig.setAnimacion(jsonObject.optInt(TAG_ANIMACION));
        adconfig.setPosition(jsonObject.optInt(TAG_INDICE));

        // heights ordered compact, regular, big
        int[] arrContainerHeight = new int[3];
        adconfig.setArrContainerHeight(arrContainerHeight);
        arrContainerHeight[0] = jsonObject.optInt(TAG_ALTO_COMPACT);
        arrContainerHeight[1] = jsonObject.optInt(TAG_ALTO_REGULAR);
        arrContainerHeight[2] = jsonObject.optInt(TAG_ALTO_BIG);

        JSONObject jsonAppNexus = jsonObject.optJSONObject(TAG_APP_NEXUS);
        // Each index stays "-1" when the appnexus object, or its c, r or b key, is missing.
        String[] arrNexusIndex = {"-1", "-1", "-1"};
        adconfig.setArrNexusIndex(arrNexusIndex);

        if (jsonAppNexus != null) {
            arrNexusIndex[0] = jsonAppNexus.optString(TAG_C, "-1");
            arrNexusIndex[1] = jsonAppNexus.optString(TAG_R, "-1");
            arrNexusIndex[2] = jsonAppNexus.optString(TAG_B, "-1");
        }

        adconfig.setAdType(jsonObject.optInt(TAG_AD_TYPE, 0));
        adconfig.setpSegmentation(jsonObject.optInt(TAG_AD_PSEGMENTATION, 1));

        return adconfig;
    }

    /**
     * Returns true even when parsing stops on a JSONException, and configs added before the
     * failing element stay in the list. A missing adconfig array adds nothing.
     */
    @Override
    public boolean parse(JSONObject response) {
        try {
            JSONArray array = response.optJSONArray(TAG_ADCONFIG);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object, which
                    // ends the loop.
                    lstAdConfig.add(getConfig(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Ex parsing adconfig json " + e.getMessage());
        }

        return true;

    }

}
