/*
 * A SAX handler that copies the text of known elements in an access-validation XML response into a
 * ValidaAcceso. startElement empties the inherited buffer sb. endElement maps the closing
 * element's local name to an index in TAGS and calls the matching setter with the buffered text.
 * endDocument drops the target, so each handler serves one parse, and the caller reads the result
 * through the object it passed in.
 */
package com.tallevel.grdroid.cierre;

import com.tallevel.grdroid.parsers.ContentHandlerBaseImpl;
import com.tallevel.grdroid.utilerias.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ValidaAccesoContentHandler extends ContentHandlerBaseImpl {
	
	private ValidaAcceso acceso;
	
	/**
	 * A null argument gets a fresh ValidaAcceso, but nothing hands that object back, so a caller
	 * must pass its own instance to see the parsed values.
	 */
	public ValidaAccesoContentHandler (ValidaAcceso acceso){		
		this.acceso = (acceso == null) ? new ValidaAcceso() : acceso;		
	}
	
	@Override
	public void endDocument() throws SAXException {
		// Any later matched element would hit a null acceso and throw NullPointerException, so the
		// handler must not be reused.
		acceso = null;		
	}
	
	/**
	 * Each constant equals its name's index in TAGS, so reordering either list breaks the mapping;
	 * for example, "estatusCX" at index 13 reaches TAG_CX_USER.
	 */
	private final static int TAG_ESTATUS 				= 0;
	private final static int TAG_TOKEN_APP 				= 1;
	private final static int TAG_URLESTATUS 			= 2;
	private final static int TAG_USERNAME 				= 3;
	private final static int TAG_DIATRIAL 				= 4;
	private final static int TAG_APPESTATUS 			= 5;
	private final static int TAG_NOSUSCRIPTOR 			= 6;
	private final static int TAG_NOMBRESUSCRIPTOR 		= 7;
	private final static int TAG_VALORENCRIPTADO 		= 8;
	private final static int TAG_ALERTATRIAL 			= 9;
	private final static int TAG_TICKET 				= 10;
	private final static int TAG_USUARIOINFOSTATS 		= 11;
	private final static int TAG_PERFIL_SUSCRIPTOR 		= 12;
	private final static int TAG_CX_USER  		        = 13;
	private final static int TAG_FECHA_REGISTRO         = 14;
	private final static int TAG_ID_UNIVERSAL           = 15;
		
	private static final String[] TAGS = {
		"estatus",
		"token",
		"urlEstatus",
		"userName",
		"diasPorNavegarTrial",
		"appEstatus",
		"noSuscriptor",
		"nombreSuscriptor",
		"valorEncriptado",
		"alertaTrial",
		"ticket",
		"usuarioInfostats",
		"perfil",
		"estatusCX",
		"fechaRegistro",
		"IdUniversal",
	};

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {		
		// Clearing here means sb holds only the text gathered since the most recent opening
		// element.
		sb.delete(0, sb.length());
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// The switch has no default, so an index outside 0 to 15, as for a name not in TAGS,
		// changes nothing.
		int tag = findTag(TAGS, localName);
		String con = sb.toString();
		
		switch(tag) {
			case TAG_ESTATUS:
				acceso.setStatus(con);
				break;
			case TAG_TOKEN_APP:
				acceso.setTokenApp(con);
				break;
			case TAG_URLESTATUS:
				acceso.setUrlEstatus(con);
				break;
			case TAG_USERNAME:
				acceso.setUserName(con);
				break;
			case TAG_DIATRIAL:
				acceso.setDiasPorNavegarTrial(con);
				break;
			case TAG_APPESTATUS:
				acceso.setAppEstatus(con);
				break;
			case TAG_NOSUSCRIPTOR:
				acceso.setNoSubscriptor(con);
				break;
			case TAG_NOMBRESUSCRIPTOR: 
				acceso.setNombreSuscriptor(con);
				break;
			case TAG_VALORENCRIPTADO:
				acceso.setValorEncriptado(con);
				break;
			case TAG_ALERTATRIAL:
				acceso.setAlertaTrial(con);
				break;			
			case TAG_TICKET:
				acceso.setTicket(con);
				break;
			case TAG_CX_USER:
				// The only element converted to a number; USERTYPE_ANONYMUS goes to
				// Utilities.coarseInt as the second argument.
				acceso.setUserType(Utilities.coarseInt(con, ValidaAcceso.USERTYPE_ANONYMUS));
				break;
			case TAG_USUARIOINFOSTATS:
				acceso.setUsuarioInfostats(con);
				break;
			case TAG_PERFIL_SUSCRIPTOR:
				acceso.setPerfilSuscriptor(con);
				break;	
			case TAG_FECHA_REGISTRO:
		  	acceso.setFechaRegistro(con);
				break;
			case TAG_ID_UNIVERSAL:
		  	acceso.setIdUniversal(con);
				break;
		}
		
	}	
}
