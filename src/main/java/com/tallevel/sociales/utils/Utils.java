package com.tallevel.sociales.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.objects.MediaConfigs;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.App;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Keys;
import com.tallevel.grshare.ShareConfigs;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.MyFolderActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.Fototienda;
import com.tallevel.sociales.objects.GrupoImpresa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utilerias de la app: acceso a la base de datos, estado de la edicion impresa, anuncios,
 * compartidos, estadisticas y formato. Lo que ya existe en grdroid se delega a Utilities, InfoGR
 * y Screen.
 */
public final class Utils {

	private static final String TAG = "Utils";

	public static final Locale LOCALE_MX = Utilities.LOCALE_MX;

	/** Formato de fecha de las busquedas (fototienda). */
	private static final String FORMATO_FECHA = "yyyyMMdd";
	/** Canal de notificaciones creado en SplashActivity. */
	private static final String CHANNEL_BN = "SocialesBreakingNews";
	/** Tipo de elemento de fototienda que es video (FototiendaAdapter.TIPO_VIDEO). */
	private static final String FT_TIPO_VIDEO = "20";
	/** Red "Mi carpeta" de grshare (Share.shareBy). */
	private static final int SHARE_MYFOLDER = 6;

	/**
	 * Shared by the whole process. Callers of getDataManager() without a context, such as
	 * getTransformedURL(String, int, int), getIdfp and getUrlAppStore, need
	 * getDataManager(Context) to have run first.
	 */
	private static DataBaseManager dataManager;
	/**
	 * Both stay null until set; getGrupoImpresa hides a null selection behind a fresh empty group.
	 */
	private static GrupoImpresa grupoImpresa;
	private static List<GrupoImpresa> gruposImpresa;

	private Utils() {}

	/* ------------------------------ Base de datos ------------------------------ */

	/**
	 * Una sola instancia por proceso, creada con el contexto de la aplicacion.
	 */
	public static synchronized DataBaseManager getDataManager(Context context) {
		// Synchronized so two threads cannot each build a manager; the application context keeps
		// the instance from holding an Activity alive.
		if (dataManager == null) {
			dataManager = new DataBaseManager(context.getApplicationContext());
		}
		return dataManager;
	}

	/**
	 * Instancia ya creada por getDataManager(Context); null si aun no se crea.
	 */
	public static DataBaseManager getDataManager() {
		return dataManager;
	}

	/* ------------------------------ Cadenas y numeros ------------------------------ */

	public static boolean isNullorEmpty(String str) {
		return Utilities.isNullorEmpty(str);
	}

	public static boolean isNullOrEmpty(String str) {
		return Utilities.isNullorEmpty(str);
	}

	public static boolean isNullorEmptyList(List<?> lst) {
		return Utilities.isNullorEmptyList(lst);
	}

	public static int coarseInt(String str, int defaultValue) {
		return Utilities.coarseInt(str, defaultValue);
	}

	public static float parseFloat(String str, float defaultValue) {
		// Parsed as double and then narrowed, so values beyond float range become infinity and
		// precision drops to float.
		return (float) Utilities.coarseDouble(str, defaultValue);
	}

