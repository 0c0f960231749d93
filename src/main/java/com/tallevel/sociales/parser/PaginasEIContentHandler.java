/*
 * Builds PaginaImpresa objects with their ImpresaArticulo lists from XML, appending them to a
 * caller's list or its own. Four container elements drive it: notaspagina, notas, nota and extras.
 * Each creates a new page, article list, article or extras map at its start tag and attaches it to
 * its parent at its end tag. Leaf elements are routed by setValue to the newest page or article,
 * so a numPag must come inside an open page and article fields inside an open nota. Unrecognised
 * leaves inside extras are kept in that article's map under their element name.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.ContentHandlerBaseImpl;
import com.tallevel.sociales.objects.ImpresaArticulo;
import com.tallevel.sociales.objects.PaginaImpresa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaginasEIContentHandler extends ContentHandlerBaseImpl {
	
	/**
	 * Positions in this array are the TAG_ values below, so order matters.
	 */
	private static final String[] TAGS_MAIN = new String[] { "numPag", "id", "titulo", "balazo", "autor",
		"fechahora", "texto", "is3idfp", "is3fechapub", "mp3Url", "tipowss", "libre"};

	private static final int TAG_NUM = 0;
	private static final int TAG_ID = 1;
	private static final int TAG_TITULO = 2;
	private static final int TAG_BALAZO = 3;
	private static final int TAG_AUTOR = 4;
	private static final int TAG_FECHA = 5;
	private static final int TAG_TEXTO = 6;
	private static final int TAG_IS3IDFP = 7;
	private static final int TAG_IS3FECHA = 8;
	private static final int TAG_MP3 = 9;
	private static final int TAG_TIPO_WSS = 10;
	private static final int TAG_LIBRE = 11;
	
	/**
	 * Container elements, handled by setControl at start and setControlEnd at end and never passed
	 * to setValue.
	 */
	private static final String[] TAGS_CONTROL = new String[]{ "notaspagina", "notas", "nota", "extras" };
	
	private static final int TAG_CTRL_PAGINA = 0;
	private static final int TAG_CTRL_NOTAS = 1;
	private static final int TAG_CTRL_NOTA = 2;
	private static final int TAG_CTRL_EXTRAS = 3; 
	
	private List<PaginaImpresa> lstPaginaImpresa;
	private List<ImpresaArticulo> lstArticulos;
	private PaginaImpresa paginaImpresa;
	private ImpresaArticulo impresaArticulo;
	private Map<String, String> extras;
	/**
	 * True only between an extras start and end tag; lets setValue send unrecognised leaf elements
	 * to the extras map.
	 */
	private boolean extrasEnabled;
	
	public PaginasEIContentHandler(List<PaginaImpresa> listPaginasImpresas) {
		this.lstPaginaImpresa = listPaginasImpresas != null ? listPaginasImpresas : new ArrayList<PaginaImpresa>();
		// Starting map only; each extras element replaces it with a fresh map, so two articles
		// with extras blocks get separate maps.
		extras = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		sb.delete(0, sb.length());
		// A negative findTag result means the name is not a container; only listed container names
		// open a new object.
		int index = findTag(TAGS_CONTROL, localName);
		if (index >= 0)
			setControl(index);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A container's end attaches the finished object; any other element is a leaf whose text
		// was gathered since its own start tag.
		int index = findTag(TAGS_CONTROL, localName);
		if (index >= 0) 
			setControlEnd(index);
		else
			setValue(localName, sb.toString());
	}
	
	private void setControl(final int tag){
		switch (tag) {
		case TAG_CTRL_PAGINA:
			// Objects are created at the start tag and only attached at the end tag, so leaf
			// values in between fill the newest page, list or article.
			paginaImpresa = new PaginaImpresa();
			break;
		case TAG_CTRL_NOTAS:
			lstArticulos = new ArrayList<ImpresaArticulo>();
			break;
		case TAG_CTRL_NOTA:
			impresaArticulo = new ImpresaArticulo();
			break;
		case TAG_CTRL_EXTRAS:
			extras = new HashMap<String, String>();
			extrasEnabled = true;
			break;
		default:
			break;
		}
	}
	
	private void setControlEnd(final int tag){
		switch (tag) {
		case TAG_CTRL_PAGINA:
			// Example:
			// <notaspagina><numPag>4</numPag><notas><nota><titulo>X</titulo></nota></notas></notaspagina>
			// adds one page with numPag "4" holding one article titled X.
			lstPaginaImpresa.add(paginaImpresa);
			break;
		case TAG_CTRL_NOTAS:
			// The list is set on the page when notas closes; articles from nota elements that
			// closed earlier are already in it.
			paginaImpresa.setArticulos(lstArticulos);
			break;
		case TAG_CTRL_NOTA:
			lstArticulos.add(impresaArticulo);
			break;
		case TAG_CTRL_EXTRAS:
			// An article only gets extra data when it contains an extras element.
			impresaArticulo.setExtraData(extras);
			extrasEnabled = false;
			break;
		default:
			break;
		}
	}
	
	private void setValue(final String tag, final String data){
		switch (findTag(TAGS_MAIN, tag)) {
		case TAG_NUM:
			paginaImpresa.setNumPag(data);
			break;
		case TAG_ID:
			impresaArticulo.setIdArticulo(data);
			break;
		case TAG_TITULO:
			impresaArticulo.setTitulo(data);
			break;
		case TAG_BALAZO:
			impresaArticulo.setBalazo(data);
			break;
		case TAG_AUTOR:
			impresaArticulo.setAutor(data);
			break;
		case TAG_FECHA:
			impresaArticulo.setFechaHora(data);
			break;
		case TAG_TEXTO:
			// Text is passed through Utilities.removeHTML before it is stored as the content.
			impresaArticulo.setContenido(Utilities.removeHTML(data));
			break;
		case TAG_IS3IDFP:
			impresaArticulo.setIs3idfp(data);
			break;
		case TAG_IS3FECHA:
			impresaArticulo.setIs3fecha(data);
			break;
		case TAG_MP3:
			// mp3Url text is matched but not stored.
			break;
		case TAG_TIPO_WSS:
			impresaArticulo.setTipoWss(data);
			break;
		case TAG_LIBRE:
			impresaArticulo.setLibre(data);
			break;
		default:
			// Only names not in TAGS_MAIN reach here, so a listed name such as titulo inside
			// extras still goes to the article. Unlisted names outside an extras block are
			// dropped.
			if(extrasEnabled)
				extras.put(tag, data);
			break;
		}
	}
}
