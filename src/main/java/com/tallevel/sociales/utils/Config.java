/*
 * Gathers the string literals the app refers to by name as public static final String constants,
 * grouped under the section comments below. Each one is a compile-time constant, so javac copies
 * its text into every class that reads it, and a changed value reaches those classes only once
 * they are recompiled. Several names share one literal, and comparing these values with equals is
 * exact and case-sensitive.
 */
package com.tallevel.sociales.utils;

/**
 * Every member is static and the only constructor is private, so no code outside this class can
 * create an instance or subclass it.
 */
public class Config {

    private Config() {
        // Class with only static constants
    }

    /**
     * These four come before any section comment. Field names and literals do not line up word for
     * word: VAL_TEL_AYUDA, for example, holds "tel_ayuda". A text search for the field name will
     * therefore not find places that spell out the literal.
     */
    public static final String VAL_EMAIL_CARTAS = "email_cartas";
    public static final String VAL_EMAIL_CONTACTO = "email_contacto";
    public static final String VAL_TEL_PUBLICIDAD = "tel_publicidad";
    public static final String VAL_TEL_AYUDA = "tel_ayuda";

    //Variables ya validadas
    public static final String APP_VERSION = "app_version";
    public static final String MODO_TEXTO = "modo_texto";
    public static final String VAL_MAX_FOTOTIENDA = "max_busqueda_fototienda";
    public static final String VAL_MARGEN_PAGER = "margen_pager";
    public static final String VAL_PAGINACION = "num_paginacion";
    public static final String VAL_FONT_FLOOR = "font_floor";
    public static final String VAL_SHARE_VIDEO = "share_video";
    public static final String VAL_SHARE_PRODUCT = "share_product";
    public static final String VAL_SHARE_COMPOSER = "share_composer";
    public static final String VAL_SPLASH_MIN_TIME = "splash_min_duration";
    public static final String VAL_VERSIONES_SKU = "versiones_sku";
    public static final String VAL_ADID = "adid";
    /**
     * The literal "firstinstall" shares no word with the field name, so anything compared against
     * it must use this exact text rather than something built from the name.
     */
    public static final String VAL_START_AS_DEBUG = "firstinstall";
    public static final String VAL_TIME_SHOWAD = "tiempo_anuncio_articulo";
    public static final String URL_ACCESO = "url_acceso";
    public static final String URL_SUSCRIPTOR = "url_suscriptor";
    public static final String URL_ACCESO_OPCIONES = "url_acceso_opciones";
    public static final String VAL_OPCIONESFOTOTIENDA = "fototienda_sub";
    public static final String VAL_SUBNOMBRE = "nombre";
    public static final String VAL_SUBIDGRUPO = "idgrupo";
    public static final String VAL_SUBIDFOTOTIENDA = "idfototienda";
    public static final String VAL_DEBUG_MODE = "debugmode";
    /**
     * This literal and the two after it are camel case, such as "selectedSuburbanaId", unlike the
     * snake_case entries around them.
     */
    public static final String VAL_SEL_SUB_NOMBRE = "selectedSuburbanaNombre";
    public static final String VAL_SEL_SUB_ID = "selectedSuburbanaId";
    public static final String VAL_SEL_EI_ID = "selectedEiId";
    public static final String VAL_IDPLAZA = "idplaza";
    /**
     * Holds the bare literal "version", which differs from APP_VERSION ("app_version"),
     * VAL_SHARE_VERSION ("share_version") and the other version entries; with exact matching none
     * of them is interchangeable with it.
     */
    public static final String VAL_ALERTAS = "version";
    public static final String VAL_ISNOMBRE = "is_nombre";
    /**
     * The literal "idfpIS" ends in upper-case letters, and matching is case-sensitive, so "idfpis"
     * would not equal it.
     */
    public static final String VAL_IDFPIS = "idfpIS";
    /**
     * Every IS3MOD_ literal further down begins with these same four characters, "is3_";
     * IS3MOD_NOTA, for example, is "is3_nota".
     */
    public static final String VAL_MODULOIS = "is3_";
    public static final String VAL_PCODE = "pcode_ooyala";
    public static final String VAL_PDOMAIN = "pdomain_ooyala";
    
