/*
 * Holds the app's shared constants and cannot be instantiated. They cover share-target ids, module
 * and FP code strings, article, OS and video type numbers, and settings labels. They also cover
 * grid column counts, scale and aspect factors, preference file names, venue ids and activity
 * request codes. Every member is static and final, so the values are fixed when the class loads.
 */
package com.tallevel.sociales.utils;

public final class GI {
	/**
	 * Private and empty, so nobody can create an instance; callers use only the static members.
	 */
	private GI() {
	}

	/**
	 * Share-target ids 1 to 6 are all distinct ints, so they can serve as switch cases without
	 * clashing.
	 */
	public static final int ID_MAIL = 3;

	public static final int ID_TWITTER = 2;

	public static final int ID_FACEBOOK = 1;

	public static final int ID_WHATSAPP = 4;

	public static final int ID_GALERIA = 5;

	public static final int ID_FOTO = 6;

	/**
	 * Module codes are strings, not numbers, so they are compared as text: "02" and "2" do not
	 * match.
	 */
	public static final String MODULO_TV = "02";

	public static final String MODULO_TOP5 = "03";

	public static final String MODULO_ARTICULOS_BOTTOM = "04";

	public static final String MODULO_MICARPETA = "05";

	public static final String MODULO_FOTOTIENDA = "06";

	public static final String MODULO_MASVISTO = "07";

	public static final String MODULO_HOROSCOPOS = "08";

	public static final String MODULO_MISAS = "09";

	public static final String MODULO_INVITANOS = "10";

	public static final String MODULO_GOSSIP = "11";

	public static final String MODULO_APPTOUR = "12";

	public static final String MODULO_VIDEO = "70";

	public static final String MODULO_FOTOGALERIA = "71";

	public static final String MODULO_COMPARTIR_EMAIL = "76";

	public static final String MODULO_COMPARTIR_MICARPETA = "23";

	public static final String MODULO_COMPARTIR_FACEBOOK = "82";

	public static final String MODULO_COMPARTIR_TWITTER = "83";

	public static final String MODULO_COMPARTIR_WHATSAPP = "188";

	public static final String MODULO_AUDIO_LIST = "84";

	public static final String MODULO_LMV = "80";

	public static final String MODULO_EI_PAGINAS_MOSAICO = "81";

	public static final String MODULO_PORTADA = "01";

	/**
	 * Holds the same text, "3", as MODULO_NOTA, so an equals check cannot tell these two modules
	 * apart.
	 */
	public static final String MODULO_ARTICULO_BUSQUEDA = "3";

	public static final String MODULO_NOTA = "3";

	public static final String MODULO_NOTA_FOTOGALERIA = "123";

	public static final String MODULO_GOSSIP_INFO = "125";

	public static final String MODULO_FOTOTIENDA_INFO = "121";

	public static final String MODULO_HORARIOSMISAS = "124";

	public static final String MODULO_EI_PAGINA = "68";

	public static final String MODULO_EI_PORTADA_PRINCIPAL = "42";

	public static final String MODULO_FOTOGALERIA_PREVISTAS = "323";

	public static final String MODULO_INVITANOSATUEVENTO = "126";

	/**
	 * FP codes are plain strings, and equals on them is case-sensitive.
	 */
	public static final String FP_HORARIOSMISAS = "DesarrolloMovil_34";

	public static final String FP_LMV = "DesarrolloMovil_3";

	public static final String FP_FOTOTIENDA = "DesarrolloMovil_37";

	public static final String FP_GOSSIP = "DesarrolloMovil_33";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS = "DesarrolloMovil_10";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_RC = "DesarrolloMovil_46";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_SM = "DesarrolloMovil_43";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_GP = "DesarrolloMovil_44";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_RC_M = "DesarrolloMovil_42";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_RC_R = "DesarrolloMovil_52";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_CUM_R = "DesarrolloMovil_53";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_SILLA = "DesarrolloMovil_48";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_CUM = "DesarrolloMovil_47";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_LV = "DesarrolloMovil_49";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_ANA = "DesarrolloMovil_50";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_CLUB_M = "DesarrolloMovil_38";

	public static final String FP_BUSCADOR_FOTOTIENDA_RESULTADOS_CLUB_R = "DesarrolloMovil_51";

	public static final String FP_FOTOTIENDA_GALERIA = "Desarrollomovil_41";

	public static final String FP_FOTOTIENDA_PREVISTAS = "DesarrolloMovil_381";

	public static final String FP_EI_PAGINA = "CMSEI_159_1";

	public static final String FP_EI_PAGINAS_MOSAICO = "Desarrollomovil_4";

	public static final String FP_INVITANOSATUEVENTO = "DesarrolloMovil_36";

	public static final String FP_EI_PORTADA_PRINCIPAL = "DesarrolloMovil_56";

	/**
	 * Article type numbers run 1 to 5 and then 7; no constant here takes 6.
	 */
	public static final int ART_DETALLADO = 1;

	public static final int ART_VIDEO = 2;

	public static final int ART_FOTOGALERIA = 3;

	public static final int ART_AUDIO = 4;

	public static final int ART_ANUNCIO = 5;

	public static final int ART_WEB = 7;

