/*
 * Shows one article inside a CierreFragment. onCreateView reads the article and its section data
 * from the arguments. It then either builds the screen at once or, for an ArticuloParcial with no
 * loaded article, downloads the full article and builds it into a deferred container. buildUI
 * drives the build: init measures the screen and margins into fields, setupPrime fills the media
 * pager and thumbnail rail, calcularAnchoArticulo sizes the card, and setupContent splits the body
 * text around embedded web views and ads. The fields setupPrime stores are read later by
 * updatePrimePosition through a page listener that is attached in onResume and removed in onPause.
 * Scroll and touch listeners call checkCierre once the user moves the content, and
 * getCloseBehavior and trialContentId report the article to the base class.
 */
package com.tallevel.sociales.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.ads.Placement;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.paywall.CierreFragment;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.customwebview.WebviewActivity;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.objects.Indexable;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.adapters.PrimePagerAdapter;
import com.tallevel.sociales.adapters.RielAdapter;
import com.tallevel.sociales.adapters.SimpleThumbAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.interfaces.OnOverScrollChangedListener;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Action;
import com.tallevel.sociales.objects.ArticuloParcial;
import com.tallevel.sociales.objects.ArticuloVideo;
import com.tallevel.sociales.objects.ArticuloWeb;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.IncludeRS;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.objects.VideoLight;
import com.tallevel.sociales.parser.WSNoticiasParser;
import com.tallevel.sociales.utils.HtmlStyler;
import com.tallevel.sociales.utils.ImageGetter;
import com.tallevel.sociales.utils.IncludesComparator;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.CustomCoordinatorLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <class>DetailFragment</class> class donde se visualizan todos los articulos
 */
@SuppressWarnings("deprecation")
public class DetailFragment extends CierreFragment {

	/**
	 * Assigned in the static block below; used as the log tag by every Log call in this class.
	 */
	public static final String TAG;
	private static int counter = 0;
	public static final String KEY_NOTA = "keyNota";
	public static final String KEY_SCROLL_POSITION = "scrollPosition";
	public static final String KEY_NOMBRE = "DFseccionNombre";
	public static final String KEY_DEPTH_LEVEL = "depthLevel";
	public static final String KEY_ID_SECCION= "idSeccion";
	public static final String KEY_FROM_GALLERY_ID = "DFFGid";
	public static final String KEY_SHOW_COMMENTS = "showComments";
	/**
	 * Smallest number of prime media elements for the thumbnail rail to be shown; the arrows and
	 * counter need only two.
	 */
	private static final int MIN_ITEMS_TO_SHOW_RIEL = 3;
	private static final int MAX_COMMENTS_DETAIL = 10;
	/**
	 * How many related-article cards fit across the shorter screen side; buildRiel divides
	 * scrMinSide by this, so 1080 px on a phone gives 720 px cards.
	 */
	public static final double ARTS_REL_TABLET = 2.5;
	public static final double ARTS_REL_CEL = 1.5;

	static {
		TAG = "DetailFragment";
	}

	/**
	 * Set by getInstance and replaced in onCreateView by the copy read from the arguments. For an
	 * ArticuloParcial it stays the partial wrapper, while the UI is built from the inner article.
	 */
	private ArticuloBase articulo;
	/**
	 * Either ARTS_REL_TABLET or ARTS_REL_CEL, chosen in init.
	 */
	private double numRelatedVisible;
	/**
	 * Starts as 600dp in pixels in onCreateView; buildUI then subtracts mainMarginSize, and the
	 * result caps the width of the text views and the title.
	 */
	private int maxWidth;
	/**
	 * mainMarginSize is the total horizontal margin and padding around the article text, summed in
	 * init; mainPadding is the art_pdn_content dimension in pixels.
	 */
	private int mainMarginSize, mainPadding;
	private int cardMargin;
	/**
	 * Vertical padding in pixels put around an ad container once the ad reports content. Read from
	 * the ad_padding_top and ad_padding_bottom config values, which are in dp.
	 */
	private int adPaddingTop, adPaddingBottom;
	/**
	 * Scroll offset from the arguments, applied once to the NestedScrollView before its first
	 * draw.
	 */
	private int scrollPosition;
	private int depthLevel;
	private String idSeccion;
	/**
	 * lastY and tempY hold raw touch Y positions for checkScrollOnTouch. tempY is captured on the
	 * first touch and then kept, because it is only replaced while it is zero.
	 */
	private int lastY = 0;
	private int tempY;
	private int fromGalleryId;

