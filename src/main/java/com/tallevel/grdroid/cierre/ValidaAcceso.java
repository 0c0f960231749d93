/*
 * Holds the result of an access check: login status, app state, subscriber identity, trial data
 * and user type. Most of these are kept as raw text, filled in one element at a time by
 * ValidaAccesoContentHandler. The integer constants name the codes those texts carry, and
 * getStatusApp and getStatusDescription convert the stored text through Utilities.coarseInt before
 * comparing it with them. getEmptyCredentials builds a closed, not-logged-in instance, and clear
 * blanks the identity fields but keeps status and app state.
 */
package com.tallevel.grdroid.cierre;

import com.tallevel.grdroid.utilerias.Utilities;

public class ValidaAcceso {
	
	/**
	 * Codes for the status text, compared in getStatusDescription. The STATUS_APP_* codes below
	 * are for appEstatus instead, read through getStatusApp, so their values 0 to 2 overlap these
	 * without meaning the same thing.
	 */
	public static final int STATUS_ERR_USR_PSW_INVALID 				= 0 ;
	public static final int STATUS_LOGIN_SUCCESS 							  = 1 ;
	public static final int STATUS_APP_OPEN 								    = 0 ;
	public static final int STATUS_APP_PRE_CLOSE 							= 1 ;
	public static final int STATUS_APP_CLOSED 								= 2 ;
	public static final int STATUS_ERR_TRIAL_EXPIRED 						= 3 ;
	/**
	 * Same value as STATUS_APP_CLOSED; when status holds 2, getStatusDescription reports it as max
	 * devices.
	 */
	public static final int STATUS_ERR_MAX_DEVICES 							= 2 ;
	public static final int STATUS_ERR_TRIAL_UNAUTHORIZED 					= 5 ;
	public static final int STATUS_ERR_SUB_SUSPENDED 						= 6 ;
	
	/**
	 * Values for userType, which comes from the estatusCX element. Nothing here uses 2, and
	 * getUserTypeDescription treats it as unknown.
	 */
	public static final int USERTYPE_ANONYMUS		 			= 0 ;
	public static final int USERTYPE_SUBSCRIBER 				= 1 ;
	public static final int USERTYPE_REGISTERED 				= 3 ;
	
	/**
	 * Further status codes; the Facebook block continues from 14 to 19, and
	 * STATUS_ERR_INVALID_DATA sits apart at 25.
	 */
	public static final int STATUS_LOGOUT_SUCCESS			 	= 7 ;
	public static final int STATUS_LOGOUT_ERROR				  = 8 ;
	public static final int STATUS_ERR_FRIENDLY_NAME_REQ	= 9 ;
	public static final int STATUS_ERR_INVALID_SESSION		= 10;
	
	public static final int STATUS_ERR_INVALID_USR_PSW_RETRY = 11;
	public static final int STATUS_ERR_MAX_TRIAL       = 12;
	public static final int STATUS_ERR_MAX_TRIAL_2     = 13;
	
	public static final int STATUS_ERR_INVALID_DATA			= 25;
	
	public static final int STATUS_FB_LINKING_ERROR     = 14;
	public static final int STATUS_FB_REGISTRATION_ERROR= 15;
	public static final int STATUS_FB_PERMISSION_ERROR  = 16;
	public static final int STATUS_FB_LINKING_SUCCESS   = 17;
	public static final int STATUS_FB_USR_ALREADY_LINKED= 18;

  public static final int STATUS_FB_SLOT_UNAVAILABLE  = 19;

	/**
	 * Text fields keep the element text exactly as ValidaAccesoContentHandler received it; a field
	 * whose element never arrived stays null.
	 */
	private String tokenApp;
	private String urlEstatus;
	private String userName;
	private String diasPorNavegarTrial;
	private String appEstatus;
	private String status;
	private String noSubscriptor;
	private String nombreSuscriptor;
	private String ticket;
	private String alertaTrial;
	private String usuarioInfostats;
	private String perfilSuscriptor;
	private String fechaRegistro;
	private String IdUniversal;
	/**
	 * Set only through setTrial; the XML handler never touches it.
	 */
	private boolean trial;