	/**
	 * Operating-system ids 1 to 3, one per platform name.
	 */
	public static final int OS_ANDROID = 1;

	public static final int OS_AMAZON = 2;

	public static final int OS_BLACKBERRY = 3;

	public static final int DEF_GPS_TIMEOUT = 10;

	/**
	 * A negative sentinel, kept outside the non-negative range.
	 */
	public static final int UNDEFINED_MEDIA = -1;

	public static final String SETTINGS_UPDATE_WIFI_ONLY = "Solo Wi-Fi";

	public static final String SETTINGS_UPDATE_WIFI_DATA = "Datos y Wi-Fi";

	/**
	 * The order is fixed: index 0 is the Wi-Fi-only label and index 1 is the data-and-Wi-Fi label.
	 */
	public static final String[] SETTINGS_UPDATE = new String[] { SETTINGS_UPDATE_WIFI_ONLY, SETTINGS_UPDATE_WIFI_DATA };

	public static final int DETAIL_MAX_DEPTH_LEVEL = 1;

	/**
	 * These column counts have no access modifier, so only classes in this package can read them,
	 * unlike the public counts beside them.
	 */
	static final int COLS_CEL_LAND = 2;

	public static final int COLS_CEL_PORT = 1;

	static final int COLS_TAB_LAND = 3;

	static final int COLS_TAB_PORT = 2;

	public static final int COLS_PORT_CARPETA = 2;

	public static final int COLS_LAND_CARPETA = 3;

	/**
	 * Factors are doubles, so multiplying an int size by one gives a double, which has to be cast
	 * back for pixel values.
	 */
	public static final double ICON_FACTOR = 0.2;

	public static final double ICON_LARGE_FACTOR = 0.24;

	public static final double FACTOR_FREE_ICON = 0.3;

	/**
	 * Default image aspect values as floats; for example, 0.66f times a 300-pixel width gives 198.
	 */
	public static final float IMG_ASPECT_DEFAULT = 0.66f;

	public static final float IMG_ASPECT_CARPETA_DEFAULT = 0.8f;

	public static final String ENCODING_UTF8 = "UTF-8";

	/**
	 * 1000 * 60 = 60000 milliseconds in one minute; the result fits easily in an int.
	 */
	public static final int MINUTE_MILISECONDS = 1000 * 60;

	/**
	 * Video kinds: -1 marks an unsupported video, and 0 to 2 are the supported kinds.
	 */
	public static final int VIDEO_NOSOPORTADO = -1;

	public static final int VIDEO_GR = 0;

	public static final int VIDEO_YOUTUBE = 1;

	public static final int VIDEO_EXTERNAL_PROVIDER = 2;

	/**
	 * Names of separate preference files, so each group of settings is stored on its own.
	 */
	public static final String PREFS_CONFIG = "GR_Noticias_Config";

	public static final String PREFS_CUENTA = "GR_Noticias_Cuenta";

	public static final String PREFS_ADS = "GR_Noticias_Ads";

	public static final String PREFS_BUSQUEDA = "GR_Noticias_Busqueda";

	public static final String PREFS_ARTICULO = "GR_Noticias_Articulo";

	/**
	 * ID_FOTOTIENDA_GP and ID_FOTOTIENDA_CLUB_R both hold "62", so a lookup by this value alone
	 * matches either one.
	 */
	public static final String ID_FOTOTIENDA_SM = "84";

	public static final String ID_FOTOTIENDA_SILLA = "86";

	public static final String ID_FOTOTIENDA_CUM = "88";

	public static final String ID_FOTOTIENDA_ANA = "90";

	public static final String ID_FOTOTIENDA_LV = "91";

	public static final String ID_FOTOTIENDA_GP = "62";

	public static final String ID_FOTOTIENDA_RC = "251";

	public static final String ID_FOTOTIENDA_RC_M = "125";

	public static final String ID_FOTOTIENDA_CLUB_M = "17";

	public static final String ID_FOTOTIENDA_CLUB_R = "62";

	public static final String ID_FOTOTIENDA_RC_R = "760";

	// ID de las casas de la app

	public static final int CUMBRES = 636;

	public static final int SIERRA_MADRE = 618;

	public static final int LINDA_VISTA = 653;

	public static final int ANAHUAC = 644;

	public static final int RED_CARPET = 662;

	public static final int CLUB_REFORMA = 943;

	public static final int CLUB_MURAL = 1217;

	public static final int RED_CARPET_REFORMA = 951;

	public static final int RED_CARPET_MURAL = 1227;

	public static final int LA_SILLA = 627;

	public static final int GP = 597;

	/**
	 * Status values 0 and 2; no constant here takes 1.
	 */
	public static final int APPSTATUS_ABIERTA = 0;

	public static final int APPSTATUS_CERRADA = 2;

	/**
	 * A compile-time constant false, so any branch that tests it never runs.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Request codes 0x0a, 0x0b and 0x0c, which are 10, 11 and 12, are distinct, so a returned
	 * result can be matched to the request that started it.
	 */
	public static final int ACTIVITY_PICK_IMAGE = 0x0a;

	public static final int ACTIVITY_TAKE_PHOTO = 0x0b;

	public static final int ACTIVITY_PICK_MEDIA = 0x0c;

}