    //URLs
    public static final String URL_GRID = "url_grid";
    public static final String URL_IMPRESA = "url_impresa";
    public static final String URL_ESPECIAL = "url_xmlespecial";
    /**
     * Holds the same literal as URL_ESPECIAL just above, so the two constants are equal and either
     * name yields "url_xmlespecial". Editing one declaration does not change the other.
     */
    public static final String URL_ESCAPE = "url_xmlespecial";
    public static final String URL_ESQUEMA = "url_esquema";
    public static final String URL_HOROSCOPOS = "url_horoscopos";
    public static final String URL_IGLESIAS = "url_iglesias";
    /**
     * Distinct from VAL_ADCONFIG, which holds "ad_config"; this name holds "url_anuncios".
     */
    public static final String URL_ADCONFIG = "url_anuncios";
    public static final String URL_AMAZONSTORE = "url_amazon_store";
    public static final String URL_ANDROIDSTORE = "url_android_store";
    public static final String URL_BB10STORE = "url_bb10_store";
    public static final String URL_FOTOTIENDA = "url_fototienda";
    public static final String URL_FOTOTIENDA_LMR = "url_tvfototienda_lmr";
    public static final String URL_PRIVACIDAD = "url_privacidad";
    public static final String URL_CTRL_IMPRESA = "url_ctrl_impresa";
    public static final String URL_CONCENTRADORA = "url_concentradora";
    public static final String URL_LOMASVISTO = "url_lomasvisto";
    public static final String URL_BUSQ_VIDBYID = "url_busq_vidbyid";
    public static final String URL_SHARE = "url_share";
    public static final String URL_WSSHARE = "url_wsshare";
    public static final String URL_WEBSITE = "url_website";
    public static final String URL_STYLES = "url_styles";
    public static final String URL_VACCESO_GRID = "url_vacceso_grid";
    /**
     * Sits in the URL group, but its literal starts with "path_" rather than "url_". URL_GRAFICOS,
     * URL_ACCESO_SWG and URL_ACCESO_INAPP likewise carry no "url_" prefix.
     */
    public static final String URL_REGISTRO_COMPRA = "path_registro";
    public static final String URL_VACCESO_GPS = "url_vacceso_gps";
    public static final String URL_INFOSTATS2 = "url_is2";
    public static final String URL_INFOSTATS3 = "url_is3";
    public static final String URL_APPICON = "url_appicon";
    public static final String URL_FTPREVFOTOG = "url_fgprevurl";
    public static final String URL_FTPREVFOTO = "url_fprevurl";
    public static final String URL_GRAFICOS = "graficos";
    public static final String URL_EMAIL_SHARE = "url_email_share";
    public static final String URL_ADS_CATALOG = "url_ads_catalog";
    public static final String URL_VIDEO_NEWSLETTER = "url_video_newsletter";
    /**
     * Equal to URL_SUSCRIPTOR above: both hold "url_suscriptor".
     */
    public static final String URL_ACCESO_SUSCRIPTOR = "url_suscriptor";
    public static final String URL_ENTITLEMENTS = "url_swg";
    public static final String URL_PN_WS = "url_pn_ws";
    public static final String URL_TRANSFORMER = "url_transformer";
	public static final String URL_WS_ARTICULOS = "url_ws_articulos";
	public static final String URL_WS_NOTICIAS = "url_ws_noticias";
	public static final String URL_WS_LIGA_UNIVERSAL = "url_ws_liga_universal";
	public static final String URL_WS_BUSQUEDAS = "url_ws_busquedas";
	public static final String URL_ACCESO_SWG = "validar_acceso_swg";
	public static final String URL_LINK_TOKEN_SWG = "url_vincula_token_swg";
	public static final String URL_SAVE_PURCHASE_SWG = "url_guarda_compra_swg";
	public static final String URL_SAVE_USER_DATA = "url_guarda_usuario_swg";
	/**
	 * Equal to URL_VACCESO_GPS: both hold "url_vacceso_gps", so the two names yield the same text.
	 */
	public static final String URL_ACCESO_GPS = "url_vacceso_gps";
	public static final String URL_ACCESO_INAPP = "validar_acceso_inapp";

    public static final String VAL_CONTENT_TYPE = "content_type";
    /**
     * Unlike most literals here, this one is mixed case, "TicketId", so a lowercase "ticketid"
     * would not be equal to it.
     */
    public static final String VAL_TICKET = "TicketId";
    public static final String VAL_PORTADA_TSTAMP = "portada_timestamp";
    public static final String VAL_TWID = "tw_id";

    public static final String VAL_RETRY_GRID = "retry_grid";
    public static final String VAL_RETRY_SESSION = "retry_session";
    public static final String VAL_RETRY_ATTEMPS = "retry_attempts";

    public static final String VAL_WS_SLEEPTIME = "ws_sleeptime";
    public static final String VAL_WS_TIMEOUT = "ws_timeout";

    public static final String VAL_GRCIDELEM = "grcidelem";
    public static final String VAL_GRCIDCOM = "grcidcom";

    public static final String VAL_RPV_ENABLED = "rpv_enabled";
    public static final String VAL_RPV_MAX_ITEMS = "rpv_max_items";

    /**
     * These are two separate literals, "styles_version" with an s and "style_last_version"
     * without, so they never compare equal.
     */
    public static final String VAL_STYLE_VERSION = "styles_version";
    public static final String VAL_STYLE_LAST_VERSION = "style_last_version";