	/**
	 * Height in pixels of the detail_lyt_air spacer. It is applied by the listener from
	 * getScrollListener and again at the end of buildUI.
	 */
	private int overScroll;
	// Actualiza la posicion del prime al cambiar de pagina
	private ViewPager.OnPageChangeListener opcListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The pager can report a page after the view is gone, and only an Articulo carries
			// prime media, so both are checked first.
			if(getView() != null && articulo instanceof Articulo) {
				updatePrimePosition(position, true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};
	// Abre el video, la galeria o la web segun el tipo del articulo
	private View.OnClickListener ocListener = view -> {
		// The clicked view must carry an ArticuloBase as its tag; buildUI sets this on the single
		// image and the info text. The web case opens the tag's click URL with the title of this
		// fragment's own article.
		ArticuloBase tag = (ArticuloBase) view.getTag();
		switch(tag.getTipo()) {
			case ArticuloBase.TIPO_VIDEO:
				MediaActivity.openVideo(getContext(), (ArticuloVideo) tag);
				break;
			case ArticuloBase.TIPO_GALERIA:
				GalleryActivity.open(view.getContext(), (ArticuloGaleria) tag, 0, false, false);
				break;
			case ArticuloBase.TIPO_WEB:
				WebviewActivity.openWeb(Utils.addUrlParams(view.getContext(), ((ArticuloWeb) tag).getClickUrl()),
						view.getContext(), articulo.getTitulo(), true);
				break;
			default:
				break;
		}
	};
	/**
	 * Created lazily by getScrollListener, so callers share one instance.
	 */
	private OnOverScrollChangedListener scrollChangeListener;
	/**
	 * recyclerPrime and txtCountPrime are found in setupPrime and read later by
	 * updatePrimePosition.
	 */
	private RecyclerView recyclerPrime;
	private TextView txtCountPrime;
	/**
	 * Set by every touch on the scroll view and cleared once checkCierre has run from either the
	 * touch or the scroll listener.
	 */
	private boolean userScroll;

	/**
	 * Device facts measured in init. titleProportion in onCreateView reads isTablet and
	 * isLandscape as they stand at that point.
	 */
	private boolean isTablet, isLandscape;
	private int scrWidth, scrHeight, scrMinSide;
	/**
	 * Width given to the card in calcularAnchoArticulo; -1 equals
	 * ViewGroup.LayoutParams.MATCH_PARENT.
	 */
	private int anchoArticulo;
	/**
	 * Fractions of the screen height kept for the title block, by device type and orientation;
	 * onCreateView turns the matching one into titleProportion in pixels.
	 */
	public static final float TITLE_PRO_PORT = 0.22f;
	public static final float TITLE_PROP_TAB_PORT = 0.1f;
	public static final float TITLE_PROP_LAND = 0.27f;
	public static final float TITLE_PROP_TAB_LAND = 0.15f;

	/**
	 * primeRielVisible is true with 3 or more media elements and primeChevronVisible with 2 or
	 * more; both are set in setupPrime.
	 */
	private boolean primeRielVisible, primeChevronVisible;
	private int titleProportion;

	private String nombreSeccion;
	/**
	 * Multipliers on the user's font size preference. updateFontSize multiplies each by the factor
	 * and applies it in dip, so a factor of 16 gives a 22.4dp title.
	 */
	public static final float FACTOR_SIZE_TXT_TITLE = 1.4f;
	public static final float FACTOR_SIZE_TXT_SUMMARY = 1.1f;
	public static final float FACTOR_SIZE_TXT_AUTHOR = 0.9f;
	public static final float FACTOR_SIZE_TXT_EXTRA_SUMMARY = 0.8f;
	public static final float FACTOR_SIZE_TXT_COPYRIGHT = 0.8f;

	/* Constructor y metodos requeridos */

	/**
	 * Metodo para crear y obtener instancia de <class>DetailFragment</class>
	 * con los datos para llena el UI del <class>DetailFragment</class>
	 * @param art info del articulo mostrado en <class>DetailFragment</class>
	 * @param position posicion del scroll del articulo
	 * @param depthLevel profundidad jerarquia de la seccion del articulo
	 * @param idSeccion id de la seccion seleccionada
	 * @param nombreSeccion nombre de la seccion seleccionada
	 * @param fromGalleryId id de la galeria de origen
	 * @return instancia de <class>DetailFragment</class>
	 */
	public static DetailFragment getInstance(ArticuloBase art, int position, int depthLevel
			, String idSeccion, String nombreSeccion, int fromGalleryId) {
		// The article is kept both in the field and as a Serializable argument. onCreateView reads
		// it back from the arguments, so a fragment recreated from its Bundle still has it.
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		fragment.articulo = art;
		args.putInt(KEY_SCROLL_POSITION, position);
		args.putString(KEY_NOMBRE, nombreSeccion);
		args.putString(KEY_ID_SECCION, idSeccion);
		args.putInt(KEY_DEPTH_LEVEL, depthLevel);
		args.putInt(KEY_FROM_GALLERY_ID, fromGalleryId);
		args.putSerializable(KEY_NOTA, art);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Devuelve el articulo mostrado en el <class>DetailFragment</class>
	 * @return <class>ArticuloBase</class>
	 */
	public ArticuloBase getArticulo() {
		return articulo;
	}

	/**
	 * Devuelve el objeto {@link OnOverScrollChangedListener} que controla el scroll
	 * @return <interface>OnOverScrollChangedListener</interface>
	 */
	public OnOverScrollChangedListener getScrollListener() {
		// On each call the listener stores the new over-scroll and resizes the detail_lyt_air
		// spacer to it. While there is no view it only stores the value, and buildUI applies it
		// later.
		if(scrollChangeListener == null) {
			scrollChangeListener = overScroll -> {
				DetailFragment.this.overScroll = overScroll;
				View view = getView();
				if(view != null) {
					View air = view.findViewById(R.id.detail_lyt_air);
					air.getLayoutParams().height = overScroll;
					air.requestLayout();
				}
			};
		}
		return scrollChangeListener;
	}

	/**
	 * Guarda el valor del scroll
	 * @param overScroll Valor del scroll
	 */
	public void setOverScroll(int overScroll) {
		// Only stores the value; the spacer takes it when buildUI runs.
		this.overScroll = overScroll;
	}

	/**
	 * Cambia el tamaño de la fuente de los textos del articulo
	 * @param size Factor del tamaño de la fuente
	 */
	public void updateFontSize(float size) {
		// Does nothing while there is no view.
		updateFontSize(getView(), size);
	}

	/**
	 * Devuelve el nivel de profundidad de la seccion actual
	 * @return Entero de el nivel de profundidad de la seccion actual
	 */
	public int getCurrentDepthLevel() {
		return depthLevel;
	}

	/**
	 * Obtiene la dimensión segun el dispositivo e inicializa variables
	 * @param context Contexto de la aplicacion
	 * @param lytMarginHor Vista con margenes laterales
	 */
	private void init(Context context, ViewGroup lytMarginHor) {
		// Fills the device and spacing fields that setupPrime, buildRiel, buildAdvertisement and
		// buildUI read, so it must run before them.
		float densidad = Screen.getDensidad(context);
		isTablet = Screen.isTablet(context);
		isLandscape = Screen.isLandscape(context);
		scrWidth = Screen.getWidth(context);
		scrHeight = Screen.getHeight(context);
		scrMinSide = Math.min(scrWidth, scrHeight);
		numRelatedVisible = isTablet ? ARTS_REL_TABLET : ARTS_REL_CEL;
		//obtenemos la configuracion del padding de anuncios
		final DataBaseManager db = Utils.getDataManager(context);
		// The config strings are parsed with 0 as the fallback, then converted from dp to pixels.
		adPaddingTop = (int)(Utils.coarseInt(db.getConfig("ad_padding_top"), 0) * densidad);
		adPaddingBottom = (int)(Utils.coarseInt(db.getConfig("ad_padding_bottom"), 0) * densidad);
		mainPadding = context.getResources().getDimensionPixelSize(R.dimen.art_pdn_content);
		cardMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_margin);
		// sumar los margenes
		mainMarginSize = 0;
		// The container must have LinearLayout.LayoutParams or the cast below fails. The sum adds
		// both side margins and both side paddings of this view, plus twice mainPadding and twice
		// cardMargin. Example: 16+16 margin, 8+8 padding, 10 mainPadding and 12 cardMargin give 92
		// px.
		if(lytMarginHor != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lytMarginHor.getLayoutParams();
			// sumar margin activity
			mainMarginSize += params.leftMargin + params.rightMargin;
			// sumar padding layout_margin_texto
			mainMarginSize += lytMarginHor.getPaddingLeft() + lytMarginHor.getPaddingRight();
		}
		// sumar padding del padre(art_pdn_content)
		mainMarginSize += mainPadding * 2;
		// sumar margin de la cardview
		mainMarginSize += cardMargin * 2;

	}

	/**
	 * Da visibilidad a los elementos
	 * @param img vista que mostrara el logo de video o galeria
	 * @param drawableId Id del vector video o galeria
	 */
	private void setVectorDrawable(ImageView img, int drawableId) {
		if(img != null) {
			// A drawableId of 0 clears the image and hides the view; any other id shows the vector
			// drawable.
			Drawable drawable = drawableId != 0
					? VectorDrawableCompat.create(getResources(), drawableId, null) : null;
			img.setImageDrawable(drawable);
			img.setVisibility(drawableId != 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Setea el texto, opcionalmente en mayusculas, y oculta la vista si no hay texto
	 * @param txt Vista de texto a cambiar
	 * @param text Cadena a mostrar
	 * @param uppercase Si el texto se muestra en mayusculas
	 */
	private void setText(TextView txt, String text, boolean uppercase) {
		// Null or empty text hides the view with an empty string; otherwise the text is shown,
		// upper-cased when asked.
		boolean hasText = !Utilities.isNullorEmpty(text);
		if(txt != null) {
			if(hasText)
				text = uppercase ? text.toUpperCase() : text;
			else
				text = "";
			txt.setText(text);
			txt.setVisibility(hasText ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Null text is shown as empty and the view stays visible; the size is applied only when it is
	 * above zero.
	 */
	private void setText(TextView txt, String text, float txtSize) {
		if(txt != null) {
			text = text != null ? text : "";
			txt.setText(text);
			if(txtSize > 0.0f) {
				txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			}
		}
	}

	private void setTextAsHtml(TextView txt, String text) {
		setTextAsHtml(txt, text, 0);
	}

	private void setTextAsHtml(TextView txt, String html, int imgContainerHeight) {
		if(txt != null && !Utilities.isNullorEmpty(html)) {
			html = html.replace("<span class=\"highlighter\">", "@gr@<mark class=\"highlighter\">");
			html = html.replace("</span>", "</mark>");

			html = html.replace("<img style=\"text-align:center;border: none;display: block;margin: 0 auto;\" " +
					"src=\"https://www.publisher.example/opinion/Autor/441_separadorEditorial.jpg \"/>"
					,"<div align=right ><img src=\"https://www.publisher.example/opinion/Autor/441_separadorEditorial.jpg \"/></div>");
			HtmlStyler styler = null;
			if(html.contains("<mark class") || html.contains("441_separadorEditorial.jpg")){
				styler = new HtmlStyler(txt.getContext());
			}
			// imgContainerHeight is passed on to ImageGetter; the two-argument overload passes 0.
			Spanned spanned = Utils.fromHtml(html, new ImageGetter(getActivity(), imgContainerHeight), styler);
			txt.setText(spanned);
			// LinkMovementMethod makes links in the spanned text respond to taps.
			txt.setClickable(true);
			txt.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Setea el tamaño correspondiente a la vista
	 * @param txt Vista para ser seteada
	 * @param dp Dimension a aplicar a la vista
	 */
	private void setTextSizeDp(TextView txt, float dp) {
		if(txt != null) {
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		}
	}

	/**
	 * Actualiza el tamaño de la fuente
	 * @param view Vista para ser actualizada
	 * @param factor Valor para modificar la fuente
	 */
	private void updateFontSize(View view, float factor) {
		if(view != null) {
			setTextSizeDp(view.findViewById(R.id.txt_detail_title), FACTOR_SIZE_TXT_TITLE * factor);
			setTextSizeDp(view.findViewById(R.id.txt_detail_summary), FACTOR_SIZE_TXT_SUMMARY * factor);
			setTextSizeDp(view.findViewById(R.id.txt_detail_date_time), FACTOR_SIZE_TXT_AUTHOR * factor);
			setTextSizeDp(view.findViewById(R.id.txt_detail_author), FACTOR_SIZE_TXT_AUTHOR * factor);
			setTextSizeDp(view.findViewById(R.id.txt_detail_extra_summary), FACTOR_SIZE_TXT_EXTRA_SUMMARY * factor);
			setTextSizeDp(view.findViewById(R.id.copyright), FACTOR_SIZE_TXT_COPYRIGHT * factor);
		}
	}

	/**
	 * Actualiza la posicion actual del ViewPager
	 * @param position Posicion actual del ViewPager
	 * @param rollPrime Si se animan los indicadores laterales
	 */
	private void updatePrimePosition(int position, boolean rollPrime) {
		// Does nothing unless the view exists and the article is an Articulo with a prime list.
		// Example with 3 elements: at position 0 the left arrow is hidden and the right one shown;
		// at position 2 the reverse happens, and the counter reads "3/3".
		View view = getView();
		if(view != null && this.articulo instanceof Articulo && ((Articulo) this.articulo).getPrime() != null) {
			int count = ((Articulo) this.articulo).getPrime().size();
			int visibilityL = primeChevronVisible && position != 0 ? View.VISIBLE : View.GONE;
			int visibilityR = primeChevronVisible && position != (count - 1 ) ? View.VISIBLE : View.GONE;

			final View lytLeft = view.findViewById(R.id.prime_chevron_left);
			final View lytRight = view.findViewById(R.id.prime_chevron_right);
			lytLeft.setVisibility(visibilityL);
			lytRight.setVisibility(visibilityR);

			// Arrows are animated only on a real page change (rollPrime true), not when onResume
			// restores the state.
			if(rollPrime && visibilityL == View.VISIBLE)
				lytLeft.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.translate_left));
			if(rollPrime && visibilityR == View.VISIBLE)
				lytRight.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.translate_right));

			// primeRielVisible only becomes true inside setupPrime after recyclerPrime is found,
			// and the selected thumbnail is then kept in view.
			if (primeRielVisible) {
				((SimpleThumbAdapter) recyclerPrime.getAdapter()).setItemSelected(position);
				recyclerPrime.scrollToPosition(position);
			}

			if (primeChevronVisible) {
				txtCountPrime.setText(String.valueOf(position + 1) + "/" + String.valueOf(count));
			}
		}
	}

	/**
	 * Calcula el tamaño del articulo
	 * @param view Layout general donde se encuentra el articulo
	 */
	private void calcularAnchoArticulo(View view) {
		//segun el ancho
		int anchoBase = (int)(scrWidth * 0.67d);
		// anchoBase keeps 67% of the screen width while that is below the screen height, otherwise
		// 70% of the height. Example: at 1080x1920 it keeps 723, and at 1920x1080 it switches to
		// 756.
		int anchoBase2 = (int)(scrHeight * 0.7d);
		anchoBase = anchoBase < scrHeight ? anchoBase : anchoBase2;

		anchoArticulo = -1;
		int maxImg = (int)(600f * Screen.getDensidad(view.getContext()));
		// When the height-based value was chosen, the card gets anchoBase / 0.55, so 756 gives
		// 1374 px. Otherwise anchoArticulo stays -1, which lays the card out as MATCH_PARENT.
		if (anchoBase == anchoBase2) {
			anchoArticulo = (int)(anchoBase / 0.55d);
		} else if (anchoArticulo > maxImg){
			anchoArticulo = Screen.isLandscape(view.getContext()) ? maxImg : anchoArticulo;
		}
		// Requires a card_detail view in the layout.
		view.findViewById(R.id.card_detail).getLayoutParams().width = anchoArticulo;
	}

	/**
	 * Crea las vistas del prime indispensables del articulo (ViewPager, riel de miniaturas)
	 * @param inflater Inflate generado en el <class>DetailFragment</class>
	 * @param view Vista general del <class>DetailFragment</class>
	 * @param lstMediaElement Lista de los elementos msultimedia articulo
	 */
	private void setupPrime(LayoutInflater inflater, View view, final List<MediaElement> lstMediaElement) {
		//segun el ancho se define el alto
		Context context = view.getContext();
		// The fields set here are later read by updatePrimePosition.
		txtCountPrime = view.findViewById(R.id.prime_txt_count);
		recyclerPrime = view.findViewById(R.id.prime_recycler);
		final ViewPager pager = view.findViewById(R.id.prime_pager);
		ViewGroup lytRoot = view.findViewById(R.id.prime_main_container);
		ViewGroup lytImg = view.findViewById(R.id.prime_image_container);
		ViewGroup lytThumb = view.findViewById(R.id.prime_thumb_container);

		// The media may use the screen height minus the title band, and size is the shorter screen
		// side capped to that. Example: portrait 1080x1920 with a 0.22 title band gives maxHeight
		// 1498 and size 1080.
		int maxHeight = Screen.getHeight(context) - titleProportion;
		int size = Math.min(Screen.getWidth(context), Screen.getHeight(context)) > maxHeight
				? maxHeight : Math.min(Screen.getWidth(context), Screen.getHeight(context));
		// In landscape the pager spans the full width; in portrait it is square at size.
		final int pagerWidth = isLandscape ? Screen.getWidth(context) : size;
		if(!Utilities.isNullorEmptyList(lstMediaElement)) {
			// Thumbnails are 40% of the shorter side and 66% of that in height, so 1080 gives 432
			// by 285 px.
			final int THUMB_SIZE = (int)((double) scrMinSide / 2.5);
			final int THUMB_HEIGTH = (int)(THUMB_SIZE * 0.66f);
			final int MARGIN_THUMB_LAND = (int)(4f * Screen.getDensidad(context));
			final int pagerHeight = size;
			// Only the first element decides whether the prime is treated as vertical.
			final boolean isVertical = lstMediaElement.get(0).isImgVertical();
			primeChevronVisible = lstMediaElement.size() > 1;
			primeRielVisible = lstMediaElement.size() >= MIN_ITEMS_TO_SHOW_RIEL;
			txtCountPrime.setText("1/" + lstMediaElement.size());
			// In landscape with a rail, the thumbnails and a 4dp margin come out of the image
			// width. A vertical first image uses maxHeight minus the rail height in portrait, so
			// 1498 - 285 = 1213 px; otherwise the height is size.
			int imgContainerWidth = primeRielVisible && isLandscape ? pagerWidth - THUMB_SIZE
					- MARGIN_THUMB_LAND : pagerWidth;
			// Impedir que la imagen ocupe la altura total cuando es vertical
			int imgContainerHeight = isVertical ? maxHeight - (primeRielVisible && !isLandscape ? THUMB_HEIGTH : 0) : pagerHeight;

			// In landscape with no rail the image container wraps its content;
			// otherwise it uses the computed width.
			lytImg.getLayoutParams().width = isLandscape && !primeRielVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : imgContainerWidth;
			// The same width and height go into PrimePagerAdapter below.
			lytImg.getLayoutParams().height = imgContainerHeight;

			if (pager != null) {
				final PrimePagerAdapter primePagerAdapter = new PrimePagerAdapter(context, lstMediaElement,
						new PrimePagerAdapter.ImagePagerListener() {
							// Copies every element's photo into a temporary gallery that carries
							// this article's fields. The gallery opens only when CierreApp's
							// navigation status is "1".
							@Override
							public void onImageClick(int currentImage) {
								ArticuloGaleria gallery = new ArticuloGaleria();
								Foto[] fotos = new Foto[lstMediaElement.size()];
								for(int i = 0; i < lstMediaElement.size(); i++) fotos[i] = lstMediaElement.get(i).getFoto();
								gallery.setFotos(fotos);
								gallery.setIs3idfp(articulo.getIs3idfp());
								gallery.setIs3fechapub(articulo.getIs3fechapub());
								boolean permitirNavegacion = CierreApp.getStatusNavegacion().equals("1");
								if (permitirNavegacion) {
									GalleryActivity.open(getContext(), gallery, currentImage
											, false, true);
								}
							}

							@Override
							public void onIconClick(int currentImage) {
								MediaElement element = lstMediaElement.get(currentImage);
								if(element.getMediaType() == MediaElement.TIPO_VIDEO)
									MediaActivity.openVideo(getContext(),(VideoLight) element);
							}
						}, imgContainerWidth, imgContainerHeight);

				pager.setAdapter(primePagerAdapter);
				pager.setVisibility(View.VISIBLE);

				// Each thumbnail's tag is its index. Setting it as the pager's current item fires
				// opcListener while resumed, which updates the arrows, counter and selected
				// thumbnail.
				recyclerPrime.setAdapter(new SimpleThumbAdapter(inflater, lstMediaElement, THUMB_SIZE
						, THUMB_HEIGTH, thumb -> {
							View view1 = getView();
							if(view1 != null) {
								ViewPager pager2 = view1.findViewById(R.id.prime_pager);
								pager2.setCurrentItem((Integer) thumb.getTag());
							}
				}, isLandscape));
				// The rail is vertical beside the image in landscape and horizontal below it in
				// portrait; the width and height rules below follow the same split.
				recyclerPrime.setLayoutManager(new LinearLayoutManager(context, isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,false));
				recyclerPrime.setHorizontalFadingEdgeEnabled(true);
				recyclerPrime.setVisibility(primeRielVisible ? View.VISIBLE : View.GONE);
				recyclerPrime.getLayoutParams().width = isLandscape ? LinearLayout.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT;
				recyclerPrime.getLayoutParams().height = isLandscape ? LinearLayout.LayoutParams.MATCH_PARENT
						: LinearLayout.LayoutParams.WRAP_CONTENT;
				// On a move the rail asks its parent not to intercept, so dragging the thumbnails
				// is not taken over by an enclosing scroll. Returning false leaves normal
				// RecyclerView handling in place.
				recyclerPrime.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
					@Override
					public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
						if (e.getAction() == MotionEvent.ACTION_MOVE) {
							rv.getParent().requestDisallowInterceptTouchEvent(true);
						}
						return false;
					}

					@Override
					public void onTouchEvent(RecyclerView rv, MotionEvent e) {
					}

					@Override
					public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
					}
				});

				// In landscape the thumbnail column is as tall as the image container.
				if(isLandscape) {
					lytThumb.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					lytThumb.getLayoutParams().height = imgContainerHeight;
				}

				txtCountPrime.setVisibility(primeChevronVisible ? View.VISIBLE : View.GONE);

			}
			// The local anchoArticulo shadows the field of the same name, which this leaves
			// unchanged. anchoPeek adds back the thumbnail and margin, so it equals the screen
			// width.
			if(isLandscape && primeRielVisible) {
				Utils.dpToPx(context,7);
				int anchoArticulo = Screen.getWidth(context) - THUMB_SIZE - MARGIN_THUMB_LAND;
				int anchoPeek = anchoArticulo + THUMB_SIZE + MARGIN_THUMB_LAND;
				((CustomCoordinatorLayout) view.findViewById(R.id.detail_coordinator))
						.setup(anchoArticulo, anchoPeek);
			}

		} else if (lytRoot != null) {
			// With no media, INVISIBLE keeps a placeholder one action bar high, unlike GONE.
			lytRoot.setVisibility(View.INVISIBLE);
			lytRoot.getLayoutParams().height = (int)context.getApplicationContext().getResources().getDimension(R.dimen.actionbar_size);
		}
	}

	/**
	 * Crea el anuncio que se inserta dentro del articulo
	 * @param context Contexto de la aplicacion
	 * @param config Configuracion del anuncio
	 * @return Layout donde se hace visible el anuncio
	 */
	private RelativeLayout buildAdvertisement(Context context, AdConfig config) {
		// The ad width is 600dp minus the text margins, capped at the screen width. Example: at
		// density 2 with 92 px of margins, 1108 px is capped to 1080 on a 1080 px screen, which is
		// 540dp for the ad URL.
		int width = (int)(600f * Screen.getDensidad(context)) - mainMarginSize;
		width = width > Screen.getWidth(context) ? Screen.getWidth(context) : width;
		final int widthInDP = (int)(width / Screen.getDensidad(context));
		String url = Utils.processAdUrl(context,config.getUrl(), widthInDP, 0, nombreSeccion, articulo.getCategoria());

		final DataBaseManager db = Utils.getDataManager(context);
		// The ad is rebuilt from the database with the processed URL, then tagged with the
		// "adinclude" position.
		AdConfig adConfig = db.getAdConfig(config.getArrNexusIndex(), url, config.getAdType(), 0);
		adConfig.setPosicion("adinclude");

		// The ad_use_legacy config value chooses between the AdvertisementNexus path and the web
		// Advertisement path.
		boolean isLegacy = "1".equalsIgnoreCase(db.getConfig("ad_use_legacy"));
		final RelativeLayout root = new RelativeLayout(context);
		final LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lytParams.gravity = Gravity.CENTER_HORIZONTAL;
		root.setLayoutParams(lytParams);

		if(!isLegacy){
			if(adConfig.hasPlacements()) {
				// Abre los anuncios externos en chrome custom tabs o webview
				adConfig.setOpenExBrowser("1".equals(db.getConfig("ad_open_browser")));

				// The "adnexus" tag lets onDestroyView find this view again and release it.
				final AdvertisementNexus adNexus = AdvertisementNexus.getInstance(context, adConfig);
				adNexus.setTag("adnexus");
				// A loaded ad gets the configured padding around it; a failed ad collapses its
				// container to zero height with no padding.
				adNexus.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
					@Override
					public void onAdLoaded(AdvertisementNexus self) {
						final ViewGroup parent = (ViewGroup) adNexus.getParent();
						if(parent != null) {
							parent.setPadding(0, adPaddingTop, 0, adPaddingBottom);
						}
					}

					@Override
					public void onAdFailed() {
						final ViewGroup parent = (ViewGroup) adNexus.getParent();
						if(parent != null) {
							parent.getLayoutParams().height = 0;
							parent.setPadding(0, 0, 0, 0);
							parent.requestLayout();
						}
					}
				});
				/** al mostrar disminuir distancia entre anuncios y texto
				 * tomar el mayor tamaño posible al mostrar
				 */
				adNexus.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// The width is capped by the placement's aspect ratio at its padded height.
				// Example: a 320x50 placement at density 2 with no padding gives maxHAd 100 and
				// maxWAd 640, so a 1080 px width becomes 640. The height then comes from
				// getAdHeight for that width plus both paddings.
				final Placement placement = adConfig.getPlacement(context);
				double maxHAd = ((int) (placement.getHeight() * Screen.getDensidad(context)) + adPaddingTop + adPaddingBottom);
				int maxWAd = (int) (maxHAd * ((double) placement.getWidth() / (double) placement.getHeight()));
				width = width > maxWAd ? maxWAd : width;
				root.getLayoutParams().width = width;
				// el alto del anuncio es dependiente del ancho
				root.getLayoutParams().height = adNexus.getAdHeight(width) + adPaddingTop + adPaddingBottom;
				root.addView(adNexus);
			}
		}
		else {
			String ignoreDomains = Utils.getDataManager(context).getConfig("ignore_domains");
			// The legacy ad starts at zero height; refreshView resizes it once the HTML reports
			// its size.
			Advertisement advertisementWeb = Advertisement.getInstance(
					context, url, config, new ADListener() {
						@Override
						public void onADSuccess(BaseAdvertisement ad) {
						}

						@Override
						public void refreshView(BaseAdvertisement baseAd) {
							// The reported HTML height is converted from dp by density. A positive
							// height makes the view wrap its content and gets the padding; zero or
							// negative leaves the height as it was and removes the padding.
							View adView = baseAd.getView();
							final double densidad = Screen.getDensidad(adView.getContext());
							int h = baseAd.getHtmlHeight();
							h = (int) (h * densidad);
							if (h > 0) baseAd.getView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

							int w = baseAd.getHtmlWidth();
							w = (int) (w * densidad);
							baseAd.setDimens(w, h);
							adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
							adView.getParent().requestLayout();
							final ViewGroup parent = (ViewGroup) baseAd.getViewParent();
							if (parent != null) {
								if (h > 0) parent.setPadding(0, adPaddingTop, 0, adPaddingBottom);
								else parent.setPadding(0, 0, 0, 0);
							}
						}
					}, ignoreDomains, false);
			root.addView(advertisementWeb);
			advertisementWeb.getView().getLayoutParams().height = 0;
			((RelativeLayout.LayoutParams)advertisementWeb.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams)advertisementWeb.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		return root;
	}

