/*
 * Turns an XML photo listing into Fototienda objects appended to the list held by a
 * FototiendaPage, and fills that page's paging counters. Each start tag empties the inherited text
 * buffer sb. Each end tag either closes the current record, when the element is "r", or hands the
 * element's text to setValue, which routes it by its position in TAGS to a setter on the current
 * record. Paging numbers come as a Field element naming the counter followed by a Value element
 * holding it, so the two must arrive in that order. The handler serves one document, since
 * endDocument drops its list and record.
 */
package com.tallevel.sociales.parser;

import android.content.Context;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.sociales.objects.Fototienda;
import com.tallevel.sociales.objects.FototiendaPage;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FotoTiendaContentHandler extends ContentHandlerBaseImpl {
	/**
	 * Field names matched exactly, case included, against the text of a Field element; the match
	 * picks which page counter the following Value sets.
	 */
	public static final String		TOTAL_ROWS									= "totalRows";
	public static final String		MAX_PAGE 									= "Max Page";
	public static final String		PAGINA 										= "Page";

	/**
	 * Element that closes one photo record; compared ignoring case.
	 */
	private static final String 	TAG_MAIN  									= "r";
	
	/**
	 * Each constant is the position of its tag name in TAGS, so the two must stay in the same
	 * order; TAGS holds 13 names for codes 0x00 to 0x0C.
	 */
	private static final byte 		TAG_FECHA 									= 0x00; 
	private static final byte 		TAG_URLPREV 								= 0x01;
	private static final byte 		TAG_SECCION 								= 0x02; 
	private static final byte 		TAG_EVENTO 									= 0x03; 
	private static final byte 		TAG_FOTOGRAFO 								= 0x04; 
	private static final byte 		TAG_PERSONAJES 								= 0x05; 
	private static final byte 		TAG_CAPTIONS 								= 0x06;
	private static final byte 		TAG_FIELD 									= 0x07; 
	private static final byte 		TAG_VALUE 									= 0x08;
	private static final byte 		TAG_FOLIO 									= 0x09; 
	private static final byte 		TAG_ORDENELEM 								= 0x0A; 
	private static final byte 		TAG_URLTEASER 								= 0x0B; 
	private static final byte 		TAG_URL_CANONICA 							= 0x0C; 

	// Tags array
	private static final String[] TAGS = new String[]{ "Fecha", "PathPreview", "Seccion", "Evento", "Fotografo", "Personajes", "Captions",
							  "Field", "Value", "Folio", "OrdenElemento", "UrlTeaser", "urlc"};
	
	private static final String HTTP 									= "http";
	private static final String FT_IMG_EXTENSION						= ".jpg";
	
	private FototiendaPage fototiendaPage;
	private List<Fototienda> data;
	private Fototienda foto;
	private String totalRows							 				= "";
	private String maxPage 												= "";
	private String pagina 												= "";
	/**
	 * Name from the latest Field element. It stays set until the next Field, so a Value with no
	 * Field before it matches no counter and is dropped.
	 */
	private String currentField 										= "";
	/**
	 * URL prefixes read from configuration at construction; setValue joins them with a preview id
	 * and the .jpg suffix.
	 */
	private String pathFoto;
	private String pathFotoGrande;
	
	public FotoTiendaContentHandler(final Context context, final FototiendaPage fototiendaPage) {
		this.fototiendaPage = fototiendaPage;
		data = new ArrayList<Fototienda>();
		foto = new Fototienda();
		pathFoto = Utils.getDataManager(context).getConfig("url_fprevurl");	
		pathFotoGrande = Utils.getDataManager(context).getConfig("url_fgprevurl");
		// The page gets the list now, so records added during parsing show up in the page and stay
		// there after endDocument clears this handler's reference.
		fototiendaPage.setLstElements(data);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// From here on the handler holds no list or record, so it can't take another document.
		data = null;
		foto = null;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing "r" stores the record built so far and starts a new one; any other element's
		// text goes to setValue. Fields after the last "r" land in a record that is never stored.
		if(localName.equalsIgnoreCase(TAG_MAIN)){
			data.add(foto);
			foto = new Fototienda();
		}else
			setValue(localName, sb.toString());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clears the text gathered before this element so endElement reads only the text since
		// this start tag.
		sb.delete(0, sb.length());
	}

	private void setValue(final String tagName, final String value) {
		// findTag maps the element name to its position in TAGS; a name that isn't listed reaches
		// default and is ignored.
		switch (findTag(TAGS, tagName)) {
		case TAG_FECHA:
			foto.setFecha(value);
			break;
		case TAG_URLPREV:			
			// A value that starts with "http" is a full URL and is used for both thumbnail and
			// image. Otherwise the value is an id: for id abc, the thumbnail becomes pathFoto +
			// "abc.jpg" and pathPreview becomes pathFotoGrande + "abc.jpg".
			if(value.startsWith(HTTP)){
				foto.setThumbnailUrl(value);
				foto.setImageUrl(value);
			}else{
				foto.setThumbnailUrl(pathFoto + value + FT_IMG_EXTENSION);
				foto.setPathPreview(pathFotoGrande + value + FT_IMG_EXTENSION);
			}	
			break;
		case TAG_SECCION:
			foto.setSeccion(value);
			break;
		case TAG_EVENTO:
			foto.setEvento(value);
			break;
		case TAG_FOTOGRAFO:
			foto.setFotografo(value);
			break;
		case TAG_PERSONAJES:
			foto.setPersonajes(value);
			break;
		case TAG_CAPTIONS:
			foto.setCaptions(value);
			break;
		case TAG_FIELD:
			currentField = value;
			break;
		case TAG_VALUE:
			// Example: Field "Page" then Value "3" reaches setPage with Utils.coarseInt("3", 0).
			// Field "Max Page" would route the same text to setTotalPages instead.
			switch (currentField) {
			case TOTAL_ROWS:
				fototiendaPage.setTotalElements(Utils.coarseInt(value, 0));
				break;
			case PAGINA:
				fototiendaPage.setPage(Utils.coarseInt(value, 0));
				break;
			case MAX_PAGE:
				fototiendaPage.setTotalPages(Utils.coarseInt(value, 0));
				break;
			default:
				break;
			}
			break;
		case TAG_FOLIO:
			foto.setFolio(value);
			break;
		case TAG_ORDENELEM:
			// OrdenElemento text is stored as the record's tipoElemento.
			foto.setTipoElemento(value);
			break;
		case TAG_URLTEASER:
			foto.setUrlTeaser(value);
			break;
		case TAG_URL_CANONICA:
			foto.setUrlCanonica(value);
			break;
		default:
			break;
		}
	}
}
