/*
 * Reads the "paginas" array of a JSON object into a new list of PaginaImpresa and sets it on a
 * SeccionImpresa, either the caller's or one created when null is passed. getPagina copies one
 * page's fields by key, with optString giving empty text for absent keys. parse builds the list in
 * array order and reports whether the array existed.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.parsers.JSONParser;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsea la información de las páginas de una sección impresa.
 * <p>
 */
public class SeccionImpresaParser extends JSONParser {

    private static final String TAG_PAGINAS = "paginas";
    private static final String TAG_NUMPAG = "numPag";
    private static final String TAG_THUMBURL = "thumbUrl";
    private static final String TAG_PDFURL = "pdfUrl";
    private static final String TAG_IS3FECHA = "is3fechapub";
    private static final String TAG_IS3IDFP = "is3idfp";
    private static final String TAG_INTERACTIVA = "interactivaUrl";
    private static final String TAG_TABLOIDE = "tabloide";
    private static final String TAG_TIPOWSS = "tipowss";

    private SeccionImpresa seccion;

    public SeccionImpresaParser(SeccionImpresa seccion) {
        super();
        this.seccion = seccion != null ? seccion : new SeccionImpresa();
    }

    /**
     * Recibe un {@link JSONObject} con los datos de una página impresa;
     * regresa null si no hay objeto.
     */
    private PaginaImpresa getPagina(JSONObject jso) {
        PaginaImpresa pagina = null;
        if (jso != null) {
            pagina = new PaginaImpresa();
            // numPag feeds both the caption (pie) and numPag.
            pagina.setPie(jso.optString(TAG_NUMPAG));
            pagina.setThumbnailUrl(jso.optString(TAG_THUMBURL));
            pagina.setImageUrl(pagina.getThumbnailUrl());
            pagina.setPdfUrl(jso.optString(TAG_PDFURL));
            pagina.setIs3fechapub(jso.optString(TAG_IS3FECHA));
            pagina.setIs3idfp(jso.optString(TAG_IS3IDFP));
            pagina.setInteractivaUrl(jso.optString(TAG_INTERACTIVA));
            // This replaces the image URL set from the thumbnail above, so imageUrl ends as
            // interactivaUrl.
            pagina.setImageUrl(pagina.getInteractivaUrl());
            pagina.setTabloide(jso.optString(TAG_TABLOIDE));
            pagina.setTipowss(jso.optString(TAG_TIPOWSS));
            pagina.setNumPag(jso.optString(TAG_NUMPAG));

        }
        return pagina;
    }

    @Override
    public boolean parse(JSONObject jso) {
        JSONArray arr = jso.optJSONArray(TAG_PAGINAS);
        boolean succeed = false;
        if (arr != null) {
            List<PaginaImpresa> paginas = new ArrayList<PaginaImpresa>();
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and getPagina then
                // returns null, so the list keeps that position as a null element.
                paginas.add(getPagina(arr.optJSONObject(i)));
            }
            // The section's page list is replaced, not extended. An empty array sets an empty list
            // and still returns true; a missing array leaves the section unchanged and returns
            // false.
            seccion.setPaginas(paginas);
            succeed = true;
        }
        return succeed;
    }
}