	/**
	 * Crea el cuerpo del articulo y los anuncios intermedios
	 * inserta el texto, html y anuncios
	 * @param inflater Inflate generado en el <class>DetailFragment</class>
	 * @param view Vista general del <class>DetailFragment</class>
	 * @param articulo Informacion del articulo actual
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupContent(final LayoutInflater inflater, View view, final Articulo articulo) {
		// Builds the body as a sequence of text views with embedded views between them. Each
		// include and each ad is an Indexable whose index is a character offset into the body
		// text.
		LinearLayout lytCntentBody = view.findViewById(R.id.detail_lyt_articleContainer);
		Context context = view.getContext();
		if(lytCntentBody != null) {
			lytCntentBody.removeAllViews();
			int pos = 0;
			Indexable includeView;
			List<Indexable> listInclude = new ArrayList<>();
			// Embedded views are keyed by each Indexable's toString. If two share the same string,
			// the later view replaces the earlier one in the map.
			Map<String, View> htmlIncludes = new HashMap<>();
			List<IncludeRS> lstIncludeRS = articulo.getLstIncludeRS();
			AdConfig ad;
			List<AdConfig> lstAnuncios;

			if(!Utils.isNullorEmptyList(lstIncludeRS)) {
				for (int i = 0; i < lstIncludeRS.size(); i++) {
					IncludeRS include = lstIncludeRS.get(i);
					include.setPosition(i);
					listInclude.add(includeView = include);
					htmlIncludes.put(includeView.toString(), buildWebView(context, include.getHtml(), include.getDominio()));
				}
			}
			// Ads are collected only when Utils.showAdsByUserProfile allows it for this profile.
			if (Utils.showAdsByUserProfile(context, 2)) {
				lstAnuncios = articulo.getLstAnuncios();
				if(!Utils.isNullorEmptyList(lstAnuncios)) {
					for (int i = 0; i < lstAnuncios.size(); i++) {
						ad = lstAnuncios.get(i);
						ad.setPosition(i);
						listInclude.add(includeView = ad);
						View adView = buildAdvertisement(context, ad);
						htmlIncludes.put(includeView.toString(), adView);
					}
				}
			}

			// Offsets at or past the end of the text are moved to the end, plus pos, which is
			// still 0 here. The list is then sorted with IncludesComparator. Example: text length
			// 100 with includes at 40 and 150 yields text 0–40, include, text 40–100, include,
			// then an empty tail.
			String strBody = articulo.getTexto() != null ? articulo.getTexto() : "";
			if(listInclude.size() > 0) {
				Indexable[] indexables = listInclude.toArray(new Indexable[listInclude.size()]);
				for (int i = 0; i < indexables.length; i++) {
					if(indexables[i].getIndex() >= strBody.length()) {
						indexables[i].setIndex(strBody.length()+pos);
					}
				}
				Arrays.sort(indexables, new IncludesComparator());

				lytCntentBody.addView(buildText(context, strBody.substring(pos,indexables[0].getIndex())));
				lytCntentBody.addView(htmlIncludes.get(indexables[0].toString()));
				pos = indexables[0].getIndex();
				for (int i = 1; i < indexables.length; i++) {
					int pos1 = indexables[i].getIndex();
					// Offsets are clamped to the text length before cutting, but pos takes the
					// unclamped index.
					pos1 = strBody.length() > pos1 ? pos1 : strBody.length();
					lytCntentBody.addView(buildText(context, strBody.substring(pos,pos1)));
					lytCntentBody.addView(htmlIncludes.get(indexables[i].toString()));
					pos = indexables[i].getIndex();
				}
			}

			// Adds the remaining text after the last include, or the whole body when there are no
			// includes.
			lytCntentBody.addView(buildText(context, strBody.substring(pos)));
			// Las notas relacionadas (extras) van en un riel al final del cuerpo
			Extras extras = articulo.getExtras();
			// Null or empty extras add no rail.
			if(extras != null && !Utils.isNullorEmptyList(extras.getLstExtras())) {
				// RielAdapter lee el estilo de cada nota; la del servicio no lo trae y toma el de su tipo
				for (ArticuloBase extra : extras.getLstExtras())
					if (extra.getHubInfo() == null) extra.setHubInfo(new HubInfo(extra.getTipo()));
				lytCntentBody.addView(buildRiel(inflater, lytCntentBody, extras.getLstExtras()));
			}
		}
	}

	/**
	 * Crea el riel de articulos
	 * @param inflater Inflater generado en el <class>DetailFragment</class>
	 * @param lytMarginsH Vista donde se insertara el riel
	 * @param list Lista que contienen la informacion de los articulos
	 * @return Riel creado de articulos
	 */
	private View buildRiel(LayoutInflater inflater, ViewGroup lytMarginsH, List<ArticuloBase> list) {
		//inflamos
		final int itemSize = (int)((double) scrMinSide / numRelatedVisible);
		RelativeLayout lytRiel = (RelativeLayout) inflater.inflate(R.layout.layout_article_extras, lytMarginsH, false);
		// A single related article shrinks the list to one card. Its summary is shown beside it
		// only in landscape or on a tablet; otherwise the summary gets zero width and no text.
		boolean singleRiel = list.size() == 1;
		boolean isSingleAndExt = singleRiel && (isLandscape || isTablet );

		RecyclerView rv = lytRiel.findViewById(R.id.recycler_extras);
		RielAdapter adapter = new RielAdapter(inflater, list, itemSize, false, idSeccion);
		LinearLayoutManager llm = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false);
		rv.setLayoutManager(llm);
		rv.getLayoutParams().width = singleRiel ? itemSize : ViewGroup.LayoutParams.MATCH_PARENT;
		rv.getLayoutParams().height = (int)(itemSize * 0.8d);
		rv.setAdapter(adapter);
		TextView txtSummary = lytRiel.findViewById(R.id.txt_detail_extra_summary);
		// The summary comes from the first article in the list; an empty one hides the summary
		// view.
		String resumen = list.get(0).getResumen();