	/**
	 * Indice de str en tags sin distinguir mayusculas; -1 si no esta (o str es null).
	 */
	public static int findTag(String[] tags, String str) {
		// The first match wins. Entries of tags must not be null; a null str never matches, since
		// equalsIgnoreCase(null) is false.
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].equalsIgnoreCase(str)) {
				return i;
			}
		}
		return -1;
	}

	public static Spanned fromHtml(String html) {
		return Utilities.fromHtml(html);
	}

	public static Spanned fromHtml(String html, Html.ImageGetter imgGetter, Html.TagHandler tagHandler) {
		return Utilities.fromHtml(html, imgGetter, tagHandler);
	}

	/**
	 * Agrega un argumento de texto al fragmento y lo regresa.
	 */
	public static <T extends Fragment> T bundleString(T fragment, String key, String value) {
		// Existing arguments are kept, so several calls stack their keys; repeating a key replaces
		// its value.
		Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
		args.putString(key, value);
		fragment.setArguments(args);
		return fragment;
	}

	/* ------------------------------ Fechas ------------------------------ */

	public static Date getDate(int year, int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the result falls at midnight with no milliseconds.
		// month is zero-based, as in Calendar.
		cal.clear();
		cal.set(year, month, dayOfMonth);
		return cal.getTime();
	}

	/**
	 * Fecha actual con el formato indicado; vacio usa yyyyMMdd.
	 */
	public static String getCurrentDate(String formato) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(isNullorEmpty(formato) ? FORMATO_FECHA : formato, LOCALE_MX).format(new Date());
	}

	/**
	 * La fecha (yyyyMMdd) un año antes; si no se puede leer se regresa igual.
	 */
	public static String getYearAgo(String fecha) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATO_FECHA, LOCALE_MX);
		try {
			Calendar cal = Calendar.getInstance();
			// A null fecha throws NullPointerException inside parse, which is caught below, so
			// null comes back as null.
			cal.setTime(sdf.parse(fecha));
			cal.add(Calendar.YEAR, -1);
			return sdf.format(cal.getTime());
		} catch (ParseException | NullPointerException e) {
			Log.e(TAG, "getYearAgo() " + e.getMessage());
			return fecha;
		}
	}

	/* ------------------------------ Pantalla ------------------------------ */

	public static int dpToPx(Context context, double dp) {
		// Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) Math.round(dp * Screen.getDensidad(context));
	}

	public static float getDensity(Context context) {
		return Screen.getDensidad(context);
	}

	/**
	 * Tamaño de fuente en sp convertido a pixeles.
	 */
	public static int getScaledFnt(Context context, int sizeSp) {
		// Truncated, not rounded: 15 sp at a scaled density of 1.75 is 26.25, giving 26 px.
		// scaledDensity includes the user's font scale.
		return (int) (sizeSp * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Columnas de portada segun dispositivo y orientacion (GI.COLS_*).
	 */
	public static int getNumCols(Context context) {
		boolean landscape = Screen.isLandscape(context);
		if (Screen.isTablet(context)) {
			return landscape ? GI.COLS_TAB_LAND : GI.COLS_TAB_PORT;
		}
		return landscape ? GI.COLS_CEL_LAND : GI.COLS_CEL_PORT;
	}

	/**
	 * Ancho a descargar para una imagen que ocupa cols columnas de la portada.
	 */
	public static int getDownloadImageWidth(int cols, Context context) {
		// Multiplying before dividing matters: for 2 of 3 columns, 2 / 3 is 0 in integer math.
		// Example: a 1080 px screen with 2 of 3 columns gives 720.
		return Screen.getWidth(context) * cols / getNumCols(context);
	}

	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			// With no focused view, the decor view supplies the window token.
			View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void startAnimation(Context context, View view, int animRes) {
		if (view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
		}
	}

	/**
	 * Fondo de relleno (dummy_ft repetido) para las imagenes que aun no cargan.
	 */
	public static BitmapDrawable getPattern(Context context) {
		// Decodes the resource on every call and returns a new drawable, so callers never share
		// tile state.
		BitmapDrawable pattern = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.dummy_ft));
		pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return pattern;
	}

	/**
	 * Acomoda el texto a un lado de la imagen: las lineas que caben a su altura llevan un margen
	 * igual a su ancho.
	 */
	public static void flowText(Context context, String text, View image, TextView textView) {
		// Before layout the view reports width 0, so it is measured unconstrained to get its
		// natural size.
		if (image.getWidth() == 0) {
			image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}
		int width = image.getWidth() > 0 ? image.getWidth() : image.getMeasuredWidth();
		int height = image.getHeight() > 0 ? image.getHeight() : image.getMeasuredHeight();
		// Lines beside the image, rounded up so a partly covered line is indented too; max(1, ...)
		// avoids dividing by zero. A 100 px image with 30 px lines gives 4. The margin adds an 8
		// dp gap.
		int lines = (int) Math.ceil(height / (double) Math.max(1, textView.getLineHeight()));
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new FlowSpan(lines, width + dpToPx(context, 8)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	/**
	 * Indents the first lines lines of the paragraph by margin and the rest by 0; nothing is drawn
	 * in the margin.
	 */
	private static class FlowSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
		private final int lines;
		private final int margin;

		FlowSpan(int lines, int margin) {
			this.lines = lines;
			this.margin = margin;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			return first ? margin : 0;
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
									  CharSequence text, int start, int end, boolean first, Layout layout) {
		}

		@Override
		public int getLeadingMarginLineCount() {
			return lines;
		}
	}

	/* ------------------------------ Imagenes ------------------------------ */

	public static void loadImage(ImageView imageView, String imgUrl, String tipo, int width, int height, boolean isFitCenterCrop) {
		Utilities.loadImage(imageView, imgUrl, tipo, width, height, isFitCenterCrop);
	}

	public static void loadImage(ImageView imageView, String imgUrl, String tipo, int width, int height, boolean isFitCenterCrop, boolean isCropCircle) {
		Utilities.loadImage(imageView, imgUrl, tipo, width, height, isFitCenterCrop, isCropCircle);
	}

	public static String getTransformedURL(Context context, String url, String tipo, int width, int height) {
		return Utilities.getTransformedURL(context, url, tipo, width, height);
	}

	/**
	 * Como la de 5 parametros; propiedad (que empieza con "&") se agrega solo si la URL se
	 * transformo.
	 */
	public static String getTransformedURL(Context context, String url, String tipo, int width, int height, String propiedad) {
		String result = getTransformedURL(context, url, tipo, width, height);
		// Example: a propiedad of "&q=1" is appended to a transformed URL, but not when the URL
		// came back unchanged.
		return isNullorEmpty(propiedad) || result.equals(url) ? result : result + propiedad;
	}

	/**
	 * Sin contexto: el transformer se lee de la configuracion (url_transformer).
	 */
	public static String getTransformedURL(String url, int width, int height) {
		// Needs the manager created earlier. Zero or negative sizes drop their parameter:
		// transformer T, url u, width 300, height 0 gives T?img=u&maxwidth=300. An empty
		// transformer or url returns url as is.
		String transformer = getDataManager().getConfig("url_transformer");
		if (isNullorEmpty(transformer) || isNullorEmpty(url)) {
			return url;
		}
		return transformer + "?img=" + url + (height > 0 ? "&maxheight=" + height : "")
				+ (width > 0 ? "&maxwidth=" + width : "");
	}

	/**
	 * Convierte los elementos de fototienda a fotos de galeria, en el mismo orden; el anuncio y
	 * los renglones de carga (nulos) no son fotos y se omiten. Los videos llevan su folio para
	 * reproducirse desde la galeria.
	 */
	public static Foto[] fototiendaToFoto(List<Fototienda> elementos) {
		// elementos itself must not be null.
		List<Foto> fotos = new ArrayList<>();
		for (Fototienda ft : elementos) {
			if (ft != null && !ft.isAdvertisement()) {
				Foto foto = new Foto();
				foto.setThumbnailUrl(ft.getThumbnailUrl());
				// An empty image URL falls back to the preview path, and an empty caption to the
				// event name.
				foto.setImageUrl(isNullorEmpty(ft.getImageUrl()) ? ft.getPathPreview() : ft.getImageUrl());
				foto.setPie(isNullorEmpty(ft.getCaptions()) ? ft.getEvento() : ft.getCaptions());
				foto.setTipowss(ft.getTipowss());
				foto.setIt(ft.getIt());
				if (FT_TIPO_VIDEO.equals(ft.getTipoElemento())) {
					foto.setFtVidFolio(ft.getFolio());
				}
				fotos.add(foto);
			}
		}
		return fotos.toArray(new Foto[0]);
	}

	/* ------------------------------ Edicion impresa ------------------------------ */

	/**
	 * Grupo de impresa seleccionado; un grupo vacio (sin id ni secciones) si no hay.
	 */
	public static GrupoImpresa getGrupoImpresa() {
		// The empty group is new on each call and never stored, so changes made to it are lost.
		return grupoImpresa != null ? grupoImpresa : new GrupoImpresa();
	}

	public static void setGrupoImpresa(GrupoImpresa grupo) {
		grupoImpresa = grupo;
	}

	public static void setGruposImpresa(List<GrupoImpresa> grupos) {
		gruposImpresa = grupos;
	}

	/**
	 * Grupo con la descripcion dada (sin espacios ni mayusculas, como SplashActivity.setGroup)
	 * dentro del id de grupo. Si no esta en memoria se lee de la base de datos; sin resultado
	 * regresa el grupo seleccionado.
	 */
	public static GrupoImpresa getGruposImpresa(String descripcion, String idGrupo) {
		if (isNullorEmpty(descripcion)) {
			return getGrupoImpresa();
		}
		// Only spaces are removed for the comparison; a null idGrupo matches groups of any id.
		String buscado = descripcion.replace(" ", "");
		if (gruposImpresa != null) {
			for (GrupoImpresa g : gruposImpresa) {
				if ((idGrupo == null || idGrupo.equals(g.getIdGrupo())) && g.getDescripcion() != null
						&& buscado.equalsIgnoreCase(g.getDescripcion().replace(" ", ""))) {
					return g;
				}
			}
		}
		// The database lookup receives descripcion as passed, spaces included. Needs the manager
		// created earlier.
		GrupoImpresa grupo = getDataManager().getGrupoImpresa(descripcion);
		return isNullorEmptyList(grupo.getSecciones()) ? getGrupoImpresa() : grupo;
	}

	/* ------------------------------ Articulos ------------------------------ */

	/**
	 * Abre el detalle en la seccion seleccionada. Sin lista se pasa solo el articulo; desde Mi
	 * carpeta se abre como favorito.
	 */
	public static void openArticle(Context context, ArticuloBase articulo, List<ArticuloBase> articulos) {
		// The single-article path needs an int, so the id is read with coarseInt and default 0;
		// the list path passes the text as is.
		String idSeccion = getDataManager(context).getConfig("selectedSuburbanaId");
		if (isNullorEmptyList(articulos)) {
			DetailActivity.open(articulo, coarseInt(idSeccion, 0), context);
		} else {
			// Opening from MyFolderActivity sets the last flag, the favorite mode.
			DetailActivity.open(context, articulos, articulo, idSeccion, 0, context instanceof MyFolderActivity);
		}
	}

	/**
	 * URL del servicio de la nota. tipo negativo: valor es el id de la nota; si no, valor es la
	 * ruta de la nota en el sitio. Se regresa relativa a url_ws_articulos, que DetailFragment
	 * antepone.
	 */
	public static String buildArticleUrl(Context context, int tipo, String valor) {
		// Example: tipo -1, valor 123 and idgrupo g give articulo/123/g.
		if (tipo < 0) {
			return "articulo/" + valor + "/" + getDataManager(context).getConfig("idgrupo");
		}
		// A leading slash is stripped, so /a/b becomes a/b. A null valor returns null.
		return valor != null && valor.startsWith("/") ? valor.substring(1) : valor;
	}

	/* ------------------------------ Anuncios ------------------------------ */

	/**
	 * Regla del perfil del suscriptor (Cierre): 1 no muestra anuncios, 2 solo los de arranque,
	 * cualquier otro (3 o sin perfil) todos. tipo 1 = anuncio de arranque, 2 = los demas.
	 */
	public static boolean showAdsByUserProfile(Context context, int tipo) {
		// perfil is compared as text, so a null or unknown profile falls through to showing all
		// ads.
		String perfil = Cierre.getPerfilSuscriptorStored(context);
		if ("1".equals(perfil)) {
			return false;
		}
		if ("2".equals(perfil)) {
			return tipo == 1;
		}
		return true;
	}

	/**
	 * Llena en la URL del anuncio la seccion y la suburbana (minusculas, sin acentos ni
	 * espacios); una URL vacia se regresa igual.
	 */
	public static String getAdvertisementUrl(String url, String seccion, String suburbana) {
		if (isNullorEmpty(url)) {
			return url;
		}
		// String.replace changes every occurrence. A null or empty section or suburbana fills its
		// placeholder with an empty string. Example: [seccion] with Deportes becomes deportes.
		return url.replace("[seccion]", normalizaTag(seccion)).replace("[suburbana]", normalizaTag(suburbana));
	}

	/**
	 * Como getAdvertisementUrl con la suburbana seleccionada, y ademas el tamaño en dp, la
	 * categoria y la plataforma.
	 */
	public static String processAdUrl(Context context, String url, int ancho, int alto, String seccion, String categoria) {
		String result = getAdvertisementUrl(url, seccion, getDataManager(context).getConfig("selectedSuburbanaNombre"));
		// The other placeholders are filled only when a URL remains; sizes go in as given, with no
		// conversion.
		if (!isNullorEmpty(result)) {
			result = result.replace("[ancho]", String.valueOf(ancho))
					.replace("[alto]", String.valueOf(alto))
					.replace("[categoria]", normalizaTag(categoria))
					.replace("[plataforma]", Screen.isTablet(context) ? "androidtab" : "android");
		}
		return result;
	}

	private static String normalizaTag(String valor) {
		// Lowercased with the fixed Mexican locale so the result does not change with the device
		// language.
		return isNullorEmpty(valor) ? "" : Utilities.removeAccents(valor.toLowerCase(LOCALE_MX));
	}

	/* ------------------------------ Estadisticas ------------------------------ */

	public static void sendInfostats(Context context, String modulo, String idfp, String fecha) {
		sendInfostats(context, modulo, idfp, fecha, false, null);
	}

	/**
	 * Hit de InfoStats3.
	 */
	public static void sendInfostats(Context context, String modulo, String idfp, String fecha, boolean isPrincipal, String extra) {
		InfoStats3.sendInfoStat(context, modulo, idfp, fecha, isPrincipal, extra);
	}

	/**
	 * idfp configurado (idfpIS) para el nombre de submodulo.
	 */
	public static String getIdfp(String nombre) {
		// Needs the manager created earlier.
		return getDataManager().getIdfps().get(nombre);
	}

	/**
	 * Sitegroup de Cxense de la plaza; si no hay, el configurado por defecto.
	 */
	public static String getSiteGroupId(Context context) {
		DataBaseManager dbm = getDataManager(context);
		String id = dbm.getCXSitesId(dbm.getConfig("idplaza"));
		// An empty sitegroup for the plaza falls back to CX_SITEGROUP_ID.
		return isNullorEmpty(id) ? dbm.getConfig("CX_SITEGROUP_ID") : id;
	}

	public static String getReffpUser(Context context) {
		return Utilities.getReffpUser(context);
	}

	public static String addUrlParams(Context context, String url) {
		return Utilities.addUrlParams(context, url);
	}

	public static String getUserAgent(Context context) {
		return InfoGR.getUserAgent(context);
	}

	public static String getVersionName(Context context) {
		return InfoGR.getVersionName(context);
	}

	public static String getDeviceID(Context context) {
		return InfoGR.createDeviceID(context);
	}

	/**
	 * Manda por correo (email_contacto) los datos del usuario y del dispositivo.
	 */
	public static void sendUserData(Context context) {
		String datos = "GRID: " + GRID.getStoredGRID(context)
				+ "\nDispositivo: " + getDeviceID(context)
				+ "\nCuenta: " + Cierre.getNombreCuenta()
				+ "\nUsuario: " + Cierre.getUsuarioInfostats()
				+ InfoGR.deviceInformation(context.getString(R.string.app_name), getVersionName(context));
		// message/rfc822 narrows the chooser to mail apps.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getDataManager(context).getConfig("email_contacto")});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Datos de usuario: " + context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, datos);
		Intent chooser = Intent.createChooser(intent, "Email:");
		// NEW_TASK lets this start from a non-Activity context, such as the application context.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/* ------------------------------ Compartir ------------------------------ */

	public static ShareConfigs getShareConfigs(Context context) {
		DataBaseManager dbm = getDataManager(context);
		ShareConfigs configs = new ShareConfigs();
		configs.setUrlConfig(dbm.getConfig("url_share"));
		configs.setTempPath(AppStorage.getExternalStoragePath(context));
		configs.setShowComposer(dbm.getConfig("share_composer"));
		configs.setConfigVersion(dbm.getConfig("share_version"));
		configs.setShareVersion(dbm.getConfig("share_version"));
		configs.setUrlWs(dbm.getConfig("url_wsshare"));
		configs.setProduct(dbm.getConfig("share_product"));
		configs.setAppVersion(getVersionName(context));
		configs.setIdApp(dbm.getConfig("idgrupo"));
		configs.setUrlEmail(dbm.getConfig("url_email_share"));
		// share_timeout is read with coarseInt and default 0.
		configs.setShare_timeout(coarseInt(dbm.getConfig("share_timeout"), 0));
		return configs;
	}

	/**
	 * Sin cuenta indicada se usa la de configuracion (tw_id).
	 */
	public static Keys getShareKeys(Context context, String idTwitter) {
		return new Keys(isNullorEmpty(idTwitter) ? getDataManager(context).getConfig("tw_id") : idTwitter);
	}

	public static Bundle getShareContent(Context context, ArticuloBase articulo) {
		Bundle content = getShareContent(context);
		// The summary fills both resume and content, and the canonical URL fills both the full and
		// the short link.
		content.putInt(Keys.SHARE_ID, articulo.getId());
		content.putInt(Keys.SHARE_TYPE, getShareType(articulo.getTipo()));
		content.putString(Keys.SHARE_TITLE, articulo.getTitulo());
		content.putString(Keys.SHARE_RESUME, articulo.getResumen());
		content.putString(Keys.SHARE_CONTENT, articulo.getResumen());
		content.putString(Keys.SHARE_URL, articulo.getUrlCanonica());
		content.putString(Keys.SHARE_SHORT, articulo.getUrlCanonica());
		content.putString(Keys.SHARE_IS3IDFP, articulo.getIs3idfp());
		content.putString(Keys.SHARE_IS3FECHA, articulo.getIs3fechapub());
		content.putString(Keys.SHARE_TIPOWSS, articulo.getTipowss());
		return content;
	}

	public static Bundle getShareContent(Context context, Foto foto) {
		Bundle content = getShareContent(context);
		// The caption is HTML turned into plain text; null gives an empty string. Only a
		// Fototienda with a non-empty canonical URL shares that URL; anything else shares the
		// image URL.
		String pie = foto.getPie() != null ? fromHtml(foto.getPie()).toString() : "";
		String url = foto instanceof Fototienda && !isNullorEmpty(((Fototienda) foto).getUrlCanonica())
				? ((Fototienda) foto).getUrlCanonica() : foto.getImageUrl();
		// 2 is the gallery type, the same value getShareType gives for TIPO_GALERIA.
		content.putInt(Keys.SHARE_TYPE, 2);
		content.putString(Keys.SHARE_TITLE, pie);
		content.putString(Keys.SHARE_RESUME, pie);
		content.putString(Keys.SHARE_CONTENT, pie);
		content.putString(Keys.SHARE_URL, url);
		content.putString(Keys.SHARE_SHORT, url);
		content.putString(Keys.SHARE_TIPOWSS, foto.getTipowss());
		return content;
	}

	/**
	 * Datos de la app y del usuario comunes a todo compartido (como ContactoFragment).
	 */
	private static Bundle getShareContent(Context context) {
		// Each call builds a new bundle; the public overloads add their own keys on top.
		DataBaseManager dbm = getDataManager(context);
		Bundle content = new Bundle();
		content.putString(Keys.SHARE_APP, context.getString(R.string.app_name));
		content.putString(Keys.SHARE_APPURL, dbm.getConfig("url_website"));
		content.putString(Keys.SHARE_APPDOWN, dbm.getConfig("url_concentradora"));
		content.putString(Keys.SHARE_URLMARCA, dbm.getConfig("url_concentradora"));
		content.putString(Keys.SHARE_EXTRA3, dbm.getConfig("selectedSuburbanaNombre"));
		content.putString(Keys.SHARE_GRID, GRID.getStoredGRID(context));
		content.putString(Keys.SHARE_USER, Cierre.getNombreCuenta());
		return content;
	}

	/**
	 * Tipo de contenido de grshare (indice de ConfigParser.TAGS_CONTENT) segun el tipo de articulo.
	 */
	private static int getShareType(int tipo) {
		// Returned values must match grshare's content types; unknown article types share as 0.
		switch (tipo) {
			case ArticuloBase.TIPO_OPINION:
				return 1;
			case ArticuloBase.TIPO_GALERIA:
				return 2;
			case ArticuloBase.TIPO_VIDEO:
				return 3;
			case ArticuloBase.TIPO_AUDIO:
				return 5;
			case ArticuloBase.TIPO_WEB:
				return 8;
			default:
				return 0;
		}
	}

	/**
	 * Modulo de InfoStats de la red por la que se compartio; null para las redes sin modulo.
	 */
	public static String getSharedModule(int network) {
		// Networks 4 and 5 and any unknown value return null, so callers must handle null.
		switch (network) {
			case 0:
				return GI.MODULO_COMPARTIR_FACEBOOK;
			case 1:
				return GI.MODULO_COMPARTIR_TWITTER;
			case 2:
				return GI.MODULO_COMPARTIR_EMAIL;
			case 3:
				return GI.MODULO_COMPARTIR_WHATSAPP;
			case SHARE_MYFOLDER:
				return GI.MODULO_COMPARTIR_MICARPETA;
			default:
				return null;
		}
	}

	/* ------------------------------ Media ------------------------------ */

	public static MediaConfigs getMediaConfigs(Context context) {
		DataBaseManager dbm = getDataManager(context);
		MediaConfigs configs = new MediaConfigs();
		configs.setIdApp(dbm.getConfig("idgrupo"));
		configs.setGrid(GRID.getStoredGRID(context));
		configs.setAppVersion(getVersionName(context));
		configs.setAppName(context.getString(R.string.app_name));
		configs.setUrlNewsletter(dbm.getConfig("url_video_newsletter"));
		configs.setIs3Modulo(dbm.getConfig("is3_video_player"));
		configs.setIs3ModuloError(dbm.getConfig("is3_video_player"));
		configs.setIdSuscriptor(Cierre.getIdSuscriptor());
		configs.setNombreCuenta(Cierre.getNombreCuenta());
		configs.setTimeoutMillis(dbm.getConfig("player_timeout"));
		configs.setExternalStoragePath(AppStorage.getExternalStoragePath(context));
		configs.setUrlConcentradora(dbm.getConfig("url_concentradora"));
		// getUrlAppStore uses the contextless manager, which the call above has already created.
		configs.setUrlAppDownload(getUrlAppStore());
		return configs;
	}

	/* ------------------------------ Version de la app ------------------------------ */

	/**
	 * URL de la tienda configurada para la plataforma del dispositivo.
	 */
	public static String getUrlAppStore() {
		// Needs the manager created earlier; platforms other than Amazon and BlackBerry use the
		// Android store URL.
		switch (App.getPlatform()) {
			case App.OS_AMAZON:
				return getDataManager().getConfig("url_amazon_store");
			case App.OS_BLACKBERRY:
				return getDataManager().getConfig("url_bb10_store");
			default:
				return getDataManager().getConfig("url_android_store");
		}
	}

	/**
	 * Si la version publicada (config app_version) es mayor que la instalada, avisa con una
	 * notificacion que abre la tienda.
	 */
	public static void showUpdateNotification(Context context, String versionProd, String versionDeployed) {
		// Only a strictly greater published version notifies; equal, older or missing versions do
		// nothing. The notification uses CHANNEL_BN, which must already exist.
		if (compareVersions(versionProd, versionDeployed) > 0) {
			NotificationsManager.createNotification(context, context.getString(R.string.app_name),
					"Hay una nueva versión disponible (" + versionProd + "). Actualiza la aplicación.",
					CHANNEL_BN, getUrlAppStore(), R.color.colorAccent);
		}
	}

	/**
	 * Compara versiones por partes numericas ("1.10" > "1.9"); si falta alguna son iguales.
	 */
	private static int compareVersions(String v1, String v2) {
		// Examples: 1.10 vs 1.9 gives 1; 1.2 vs 1.2.0 gives 0, since missing parts count as 0.
		// Parts are read with coarseInt and default 0.
		if (isNullorEmpty(v1) || isNullorEmpty(v2)) {
			return 0;
		}
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? coarseInt(a[i], 0) : 0;
			int y = i < b.length ? coarseInt(b[i], 0) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}
}
