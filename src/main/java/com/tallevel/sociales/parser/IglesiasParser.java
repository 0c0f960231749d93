/*
 * Reads the "iglesias" array of a JSON object and appends one Iglesia per entry to a
 * caller-supplied list, or to a list of its own when given null. buildIglesia copies twelve string
 * fields by key; parse walks the array and reports whether the array was found.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.sociales.objects.Iglesia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser para el listado de iglesias.
 */

public class IglesiasParser extends JSONParser {

    private static final String KEY_IGLESIAS = "iglesias";
    private static final String KEY_ID = "id";
    private static final String KEY_NOMBRE = "nombre";
    private static final String KEY_DENOMINACION = "denominacion";
    private static final String KEY_DIRECCION = "direccion";
    private static final String KEY_TELEFONO = "telefono";
    private static final String KEY_ZONA = "zona";
    private static final String KEY_FIESTA = "fiestapatronal";
    private static final String KEY_SACERDOTE = "sacerdote";
    private static final String KEY_MISAS = "misas";
    private static final String KEY_URL_FOTO = "urlfoto";
    private static final String KEY_LONGITUD = "longitud";
    private static final String KEY_LATITUD = "latitud";

    private List<Iglesia> iglesias;

    public IglesiasParser(List<Iglesia> iglesias) {
        // Entries are appended, so items already in a passed list are kept.
        this.iglesias = iglesias != null ? iglesias : new ArrayList<Iglesia>();
    }

    /**
     * optString yields an empty string for an absent key, so a missing field leaves its property
     * empty rather than failing the parse. Numeric JSON values such as latitud are kept as text.
     */
    private Iglesia buildIglesia(JSONObject jso) {
        Iglesia iglesia = new Iglesia();
        iglesia.setId(jso.optString(KEY_ID));
        iglesia.setNombre(jso.optString(KEY_NOMBRE));
        iglesia.setDenominacion(jso.optString(KEY_DENOMINACION));
        iglesia.setDireccion(jso.optString(KEY_DIRECCION));
        iglesia.setTelefono(jso.optString(KEY_TELEFONO));
        iglesia.setZona(jso.optString(KEY_ZONA));
        iglesia.setFiestaPatronal(jso.optString(KEY_FIESTA));
        iglesia.setSacerdote(jso.optString(KEY_SACERDOTE));
        iglesia.setMisas(jso.optString(KEY_MISAS));
        iglesia.setImgUrl(jso.optString(KEY_URL_FOTO));
        iglesia.setLongitud(jso.optString(KEY_LONGITUD));
        iglesia.setLatitud(jso.optString(KEY_LATITUD));
        return iglesia;
    }

    @Override
    public boolean parse(JSONObject jso) {
        // optJSONArray gives null when the key is missing or not an array; then the list is left
        // alone and false is returned. An empty array returns true with nothing added.
        JSONArray arr = jso.optJSONArray(KEY_IGLESIAS);
        boolean succeed = false;
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                iglesias.add(buildIglesia(arr.optJSONObject(i)));
            }
            succeed = true;
        }
        return succeed;
    }
}