		if(Utils.isNullOrEmpty(resumen))
			txtSummary.setVisibility(View.GONE);
		else {
			txtSummary.getLayoutParams().width = isSingleAndExt ? itemSize : 0;
			txtSummary.setText(isSingleAndExt ? resumen : "");
		}

		return lytRiel;

	}

	/**
	 * Crea el webview que insertara el recurso (video) en el articulo, mediante javascript
	 * @param context Contexto de la aplicacion
	 * @param html Estructura html de video (compatible con la apicacion)
	 * @param baseURL Url del dominio para insertar el video en el articulo
	 * @return <class>Webview</class> con el video y js incorporado
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView buildWebView(Context context, String html, String baseURL) {
		// Cookies are accepted globally through CookieManager before the embed loads.
		CookieManager.getInstance().setAcceptCookie(true);
		final WebView webView = new WebView(context);

		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Width is 90% of the shorter screen side, capped at 600dp. Example: 1080 px at density 3
		// gives 972 px, under the 1800 px cap.
		int wfinal;
		final int max = (int)(600f * Screen.getDensidad(context));
		wfinal = (int)(Math.min(Screen.getWidth(context), Screen.getHeight(context)) * 0.9);
		wfinal = wfinal > max? max : wfinal;

		LinearLayout.LayoutParams lytParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lytParms.gravity = Gravity.CENTER_HORIZONTAL;
		lytParms.width = wfinal;
		lytParms.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lytParms.setMargins(0, 20, 0, 0);
		webView.setLayoutParams(lytParms);
		webView.setBackgroundColor(ContextCompat.getColor(context, R.color.detail_grey));
		webView.setWebViewClient(new WebViewClient(){
			// From API 23 this callback stops loading, and it shows the offline page only when the
			// embed html is empty.
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					view.stopLoading();
					if(Utils.isNullOrEmpty(html)) {
						view.loadUrl("file:///android_asset/html/offlinepage_webview.html");
					}
				}
				super.onReceivedError(view, request, error);
			}

			// Acts only below API 23, where it always swaps in the bundled offline page. On newer
			// versions the call through super in the callback above can reach this method as well.
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					view.stopLoading();
					view.loadUrl("file:///android_asset/html/offlinepage_webview.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// With a base URL the html loads relative to that domain. Without one it is encoded in
		// Base64 with no padding and loaded as a data URI.
		if(!Utils.isNullOrEmpty(baseURL)) {
			webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
		} else {
			webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
		}
		return webView;
	}

	/**
	 * Crea la vista de texto a insertar en el articulo
	 * @param context Contexto dela aplicacion
	 * @param html Cadena con formato html
	 * @return Vista con texto html
	 */
	private TextView buildText(Context context, String html) {
		// The width is capped at maxWidth as it stands when buildUI runs, after the margins are
		// removed. Null html leaves the view empty.
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams lytParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lytParms.gravity = Gravity.CENTER;
		textView.setLayoutParams(lytParms);
		textView.setTextColor(ContextCompat.getColor(context, R.color.detail_txt_primary));
		textView.setMaxWidth(maxWidth);
		if(html != null)
			setTextAsHtml(textView, html);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// The preference value is used directly as dp, so body text is 1x the factor, against 1.4x
		// for the title.
		setTextSizeDp(textView, Prefs.getFontSize(context));
		return textView;
	}

	/**
	 * Recupera la posicion del scroll anterior
	 * @param nsv Vista donde se hace el scroll
	 */
	private void restoreScrollPosition(final NestedScrollView nsv) {
		// Layout has not run yet when this is called, so the scroll waits for the first pre-draw,
		// when content height is known. The listener removes itself so the saved position is
		// applied once.
		nsv.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						nsv.getViewTreeObserver().removeOnPreDrawListener(this);
						nsv.scrollTo(0, scrollPosition);
						return true;
					}
				});
	}

	private String trim(String text) {
		// Null gives an empty string. Outer whitespace is removed, then every pair of consecutive
		// newlines.
		return text != null ? text.trim().replaceAll("\\n\\n", "") : "";
	}

	private void hideCardView(View view) {
		// Flattens the card by removing its elevation and painting it with the page background
		// colour.
		ViewCompat.setElevation(view.findViewById(R.id.card_detail), 0f);
		view.findViewById(R.id.card_detail).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.detail_bkg));
	}

	/**
	 * Called once per view, from onCreateView or from the deferred download callback. It runs init
	 * before the prime, card width and content steps that depend on its fields.
	 */
	public void buildUI(View view, ArticuloBase articulo) {
		final Context context = view.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		init(context, (ViewGroup) view.findViewById(R.id.detail_lyt_articleContainer));
		// el maximo tamaño es la anchura maxima (600dp) para que al escribir texto salte linea
		// semejante a la anchura total menos los margenes y el padding
		maxWidth -= mainMarginSize;

		// Layouts without a prime_pager skip the media section entirely; non-Articulo types pass
		// null, which setupPrime treats as no media.
		if(view.findViewById(R.id.prime_pager) != null) {
			List<MediaElement> lstMediaElement = null;
			if(articulo instanceof Articulo)
				lstMediaElement = ((Articulo)articulo).getPrime();
			setupPrime(inflater, view, lstMediaElement);
		}
		calcularAnchoArticulo(view);
		// ancho del titulo
		View lytTitle;
		// The title is held at maxWidth and centred when the screen is wider than maxWidth and the
		// card fills the width or is wider than maxWidth; otherwise it is aligned to the start.
		if(null != (lytTitle= view.findViewById(R.id.Detail_lyt_title))) {
			LinearLayout.LayoutParams lytParams = (LinearLayout.LayoutParams)lytTitle.getLayoutParams();

			if(Screen.getWidth(context) > maxWidth && (anchoArticulo < 0 || maxWidth < anchoArticulo)
			) {
				lytParams.width = maxWidth;
				lytParams.gravity = Gravity.CENTER_HORIZONTAL;
			} else {
				lytParams.gravity = Gravity.START;
			}
		}

		TextView txtTitle = view.findViewById(R.id.txt_detail_title);
		TextView txtAuthor = view.findViewById(R.id.txt_detail_author);
		setTextAsHtml(txtTitle, articulo.getTitulo());
		setText(view.findViewById(R.id.txt_detail_summary), articulo.getResumen(), false);
		setTextAsHtml(txtAuthor, articulo.getAutor());
		// Uses the date and time when present, otherwise the publication date, in upper case. For
		// an Articulo this is replaced further down.
		setText(view.findViewById(R.id.txt_detail_date_time), Utils.isNullOrEmpty(articulo.getFechaHora()) ? articulo.getFechaPub() : articulo.getFechaHora(), true);
		setVectorDrawable(view.findViewById(R.id.img_detail_play), articulo.getMediaIcon());
		final String copyright = String.valueOf(Calendar.getInstance(Utils.LOCALE_MX).get(Calendar.YEAR)) ;
		final String textoCopyright = context.getResources().getString(R.string.copyright) + " " + copyright + " " + context.getResources().getString(R.string.company);
		TextView txtCopyright= view.findViewById(R.id.copyright);
		txtCopyright.setText(textoCopyright);
		updateFontSize(view, Prefs.getFontSize(context));

		final DataBaseManager db = Utils.getDataManager(context);
		// A cardview_visible config value of 0, or one that does not parse, flattens the card.
		boolean isCardVisible = 0 != Utils.coarseInt(db.getConfig("cardview_visible"),0);
		if(!isCardVisible) hideCardView(view);
		if(articulo instanceof Articulo) {
			Articulo articleWithSections = (Articulo)articulo;
			final LayoutInflater inflater1 = LayoutInflater.from(inflater.getContext());
			setupContent(inflater1, view, articleWithSections);
			// Rewrites the date line with the city, or an empty string, in front of the date, and
			// no longer upper-cased.
			final String ciudad = Utils.isNullOrEmpty(articleWithSections.getCiudad()) ? "" : articleWithSections.getCiudad();
			setText(view.findViewById(R.id.txt_detail_date_time), Utils.isNullOrEmpty(articulo.getFechaHora()) ? ciudad + " " + articulo.getFechaPub()
					: ciudad + " " + articulo.getFechaHora(), false);
		}
		ImageView singleimg = view.findViewById(R.id.img_detail_single);
		if(singleimg != null) {
			// The image height is 70% of the screen width minus 20dp. The article is set as the
			// tag that ocListener reads.
			if(!Utilities.isNullorEmpty(articulo.getImagenUrl())) {
				double width = Screen.getWidth(context) - Utils.dpToPx(context, 20);
				singleimg.getLayoutParams().height = (int) (width * 0.7d);
				Picasso.get().load(articulo.getImagenUrl()).fit().centerCrop().into(singleimg);
				singleimg.setTag(articulo);
				singleimg.setOnClickListener(ocListener);
			}
		}

		TextView txtGalButton = view.findViewById(R.id.txt_detail_click_info);
		if(txtGalButton != null) {
			// Only video and gallery articles get a prompt; other types get empty text, but the
			// click listener is attached in every case.
			switch(articulo.getTipo()) {
				case ArticuloBase.TIPO_VIDEO:
					txtGalButton.setText(R.string.toca_video);
					break;
				case ArticuloBase.TIPO_GALERIA:
					txtGalButton.setText(R.string.toca_galeria);
					break;
				default:
					txtGalButton.setText("");
					break;
			}
			txtGalButton.setTag(articulo);
			txtGalButton.setOnClickListener(ocListener);
		}

		// Scrollview
		final NestedScrollView nsv = view.findViewById(R.id.nestedscroll);
		// Reacts to scroll moves of more than 1 px while the user has touched the view: calls
		// checkCierre once and clears userScroll. On each scroll it also shows the floating button
		// when scrolling up, inside DetailActivity.
		nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if(userScroll == true && (Math.abs(scrollY - oldScrollY) > 1 )) {
					Log.i(TAG,"checkCierre() : nsv.setOnScrollChangeListener() oldScrollY: " + oldScrollY + " ,scrollY: " + scrollY);
					if(userScroll == true) {
						checkCierre(CierreApp.getStatusNav(getContext()));
						userScroll = false;

						Log.e(TAG,"checkCierre() : nsv.setOnScrollChangeListen userScroll: " + userScroll );
					}
				}
				if(getActivity() instanceof DetailActivity)
					((DetailActivity)getActivity()).showFAB(scrollY < oldScrollY);
			}
		});
		restoreScrollPosition(nsv);

		// Returning false lets the scroll view go on handling the touch. checkScrollOnTouch runs
		// before userScroll is set, so the first event of a gesture sees the previous value.
		nsv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				checkScrollOnTouch(v, event);
				userScroll = true;

				return false;
			}
		});

		// Applies any over-scroll stored before the view existed.
		view.findViewById(R.id.detail_lyt_air).getLayoutParams().height = overScroll;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		// 600dp in pixels; buildUI later subtracts the text margins from it.
		maxWidth = (int)(600f * Screen.getDensidad(context));
		setHasOptionsMenu(true);
		titleProportion = isTablet ? (int)(Screen.getHeight(context)
				* (isLandscape ? TITLE_PROP_TAB_LAND : TITLE_PROP_TAB_PORT))
				: (int)(Screen.getHeight(context) * (isLandscape ? TITLE_PROP_LAND : TITLE_PRO_PORT));

		Bundle args = getArguments();
		// A failure reading the arguments logs, finishes the activity, and falls back to an empty
		// Articulo so inflating the layout below can still run.
		if(args != null) {
			try {
				articulo = (ArticuloBase)args.getSerializable(KEY_NOTA);
				nombreSeccion = args.getString(KEY_NOMBRE);
				depthLevel = args.getInt(KEY_DEPTH_LEVEL);
				scrollPosition = args.getInt(KEY_SCROLL_POSITION, scrollPosition);
				idSeccion = args.getString(KEY_ID_SECCION, idSeccion);
				fromGalleryId = args.getInt(KEY_FROM_GALLERY_ID);
			} catch(RuntimeException re) {
				Log.e(TAG, "onCreateView() RuntimeException " + re.getMessage());
				getActivity().finish();
				articulo = new Articulo();
			}
		}
		View view = inflater.inflate(articulo.getLayoutId(), container, false);
		// Prepares the CierreFragment web view on the inflated layout before any content is built.
		createWebviewCierre(view, true);
		// A partial with no article yet is fetched. A URL starting with "https:" is used as is;
		// otherwise it is appended to the url_ws_articulos config value.
		if (articulo instanceof ArticuloParcial) {
			ArticuloParcial parcial = (ArticuloParcial) articulo;
			if(parcial.getArticulo() == null) {
				if(!Utilities.isNullorEmpty(parcial.getUrlArticulo())) {
					final String url = parcial.getUrlArticulo().startsWith("https:")
							? parcial.getUrlArticulo() : Utils.getDataManager(getContext())
							.getConfig("url_ws_articulos") + parcial.getUrlArticulo();
					Log.i(TAG, "onCreateView() [Cxense] opening: " + url);
					new JsonDownloader().parser(new WSNoticiasParser()).async(url, (success, json) -> {
						// The result is used only if the download succeeded, yielded an article,
						// and the fragment still has a view. The article's layout is inflated into
						// frame_deferred_container, so buildUI then finds its views through v.
						ArticuloBase article = (ArticuloBase) json.get("articulo");
						View v = getView();
						if(success && article != null && v != null) {
							parcial.setArticulo(article);
							// Abierta desde el boton "Guardar" de una notificacion push
							if (parcial.getSave()) Action.perform(Action.MI_CARPETA, getActivity(), article);
							FrameLayout flCont = v.findViewById(R.id.frame_deferred_container);
							LayoutInflater li = LayoutInflater.from(v.getContext());
							flCont.addView(li.inflate(parcial.getLayoutId(), flCont, false));
							buildUI(v,article);
							v.findViewById(R.id.detail_deferred_pbr).setVisibility(View.GONE);
							setArticuloId(parcial.getArticulo().getId());
						}
					});
				}
			} else {
				buildUI(view,parcial.getArticulo());
			}
		}
		else {
			buildUI(view,articulo);
		}
		return view;
	}

	/**
	 * The first touch stores its raw Y in tempY, and every touch updates lastY. Once they differ
	 * by more than 50 px while userScroll is true, checkCierre runs and this touch listener is
	 * removed for the rest of the view's life.
	 */
	private void checkScrollOnTouch(View v, MotionEvent event) {
		if (tempY == 0) tempY = (int) event.getRawY();
		lastY = (int) event.getRawY();
		Log.i(TAG,"nsv.setOnTouchListener() tempY: " + tempY + " , lastY: " + lastY);
		if(Math.abs(lastY - tempY) > 50) {

			Log.w(TAG, "checkCierreByScrollListener showCierreIfScroll() ("+lastY+" - "+tempY+") > 25 ? => checkCierre()");
			if(userScroll == true) {
				checkCierre(CierreApp.getStatusNav(getContext()));
				v.setOnTouchListener(null);
				userScroll = false;

				Log.e(TAG,"nsv.setOnTouchListener userScroll: " +  userScroll);
			}
		}
	}
	@Override
	public void onDestroyView() {
		// Finds the ad view by the "adnexus" tag set in buildAdvertisement; findViewWithTag
		// returns a single view, the first whose tag matches. It is destroyed through its parent
		// before the base class tears the view down.
		View view = getView();
		if(view != null) {
			View nexusAD = view.findViewWithTag("adnexus");
			if(nexusAD != null) {
				Log.i(TAG,"Encontro adnexus, realiza destroyNexus() ");
				AdvertisementNexus.destroyNexus((ViewGroup)nexusAD.getParent());
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		View view = getView();
		if(view != null) {
			final ViewPager pager = view.findViewById(R.id.prime_pager);
			if(pager != null) {
				pager.addOnPageChangeListener(opcListener);
				updatePrimePosition(pager.getCurrentItem(), false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if(view != null) {
			final ViewPager pager = view.findViewById(R.id.prime_pager);
			if(pager != null)
				pager.removeOnPageChangeListener(opcListener);
		}
	}

	@Override
	public CloseBehavior getCloseBehavior() {
		// The content is free when the article is free, when it is free for registered users and
		// the user is registered, or when the navigation status is "1". An article type of 8 is
		// reported as 1, and any other type as itself.
		final CloseBehavior cb = CloseBehavior.build(1);
		final ArticuloBase article =  getArticulo();
		final int tipo = article.getTipo();
		final boolean isAllowedByUser = CloseBehavior.isRegistered(getContext()) && article.isLibreReg();
		final boolean isFree = isAllowedByUser || article.isLibre() ||
				CierreApp.getStatusNavegacion().equals("1");
		cb.contentExperience(isFree
				, String.valueOf(((tipo != 8) ? tipo :  1))
				, String.valueOf(article.getId()), null)
				.notifyActivity("DetailActivity", String.valueOf(article.getId()));
		return cb;
	}

	@Override
	public String trialContentId() {
		ArticuloBase articulo = getArticulo();
		if(articulo != null) {
			return "Article:" + articulo.getId();
		} else return null;
	}
}