	/**
	 * Starts at 0, which is USERTYPE_ANONYMUS, until a parsed estatusCX value or setUserType
	 * changes it.
	 */
	private int userType;
	/**
	 * Set only through setTimestamp; nothing here reads it beyond the getter.
	 */
	private long timestamp;
	
	private static final String EMPTY = "";
	
	private String valorEncriptado;
	

    
	public boolean isTrial() {
		return trial;
	}

	public void setTrial(boolean trial) {
		this.trial = trial;
	}

	/**
	 * Converts the stored app-state text with Utilities.coarseInt, passing STATUS_APP_CLOSED as
	 * the second argument, the same code getEmptyCredentials stores.
	 */
	public int getStatusApp(){ 
		return Utilities.coarseInt(appEstatus, STATUS_APP_CLOSED);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTokenApp() {
		return tokenApp;
	}

	public void setTokenApp(String tokenApp) {
		this.tokenApp = tokenApp;
	}

	public String getUrlEstatus() {
		return urlEstatus;
	}

	public void setUrlEstatus(String urlEstatus) {
		this.urlEstatus = urlEstatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDiasPorNavegarTrial() {
		return diasPorNavegarTrial;
	}

	public void setDiasPorNavegarTrial(String diasPorNavegarTrial) {
		this.diasPorNavegarTrial = diasPorNavegarTrial;
	}

	public String getAppEstatus() {
		return appEstatus;
	}

	public void setAppEstatus(String appEstatus) {
		this.appEstatus = appEstatus;
	}

	public String getNoSubscriptor() {
		return noSubscriptor;
	}

	public void setNoSubscriptor(String noSubscriptor) {
		this.noSubscriptor = noSubscriptor;
	}

	public String getNombreSuscriptor() {
		return nombreSuscriptor;
	}

	public void setNombreSuscriptor(String nombreSuscriptor) {
		this.nombreSuscriptor = nombreSuscriptor;
	}

	public String getValorEncriptado() {
		return valorEncriptado;
	}

	public void setValorEncriptado(String valorEncriptado) {
		this.valorEncriptado = valorEncriptado;
	}

	public String getAlertaTrial() {
		return alertaTrial;
	}

	public void setAlertaTrial(String alertaTrial) {
		this.alertaTrial = alertaTrial;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	public String getUsuarioInfostats() {
		return usuarioInfostats;
	}

	public void setUsuarioInfostats(String usuarioInfostats) {
		this.usuarioInfostats = usuarioInfostats;
	}
	
	public String getPerfilSuscriptor() {
		return perfilSuscriptor;
	}

	public void setPerfilSuscriptor(String perfilSuscriptor) {
		this.perfilSuscriptor = perfilSuscriptor;
	}
	
	public String getFechaRegistro() {
		return fechaRegistro;
	}

	public void setFechaRegistro(String fechaRegistro) {
		this.fechaRegistro = fechaRegistro;
	}
	
	public String getIdUniversal() {
		return IdUniversal;
	}

	public void setIdUniversal(String IdUniversal) {
		this.IdUniversal = IdUniversal;
	}
	
	/**
	 * Only the token, user name and subscriber fields become empty strings. Status, appEstatus,
	 * userType, trial and the other fields keep their values, so getStatusApp after clear still
	 * reports the earlier state.
	 */
	public void clear(){
		tokenApp = EMPTY;
		userName = EMPTY;
		noSubscriptor = EMPTY;
		nombreSuscriptor = EMPTY;
		ticket = EMPTY;
		userName = EMPTY;
	}
	
	/**
	 * Stores the text form of the codes, "2" for app state and "0" for status. userType stays 0
	 * (anonymous), trial stays false and every other text field stays null.
	 */
	public static ValidaAcceso getEmptyCredentials(){
		ValidaAcceso va = new ValidaAcceso();
		
		va.appEstatus = String.valueOf(ValidaAcceso.STATUS_APP_CLOSED);
		va.status = String.valueOf(ValidaAcceso.STATUS_ERR_USR_PSW_INVALID);
		
		return va;
	}
	
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Any value other than 0, 1 or 3 falls to the default; for example, userType 2 yields "Unknown
	 * userType".
	 */
	public String getUserTypeDescription(){
		String s;
		switch(userType){
			case USERTYPE_REGISTERED:
				s = "Registered";
				break;
			case USERTYPE_SUBSCRIBER:
				s = "Subscriber";
				break;
			case USERTYPE_ANONYMUS:
				s = "Anonymus";
				break;
			default:
				s = "Unknown userType";
		}
		return s;
	}

	/**
	 * The status text goes through Utilities.coarseInt with STATUS_ERR_USR_PSW_INVALID as the
	 * second argument, and the int is then switched on. For example, a status of "17" gives
	 * "[Facebook] Linking success", and "20" matches no case and gives "Unknown status".
	 */
	public String getStatusDescription(){
		String s;
		switch(Utilities.coarseInt(status, STATUS_ERR_USR_PSW_INVALID)){
    		case STATUS_LOGOUT_SUCCESS:
    			s = "[Info] Logout success";
    			break;
    		case STATUS_LOGOUT_ERROR:
    			s = "[Info] Logout error";
    			break;
    		case STATUS_LOGIN_SUCCESS:
    			s = "[Ok] Login success";
    			break;
    		case STATUS_ERR_USR_PSW_INVALID:
    			s = "[Error] Invalid user/password";
    			break;
    		case STATUS_ERR_INVALID_USR_PSW_RETRY:
    			s = "[Error] Invalid user/password retry";
    			break;
    		case STATUS_ERR_INVALID_SESSION:
    			s = "[Error] Invalid session";
    			break;
    		// STATUS_ERR_MAX_DEVICES has the same value 2, and Java case labels must be distinct.
    		// Only one of the two names can appear here, so this label carries the max-devices
    		// text.
    		case STATUS_APP_CLOSED:
    			s = "[Error] Max devices reached";
    			break;
    		case STATUS_ERR_FRIENDLY_NAME_REQ:
    			s = "[Error] Friendly name required";
    			break;
    		case STATUS_ERR_TRIAL_EXPIRED:
    			s = "[Error] Trial expired";
    			break;
    		case STATUS_ERR_TRIAL_UNAUTHORIZED:
    			s = "[Error] Trial unauthorized";
    			break;
    		case STATUS_ERR_SUB_SUSPENDED:
    			s = "[Error] Subscription suspended";
    			break;
    		case STATUS_ERR_MAX_TRIAL:
          s = "[Error] Max trial";
          break;
        case STATUS_ERR_MAX_TRIAL_2:
          s = "[Error] Max trial 2";
          break;
        case STATUS_FB_LINKING_ERROR:
        	s = "[Facebook] Linking error";
        	break;
        case STATUS_FB_REGISTRATION_ERROR:
        	s = "[Facebook] Registration error";
        	break;
        case STATUS_FB_PERMISSION_ERROR:
        	s = "[Facebook] Permission error";
        	break;
        case STATUS_FB_LINKING_SUCCESS:
        	s = "[Facebook] Linking success";
        	break;
        case STATUS_FB_USR_ALREADY_LINKED:
        	s = "[Facebook] User already linked";
        	break;
        case STATUS_FB_SLOT_UNAVAILABLE:
          s = "[Facebook] Slot unavailable";
          break;
        case STATUS_ERR_INVALID_DATA:
          s = "[Error] Invalid data";
          break;
    		default:
    			s = "Unknown status";
    			break;
		}
		return s;
	}
	
}
