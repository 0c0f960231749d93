/*
 * Shows a print edition as two horizontal rails and an ad slot: the top rail holds page thumbnails
 * of the group's first section and the bottom rail holds the group's sections. onAttach caches
 * screen size and orientation, and onCreateView uses them to size the containers before starting
 * three independent loads: the edition download (initViewTop), the section rail and the ad. The
 * edition download fills the shared field seccion, copies its pages into seccionActual, and only
 * then builds the top rail. Tapping a page thumbnail opens the page activity with seccionActual at
 * that position, and onDestroyView tears down any native ad left in the ad container.
 */
package com.tallevel.sociales.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.imagenes.ImageDownloader;
import com.tallevel.grdroid.imagenes.Thumbnail;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.adapters.ImpresaAdapter;
import com.tallevel.sociales.adapters.PageThumbnailAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.ImpresaArticulo;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.parser.PaginasEIContentHandler;
import com.tallevel.sociales.parser.SeccionImpresaParser;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImpresaFragment extends Fragment {

	private final static String TAG = "ImpresaFragment";
	//---lo actualmente visible
	private SeccionImpresa seccionActual;
	private List<Foto> data;
	/**
	 * Argument key for the group name; without arguments an empty string is passed to
	 * Utils.getGruposImpresa.
	 */
	public static final String KEY_GROUP = "IMPRESA_GROUP";
	public static final String PAGINA = "Página ";
	/**
	 * Only assigned when the edition download returns at least one page; the same list is
	 * persisted and shown.
	 */
	private List<PaginaImpresa> mPaginas;
	/**
	 * Kept in a field so refreshView can re-add this same view; refreshView does nothing once it
	 * is null.
	 */
	private Advertisement advertisement;

	//---para las proporcionalidades---//
	private final static double CANT_IMG_VISIBLES_RIEL_CELULAR = 2.8;
	/**
	 * Bottom-rail items visible across the portrait width, e.g. 1080 / 2.8 gives 385 px per phone
	 * item.
	 */
	private final static double CANT_IMG_VISIBLES_RIEL_TABLET_PORT = 3.8;

	/**
	 * Fraction of the portrait height given to the top rail container, e.g. 1920 * 0.4 = 768 px.
	 */
	private final static double PROPORTION_SIZE_TOP = 0.4;
	private final static double PROPORTION_SIZE_BOTTOM = 0.4;

	private final static double PROPORTION_SIZE_BOTTOM_TABLET = 0.3;

	private final static double PROPORTION_SIZE_FOOTER = 0.1;

	/**
	 * Filled in onAttach, which runs before onCreateView reads them.
	 */
	private int screenWidth, screenHeight;
	private boolean isTablet, isLandscape;

	/**
	 * Set in onCreateView (0.46 tablet, 0.44 phone) and applied by buildRielTop to the smaller
	 * screen side.
	 */
	private double mPercentSizeItemTop;

	private GrupoImpresa grupo;
	/**
	 * Empty instance that SeccionImpresaParser fills during the edition download.
	 */
	private SeccionImpresa seccion;

	private void initViewTop(){
		// Falls back to an empty section when the group has none, so the URL below is still built.
		seccionActual =  !Utilities.isNullorEmptyList(grupo.getSecciones())  ?  grupo.getSecciones().get(0) : new SeccionImpresa();

		// se obtiene el url de la edición
		String srvr = Utils.getDataManager().getConfig("url_impresa");
		// The URL is the configured server, then the publication date, a slash, the directory and
		// ".gz".
		String url = srvr + seccionActual.getFechaPub() + "/" + seccionActual.getDirectorio() + ".gz";
		// Captured as a final local so the callback and the page activity use the id of the
		// section chosen here.
		final String idEdicion = seccionActual.getId();
		
		Net.downloadJSON(url, null,
				new SeccionImpresaParser(seccion),
				new DownloadListener() {

					@Override
					public void onXMLReady(boolean success) {
						if (seccion != null) {
							
							// On success the pages go both to mPaginas and to seccionActual, so
							// the page activity opened on tap receives them; they are saved under
							// the edition id.
							if (!Utilities.isNullorEmptyList(seccion.getPaginas())) {
								mPaginas = seccion.getPaginas();
								seccionActual.setPaginas(seccion.getPaginas());
								Utils.getDataManager(getActivity()).savePaginasImpresa(idEdicion, mPaginas);
								buildRielTop(getView(), new ArrayList<Foto>(mPaginas), idEdicion);
							} else if (Utilities.isActivityAlive(getActivity())) {
								Toast.makeText(getActivity(),"No se logró descargar la edición.", Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onImagesReady() {
					}
				});
	}

	/**
	 * Creación del Riel top con las páginas de la edición elegida
	 * @param view El layout principal de este fragment
	 * @param data La galería
	 * @param idEdicion ID de la edición
	 */
	private void buildRielTop(View view, List<Foto> data, String idEdicion){
	
		// getView() is null until onCreateView returns and after the view is destroyed, and the
		// download callback can arrive at either time.
		if(view == null)
			return;
		
		RecyclerView rcy = (RecyclerView) view.findViewById(R.id.Impresa_rcy_thumbs);

		FragmentActivity activity = getActivity();

		if(rcy == null || activity == null) return;
   	
		double dimensionImage;

		// With a 1080x1920 phone this is 1080 * 0.44 = 475.2, rounded to 475 px for each
		// thumbnail.
		double maxSize = Math.min(screenHeight, screenWidth);

		dimensionImage = maxSize *  mPercentSizeItemTop;
		dimensionImage = ( int ) Math.round(dimensionImage);

		List<Foto> thumbs;
		LinearLayoutManager layoutManager;
			
		layoutManager = (LinearLayoutManager) rcy.getLayoutManager();
		// The cast requires the layout to give this RecyclerView a LinearLayoutManager.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		// Thumbnails keep the order of data, so an adapter position is also the page index passed
		// to the page activity.
		thumbs = cloneToThumbnailGallery(data, (int)dimensionImage);

		final PageThumbnailAdapter adapter = new PageThumbnailAdapter(activity.getLayoutInflater(), thumbs, (int)dimensionImage, idEdicion);
		adapter.setPhotoAdapterListener(position -> {
			View view1 = getView();

			final Foto fotos[] = data.toArray(new Foto[data.size()]);

			for(int x = 0; x < fotos.length; x++){

				String pie = fotos[x].getPie();

				if(pie.contains(PAGINA))
					pie = pie.replace(PAGINA, "");

			}

			MainActivity activity1 = MainActivity.getInstance();
			Log.i(TAG, "posicion onClick = " + position);
			// The activity is opened through MainActivity's instance, not through this fragment's
			// host.
			ImpresaPaginaActivity.open(activity1, seccionActual, position, idEdicion);
		});

		rcy.setAdapter(adapter);
		
		ImageDownloader thumbnailDownloader = new ImageDownloader(activity, thumbs.toArray(new Thumbnail[0]), adapter);
		thumbnailDownloader.setNotifyInterval(3 + 1);
		thumbnailDownloader.start();
	}

	/**
	 * Método para el rielbottom, nada más muestra accesos directos a las secciones. Manda llamar a un adaptador 
	 * especial para el riel bot
	 * @param inflater LayoutInflater
	 * @param view La vista base que contiene el riel
	 * @param sizeDimensionImage Tamaño de cada imagen del riel
	 */
	private void buildRielBottom(LayoutInflater inflater, View view, int sizeDimensionImage){
		
		RecyclerView rc = (RecyclerView) view.findViewById(R.id.Impresa_rcy_ediciones);

		// Same LinearLayoutManager requirement as in the top rail; there is no null check here, so
		// the view must contain this id.
		LinearLayoutManager layoutManager = (LinearLayoutManager) rc.getLayoutManager();

		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		ImpresaAdapter adapter = new ImpresaAdapter(inflater, sizeDimensionImage , grupo);

		rc.setAdapter(adapter);

		// The array copy makes each SeccionImpresa a Thumbnail for the downloader, with the
		// adapter as its target.
		ImageDownloader thumbnailDownloader = new ImageDownloader(getActivity(), grupo.getSecciones().toArray(new Thumbnail[0]), adapter);
		thumbnailDownloader.setNotifyInterval(3 + 1);
		thumbnailDownloader.start();
	}
	
	/**
	 * Clona las fotos con la URL del thumbnail ajustada al tamaño indicado
	 * @param thumbs Las fotos cargadas
	 * @param limitWidth Alto del thumbnail; el ancho se obtiene a partir de él
	 * @return Las fotos clonadas para la galería
	 */
	private List<Foto> cloneToThumbnailGallery(List<Foto> thumbs, int limitWidth){

		List<Foto> cloned = new ArrayList<Foto>();

		// The width is derived from the given height, e.g. (int)(475 * 0.92503536) = 439.
		int width = (int) (limitWidth * 0.92503536F);

		for(Foto t : thumbs){

			Foto c = new Foto();

			c.setPie(t.getPie());
			c.setTipowss(t.getTipowss());
			c.setImgVertical(t.isImgVertical());
			c.setIt(t.getIt());

			//---no clonamos nada que sea bytes del thumbnail, se sobreescribe
			c.setThumbnailBytes(null);

			c.setImageUrl(t.getImageUrl());
			c.setThumbnailUrl(t.getThumbnailUrl());

			// The full image URL is preferred and the thumbnail URL is used when it is empty; URLs
			// already holding "imagetransformer" are kept as they are.
			String url = Utilities.isNullorEmpty(c.getImageUrl()) ? c.getThumbnailUrl() : c.getImageUrl();
			if (!url.contains("imagetransformer")) {
				url = Utils.getTransformedURL(url, width, limitWidth);
			}
			c.setThumbnailUrl(url);

			cloned.add(c);
		}

		return cloned;
	}

	/**
	 * Exits early when the user profile check (level 2) fails, when there is no view, or when the
	 * "impresaportada" config says not to show an ad; otherwise it builds a native or an HTML ad.
	 */
	private void downloadAdvertisement(View view) {
		if (!Utils.showAdsByUserProfile(getActivity(), 2)){
			Log.e(TAG, "Anuncios PerfilSuscriptor: NO Muestra anuncios!");
			return;
		}

		if(view == null)return;

		Context context = view.getContext();
		float density = Screen.getDensidad(context);
		DataBaseManager dataManager = Utils.getDataManager();
		AdConfig adc = dataManager.getAdConfig("impresaportada");

		boolean native_ad = adc.getAdType() == 1;

		if(!adc.shouldShowAd(adc.getPlacement(context), native_ad))
			return;

		// Closing hides and empties the container and records the close time under the same config
		// key.
		View.OnClickListener listener = v -> {
			View v1 = getView();
			if (v1 == null)
				return;
			v1.findViewById(R.id.Impresa_rly_ad).setVisibility(View.GONE);
			((ViewGroup)v1.findViewById(R.id.Impresa_rly_ad)).removeAllViews();

			Utils.getDataManager(v.getContext()).saveAdConfigTimestamp("impresaportada", System.currentTimeMillis());
		};

		final ViewGroup frameLayout = (ViewGroup)view.findViewById(R.id.Impresa_rly_ad);

		if(native_ad){
			// The native path fills the container only when the config has placements, sizing it
			// to the ad height for the screen width.
			if(adc.hasPlacements()){
				adc.setOpenExBrowser(dataManager.getConfig("ad_open_browser"));

				AdvertisementNexus adn = AdvertisementNexus.getInstance(context, adc);
				adn.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener(){
					@Override
					public void onAdLoaded(AdvertisementNexus adn){

					}

					@Override
					public void onAdFailed(){ Log.e("AdvertisementNexus", "Impresa onAdFailed"); }
				});

				//---aquí le acomodamos al container su altura correcta
				ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
				params.height = adn.getAdHeight(Screen.getWidth(context));

				// Any earlier native ad in the container is destroyed before it is cleared and
				// reused.
				AdvertisementNexus.destroyNexus(frameLayout);

				frameLayout.removeAllViews();
				frameLayout.addView(adn);
			}
		} else {
			frameLayout.removeAllViews();

			// Pixels are converted to dp for the ad URL, e.g. 1080 px at density 3 gives 360.
			int width = (int)(Screen.getWidth(context)/density);
			int height = (int)(Screen.getHeight(context)/density);
			String url = Utils.processAdUrl(view.getContext(), adc.getUrl(), width, height, null, null);
			String ignoreDomains = Utils.getDataManager(view.getContext()).getConfig("ignore_domains");
			advertisement = Advertisement.getInstance(view.getContext(), url, adc, new ADListener() {
				@Override
				public void onADSuccess(BaseAdvertisement advertisement) {}

				@Override
				public void refreshView(BaseAdvertisement advertisement) {
					View view1 = getView();
					if (view1 == null || ImpresaFragment.this.advertisement == null)
						return;

					RelativeLayout frame = (RelativeLayout) view1.findViewById(R.id.Impresa_rly_ad);

					frame.removeAllViews();
					frame.addView(ImpresaFragment.this.advertisement);
					// The HTML size is in dp and becomes pixels here, e.g. 320 dp at density 3 is
					// 960 px.
					int w = (int) (advertisement.getHtmlWidth() * density);
					int h = (int) (advertisement.getHtmlHeight() * density);

					//---aquí le acomodamos al container su altura correcta
					frame.getLayoutParams().width = w;

					//se ajusta la altura al contenido html, salvo anuncios siempre visibles
					if(!adc.isSiempreVisible())
						frame.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

					ImpresaFragment.this.advertisement.setDimens(w, h);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ImpresaFragment.this.advertisement.getView().getLayoutParams();
					// The ad view must already have RelativeLayout params, because the frame is a
					// RelativeLayout.
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

					frame.requestLayout();
				}
			}, ignoreDomains, false);
			advertisement.setCloseListener(listener);

			// Unless the ad is always visible, the container starts at height 0 and grows only
			// when refreshView sets WRAP_CONTENT.
			frameLayout.getLayoutParams().height = adc.isSiempreVisible() ? adc.getAdContainerHeight(context) : 0;
		}
	}

	@Override
	public void onAttach(Context context){

		// Cached before super so onCreateView, which runs later, can size the rails without a
		// Context.
		isTablet = Screen.isTablet(context);
		isLandscape = Screen.isLandscape(context);

		screenWidth = Screen.getWidth(context);
		screenHeight = Screen.getHeight(context);

		super.onAttach(context);
	}

	public void downloadNoticias(SeccionImpresa seccion){
		final ArrayList<PaginaImpresa> noticias = new ArrayList<>();

		final String idNoticias  = "7207241";

		String srvr = "https://movil.noticias.example/android/diario/edicionimpresa/NoticiasNS/20190724/";
		String url = srvr + idNoticias+".xml";

		Net.downloadXML(url, Xml.Encoding.UTF_8, new PaginasEIContentHandler(noticias), new DownloadListener() {
			@Override
			public void onXMLReady(boolean success) {
			}

			@Override
			public void onImagesReady() {
			}
		});
	}

	/**
	 * For every page of the field seccion, sets the articles from the page in paginas that has the
	 * same page number.
	 */
	public void fillArticles(List<PaginaImpresa> paginas){
		for(PaginaImpresa pagina : seccion.getPaginas())
			pagina.setArticulos(getArticles(paginas, pagina.getNumPag()));
	}

	/**
	 * Returns the article list of the first page with that number, or a new empty list if none
	 * matches.
	 */
	public List<ImpresaArticulo> getArticles(List<PaginaImpresa> paginas, int numPag){
		List<ImpresaArticulo> articles = new ArrayList<>();

		for(PaginaImpresa pagina : paginas){
			if(numPag == pagina.getNumPag()){
				articles = pagina.getArticulos();
				break;
			}
		}

		return articles;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Bundle args = getArguments();

		View view = inflater.inflate(R.layout.fragment_impresa, container, false);

		String grupoImpresa = args != null ? args.getString(KEY_GROUP) : "";
		grupo = Utils.getGruposImpresa(grupoImpresa, Utils.getGrupoImpresa().getIdGrupo());

		seccion = new SeccionImpresa();

		//---nos proporcionan el x y el y
		int first =  isLandscape ? screenHeight : screenWidth ;

		int second =  isLandscape ? screenWidth : screenHeight  ;

		int sizeDimensionImageRielBot;

		if (isTablet) {
			mPercentSizeItemTop = 0.46;
			// On a 1200 px wide tablet, 1200 / 3.8 = 315.7, truncated to 315 px.
			sizeDimensionImageRielBot = (int) (first / CANT_IMG_VISIBLES_RIEL_TABLET_PORT);
		} else {
			mPercentSizeItemTop = 0.44;
			sizeDimensionImageRielBot = (int) (first / CANT_IMG_VISIBLES_RIEL_CELULAR);
		}

		//---height de la imágen ajustada al nuevo height del riel bot
		double heightItemImagenSize = sizeDimensionImageRielBot
				+ (16f * Utils.getDensity(inflater.getContext()));

		View v;
		ViewGroup.LayoutParams params;

		v = view.findViewById(R.id.Impresa_rly_TopRiel);
		params = v.getLayoutParams();
		params.height = (int) (second * PROPORTION_SIZE_TOP);

		v = view.findViewById(R.id.Impresa_rly_BottomRiel);
		params = v.getLayoutParams();
		params.height = (int) (heightItemImagenSize);

		v = view.findViewById(R.id.Impresa_rly_BottomRielFinal);
		params = v.getLayoutParams();
		params.height = (int) (second * PROPORTION_SIZE_FOOTER);

		// Only starts the edition download; the top rail is built later in its callback, once
		// getView() is no longer null.
		initViewTop();
		
		buildRielBottom(inflater, view, sizeDimensionImageRielBot);

		downloadAdvertisement(view);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		if(view != null){
			// Releases the native ad before the view goes away; HTML ads are not touched here.
			AdvertisementNexus.destroyNexus((ViewGroup) view.findViewById(R.id.Impresa_rly_ad));
		}
		super.onDestroyView();
	}
}
