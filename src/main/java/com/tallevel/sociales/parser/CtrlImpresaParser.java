/*
 * Reads a JSON response holding a grupos array into GrupoImpresa objects, each with its list of
 * SeccionImpresa taken from the group's secciones array, and appends them to the caller's list.
 * Every field is read with optString, so a missing key gives an empty string rather than an error.
 * Field names are held in the TAG_ constants, and several are stored under other names, such as
 * prevista as the thumbnail URL and urlc as the canonical URL.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtrlImpresaParser extends JSONParser {

    private final static String TAG_CHECKSUM = "checksum";
    private final static String TAG_PERIODICIDAD = "periodicidad";
    private final static String TAG_DIRECTORIO = "directorio";
    private final static String TAG_PREVISTA = "prevista";
    private final static String TAG_DESCRIPCION = "descripcion";
    private final static String TAG_ID_GRUPO = "idgrupo";
    private final static String TAG_GRUPOS = "grupos";
    private final static String TAG_NOMBRE = "nombre";
    private final static String TAG_NOMBREOAS = "nombreoas";
    private final static String TAG_COVER = "cover";
    private final static String TAG_LIBRE = "libre";
    private final static String TAG_ID = "id";
    private final static String TAG_FECHAPUB = "fechaPubl";
    private final static String TAG_PAGINAS_UNIDAS = "paginasunidas";
    private final static String TAG_DISPLAY = "display";
    private final static String TAG_ASPECTO = "aspecto";
    private final static String TAG_SECCIONES = "secciones";
    private final static String TAG_URL_CANONICA = "urlc";

    /**
     * Shared with the caller and only appended to, so earlier contents are kept across parse
     * calls.
     */
    private List<GrupoImpresa> grupos;

    /**
     * @param grupos Lista donde se agregan los grupos; si es nula se crea una nueva
     */
    public CtrlImpresaParser(List<GrupoImpresa> grupos) {
        this.grupos = grupos == null ? new ArrayList<GrupoImpresa>() : grupos;
    }

    @Override
    public boolean parse(JSONObject jResp) {
        // Becomes true once grupos is present as an array, even an empty one; stays false for a
        // null response, a missing key or a non-array value.
        boolean result = false;
        if(jResp != null && jResp.has(TAG_GRUPOS)){
            JSONArray jgrupos = jResp.optJSONArray(TAG_GRUPOS);
            if(jgrupos != null){
                result = true;

                for (int i = 0; i < jgrupos.length(); i++) {
                    GrupoImpresa grupoImpresa = new GrupoImpresa();

                    JSONObject jgrupo = jgrupos.optJSONObject(i);
                    // idgrupo, descripcion and cover are the only group-level fields read; the
                    // rest come from the sections.
                    grupoImpresa.setIdGrupo(jgrupo.optString(TAG_ID_GRUPO));
                    grupoImpresa.setDescripcion(jgrupo.optString(TAG_DESCRIPCION));
                    grupoImpresa.setUrlCover(jgrupo.optString(TAG_COVER));
                    // parsear el contenido por seccion
                    grupoImpresa.setSecciones(getSecciones(jgrupo.optJSONArray(TAG_SECCIONES)));

                    grupos.add(grupoImpresa);
                }
            }
        }

        return result;
    }

    /**
     * Each array element becomes one section, in array order, with all thirteen fields copied as
     * strings.
     */
    private List<SeccionImpresa> getSecciones(JSONArray jackupos){
        List<SeccionImpresa> secciones = new ArrayList<>();
        if(jackupos != null){
            for (int j = 0; j < jackupos.length(); j++) {
                JSONObject jsec = jackupos.optJSONObject(j);

                SeccionImpresa seccion = new SeccionImpresa();
                seccion.setNombre(jsec.optString(TAG_NOMBRE));
                seccion.setNombreOas(jsec.optString(TAG_NOMBREOAS));
                seccion.setDisplay(jsec.optString(TAG_DISPLAY));
                seccion.setChecksum(jsec.optString(TAG_CHECKSUM));
                seccion.setId(jsec.optString(TAG_ID));
                seccion.setFechaPub(jsec.optString(TAG_FECHAPUB));
                seccion.setPaginasunidas(jsec.optString(TAG_PAGINAS_UNIDAS));
                seccion.setAspecto(jsec.optString(TAG_ASPECTO));
                seccion.setPeriodicidad(jsec.optString(TAG_PERIODICIDAD));
                seccion.setDirectorio(jsec.optString(TAG_DIRECTORIO));
                seccion.setThumbnailUrl(jsec.optString(TAG_PREVISTA));
                seccion.setUrlCanonica(jsec.optString(TAG_URL_CANONICA));
                // libre is kept as text here; it is not turned into a boolean.
                seccion.setLibre(jsec.optString(TAG_LIBRE));

                secciones.add(seccion);
            }
        }

        return secciones;
    }
}