    public static final String VAL_SHARE_VERSION = "share_version";

    public static final String VAL_VERSIONS_SWG = "versions_swg";

    public static final String FT_ANIO_MINIMO = "ft_anio_minimo";
    //Secciones del menu principal
    public static final String MENU_TWITTER = "twitterURL";
    public static final String MENU_INSTAGRAM = "instagramURL";
    public static final String MENU_FACEBOOK = "facebookURL";

    //Nuevos datos del admin
    public static final String VAL_CONFIG_TIMESTAMP = "config_timestamp";
    public static final String VAL_CONFIG_REFRESH = "config_refresh_time";
    public static final String VAL_ADCONFIG = "ad_config";
    public static final String VAL_AD_REFRESH = "tiempo_anuncio_refrescado";
    public static final String VAL_PUSH_MIN_VERSION = "pn_mincode";
    public static final String VAL_RESTART_TIME = "restart_time";
    public static final String VAL_TIME_SHOWTRIAL = "time_showtrial";
    public static final String VAL_PLAYER_TIMEOUT = "player_timeout";

    public static final String VAL_ASPECTO_CELDA = "aspecto_celda";

    /**
     * Some AD_ literals carry a 2 in the middle (AD_CARGADO_BTM is "cargado2_bottom") and others
     * do not (AD_PORTADAS is "portadas"); each has to be matched exactly as written.
     */
    public static final String AD_ARCO = "arco";
    public static final String AD_PORTADAS = "portadas";
    public static final String AD_ARTICULOS = "articulos";
    public static final String AD_CARGADO_BTM = "cargado2_bottom";
    public static final String AD_PORTADA_LST = "portada2_listado";
    public static final String AD_EI_BOTTOM = "ei2_bottom";
    public static final String AD_ART_BTM = "art2_bottom";
    public static final String AD_MICARPETA_LST = "micarpeta2_listado";
    public static final String AD_IMPRESA_PORTADA = "impresaportada";
    public static final String AD_FOTOTIENDA_LST = "fototienda2_listado";
    public static final String AD_IGLESIAS_LST = "iglesias2_listado";
    public static final String AD_FG_INTERAC = "fotogaleria2_interac";
    public static final String AD_FG_BTM = "fotogaleria2_bottom";
    public static final String AD_ARTICULO_INCLUDE = "adinclude";
    public static final String AD_SPLASH = "splash";
    public static final String AD_EMERGENTE = "emergente";
    public static final String AD_FLIP = "flip";
    public static final String FB_APP_ID = "fb_app_id";
    public static final String FB_REDIRECT = "fb_redirect";

    //yt errors IDs
    public static final String YT_ERRORS_WITHOUT_FALLBACK = "yt_err_wo_fallback";

    //Cloudex parameters
    public static final String CX_USERNAME = "CX_USER";
    public static final String CX_SITEGROUP_ID = "CX_SITEGROUP_ID";
    public static final String CX_SITES_ID = "sitesid";
    public static final String CX_SITEGROUP_ID_GLOBAL = "CX_SITEGROUP_ID_GLOBAL";
    public static final String CX_LOAD_SEGMENTS = "CX_LOAD_AD";

    //InfoStats modulos
    public static final String IS3MOD_PORTADA = "is3_portada_principal";
    public static final String IS3MOD_NOTA = "is3_nota";
    public static final String IS3MOD_SHARE_FB = "is3_compartir_fb";
    public static final String IS3MOD_SHARE_TW = "is3_compartir_tw";
    public static final String IS3MOD_SHARE_EMAIL = "is3_compartir_email";
    public static final String IS3MOD_SHARE_WA = "is3_compartir_wa";
    public static final String IS3MOD_TV = "is3_tv";
    public static final String IS3MOD_TV_SEARCH = "is3_busqueda_tv";
    public static final String IS3MOD_FOTOTIENDA = "is3_fototienda";
    public static final String IS3MOD_GOSSIP = "is3_gossip";
    public static final String IS3MOD_MISAS = "is3_misas";
    public static final String IS3MOD_FOTOGALERIA = "is3_fotogaleria";
    public static final String IS3MOD_EI_PAG = "is3_ei_pagina";
    public static final String IS3MOD_MICARPETA = "is3_micarpeta";
    public static final String IS3MOD_LOMASVISTO = "is3_lomasvisto";
    public static final String IS3MOD_INVITANOS = "is3_invitanos";
    public static final String IS3MOD_VIDEO  = "is3_video_player";
    public static final String IS3MOD_EI_MOSAICO = "is3_ei_mosaico";

