/*
 * Builds LoMasReciente items from a JSON object whose "array" key holds an array of arrays of
 * event objects, and appends them in order to a caller's list or its own. Each event needs five
 * string fields and may carry a "fotos" array, which is turned into FotoLMR objects. All reads use
 * the throwing getters, so a missing or mistyped key stops the parse, which logs the error and
 * returns false.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.sociales.objects.FotoLMR;
import com.tallevel.sociales.objects.LoMasReciente;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser para el feed Lo Mas Reciente.
 * <p>
 */
public class LoMasRecienteParser extends JSONParser {
    private static final String TAG = "LoMasRecienteParser";

    private static final String ID = "id";
    private static final String TITULO_EVENTO = "titulodeevento";
    private static final String FECHA = "fecha";
    private static final String IMG_PREVIEW = "imagenpreview";
    private static final String TIPO_EVENTO = "tipodeevento";
    private static final String FOTOS = "fotos";
    private static final String PERSONAJES = "personajes";
    private static final String PIE_FOTO = "piedefoto";
    private static final String FOTO_PREVIEW = "fotopreview";
    private static final String FOTO_GRANDE = "fotogrande";
    private static final String ROTAR = "rotar";

    private List<LoMasReciente> listLmr;

    public LoMasRecienteParser(List<LoMasReciente> listLmr) {
        // Null gives a private list; otherwise results are appended to the caller's list.
        this.listLmr = listLmr != null ? listLmr : new ArrayList<LoMasReciente>();
    }

    @Override
    public boolean parse(JSONObject json) {
        boolean succeed = false;
        try {
            // Both levels are flattened: {"array":[[a,b],[c]]} yields three items in the order a,
            // b, c.
            JSONArray parent = json.getJSONArray("array");
            for (int i = 0; i < parent.length(); i++) {
                JSONArray arr = parent.getJSONArray(i);
                for (int j = 0; j < arr.length(); j++) {
                    LoMasReciente lmr = new LoMasReciente();
                    JSONObject ob = arr.getJSONObject(j);
                    lmr.setId(ob.getString(ID));
                    lmr.setTituloEvento(ob.getString(TITULO_EVENTO));
                    lmr.setFecha(ob.getString(FECHA));
                    lmr.setImagenPreview(ob.getString(IMG_PREVIEW));
                    lmr.setTipoEvento(ob.getString(TIPO_EVENTO));
                    // fotos is optional; when it is absent, setFotos is not called for that item.
                    if (ob.has(FOTOS)) {
                        List<FotoLMR> listFotos = new ArrayList<>();
                        JSONArray arrFotos = ob.getJSONArray(FOTOS);
                        for (int f = 0; f < arrFotos.length(); f++) {
                            FotoLMR foto = new FotoLMR();
                            JSONObject jso = arrFotos.getJSONObject(f);
                            // Every photo needs all five keys; one absent key throws and ends the
                            // whole parse.
                            foto.setPersonajes(jso.getString(PERSONAJES));
                            foto.setPieDeFoto(jso.getString(PIE_FOTO));
                            foto.setFotoGrande(jso.getString(FOTO_GRANDE));
                            foto.setFotoPreview(jso.getString(FOTO_PREVIEW));
                            foto.setRotar(jso.getString(ROTAR));
                            listFotos.add(foto);
                        }
                        lmr.setFotos(listFotos);
                    }
                    listLmr.add(lmr);
                }
            }
            // Reached only when every object parsed. After an exception, items added before the
            // failure remain in listLmr while false is returned.
            succeed = true;
        } catch (JSONException e) {
            Log.e("LoMasRecienteParser", e.getMessage());
        }
        return succeed;
    }
}