    //InfoStats 3 submodulos
    public static final String IS3FP_INVITANOS = "Invitanos";
    public static final String IS3FP_FOTOTIENDA_PORTADA = "FototiendaPortada";
    public static final String IS3FP_FOTOTIENDA_BUSQUEDA = "FototiendaBusqueda";
    public static final String IS3FP_GOSSIP = "Gossip";
    public static final String IS3FP_MISAS = "Misas";
    public static final String IS3FP_LOMASVISTO = "LoMasVisto";
    public static final String IS3FP_EIMOSAICO = "EIMosaico";
    public static final String IS3FP_TVHOME = "TVHome";
    public static final String IS3FP_TVSEARCH = "TVBusqueda";
    public static final String IS3FP_TVVIDEO = "TVVideo";

    //PreferenceParams
    public static final String VAL_LIST_SHOW_MARGIN = "list_show_margin";
    public static final String VAL_LIST_MARGIN_COLOR = "list_margin_color";
    public static final String VAL_CARDVIEW_VISIBLE = "cardview_visible";
    public static final String VAL_PERMISSION_REQUESTED = "permission_requested";
    public static final String VAL_NON_LEGACY_AD = "ad_non_legacy";
    public static final String VAL_NEXUS_CATALOG_CHECKSUM = "nexusCatChecksum";
    public static final String VAL_RANDOM = "ad_random";
    public static final String VAL_DISCOVER_BEHAVIOR = "discover_behavior";
    public static final String VAL_DVC_MODEL = "dvc_model";

    public static final String VAL_PRODUCT_IDS_SWG = "product_ids_swg";
    public static final String VAL_PRODUCT_IDS_TRIAL_SWG = "product_ids_trial_swg";
    public static final String VAL_ENTITLEMENTS_PUBID = "entitlements_pubId";

    public static final String VAL_ID_PORTADA_PLAY = "id_portada_play";
    public static final String VAL_ID_ESQUEMA = "id_squeme";
    public static final String VAL_SUBPLAZA = "id_subplaza";

    public static final String VAL_SHARE_MSG = "share_msg";
    public static final String VAL_IGNORE_DOMAINS = "ignore_domains";

    public static final String VAL_REFRESH_PORTADA = "refresh_portada";

    //URL_adconfig
    public static final String AD_USE_LEGACY = "ad_use_legacy";
    public static final String AD_OPEN_EX_BROWSER = "ad_open_browser";
    public static final String AD_PADDING_TOP = "ad_padding_top";
    public static final String AD_PADDING_BOTTOM = "ad_padding_bottom";

    //GPS Preferences
    public static final String GPS_DAYSENABLED = "gps_daysenable";
    public static final String GPS_LATITUDE = "gps_latitude";
    public static final String VAL_GPS_LATITUDE = "gpslatitude";
    public static final String GPS_LONGITUDE = "gps_longitude";
    public static final String VAL_GPS_LONGITUDE = "gpslongitude";
    public static final String GPS_MESSAGE = "gps_mensaje";
    public static final String GPS_OK = "gps_ok";
    public static final String GPS_CANCEL = "gps_cancel";
    public static final String GPS_TIMEOUT = "gps_timeout";
    /**
     * Holds exactly the same literal as GPS_TIMEOUT just above, so either name yields
     * "gps_timeout" and the two are equal.
     */
    public static final String VAL_GPS_TIMEOUT =  "gps_timeout";
    public static final String GPS_STOPLISTENER = "gps_stop_listener";
    /**
     * Same literal as GPS_STOPLISTENER just above: both are "gps_stop_listener".
     */
    public static final String VAL_GPS_STOP =  "gps_stop_listener";
    /**
     * GPS_TIME ("gps_timestamp") and VAL_GPS_TIME ("gpstimestamp") differ only by the underscore,
     * so they are two distinct literals.
     */
    public static final String GPS_TIME = "gps_timestamp";
    public static final String VAL_GPS_TIME = "gpstimestamp";

    public static final String VAL_OPEN_BROWSER = "open_out_browser";

    //Parametros para Push NOtifications
    public static final String PN_GCM_REG_TOKEN = "pn_gcm_reg_token";
    public static final String PN_MSG_REGISTRY = "pn_registry";
    public static final String PN_ID_APP = "pn_idapp";
    public static final String PN_ID_DISP = "pn_id_disp";
    public static final String PN_ICON = "pn_icon";
    public static final String PN_RESUMEN = "pn_resumen";
    public static final String PN_SOUND = "pn_sound";
    public static final String PN_VIBRATION = "pn_vibration";
    public static final String PN_SID = "pn_sid";
    public static final String PN_CPA = "pn_cpa";
    public static final String PN_OAC = "pn_oac";
    public static final String PN_RD = "pn_rd";
    public static final String PN_CAN = "pn_can";

    public static final String SHARE_TIMEOUT = "share_timeout";
}
