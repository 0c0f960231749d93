package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.sociales.R;
import com.tallevel.sociales.fragments.GalleryGridFragment;
import com.tallevel.sociales.fragments.GalleryPagerFragment;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GalleryActivity
 *
 * Actividad interna utilizada mediante comunicaci&oacute;n con los fragmentos para cargar la galer&iacute;a
 *
 */
@SuppressWarnings("unused")
public class GalleryActivity extends ParentActivity {

	public static final String TAG = "GalleryActivity";

	// key param de MainFragment
	public static final String KEY_ID_ARTICULO = "idArticulo";
	public static final String KEY_ID_PRODUCTO = "idProducto";
	public static final String KEY_POSITION = "position";

	public static final String KEY_ROTATE_IMAGE = "rotateImage";

	public static final String KEY_FROM_ARTICLE = "fromArticle";

	public static final String KEY_GALERIA = "keyGaleria";

	public static final String KEY_IS_PRIME = "is_prime";

    public static final String KEY_ID_EI = "idEI";

	// Static String para guardar instance state
	public static final String KEY_SHOW_INFO = "showInfo";
	public static final String SCROLLTOPOS = "scrollToPos";
	public static final String KEY_SHOW_THUMBNAILS = "showThumbnails";

	public static final String KEY_ARTICULO_BASE_GA= "key_articulo_base_GA";

	// Datos del articulo
	private String idArt;
	private String idProd;
	private String idEI;

	private int fromArticle;

	private boolean rotateImage;
	private boolean scrollGrid; // Mostrar el grid al inicio
	private boolean showThumbnails;
	private boolean showInfo = true;
	private boolean isPrime;

	// Indice actual del viewPager
	private int currentItem;

	private ArticuloGaleria galeria;
	private ArticuloBase articuloBase;

	/**
	 *
	 * Inicia la actividad de la galería con los parametros necesarios para
	 * descargar los items
	 *
	 * @param ctx Context
	 * @param idArticulo ID articulo
	 * @param idProducto ID producto
	 * @param position Item a cargar (0 por default)
	 */

	public static void open(Context ctx, String idArticulo, String idProducto, int fromArticle, int position) {
		// A null context makes this a no-op; the other open overloads dereference ctx without
		// checking.
		if (ctx != null)
			ctx.startActivity(new Intent(ctx, GalleryActivity.class)
					.putExtra(KEY_ID_ARTICULO, idArticulo)
					.putExtra(KEY_ID_PRODUCTO, idProducto)
					.putExtra(KEY_POSITION, position)
					.putExtra(KEY_ROTATE_IMAGE, false)
					.putExtra(KEY_FROM_ARTICLE, fromArticle));
	}

	/**
	 * Inicia la actividad de la galería con los paramentros necesarios para
	 * desplegar los Items
	 *
	 * @param ctx Context
	 * @param galeria Objeto {@link ArticuloGaleria} que contiene la lista de elementos
	 * @param position Item a cargar (0 por default)
	 */
	public static void open(Context ctx, ArticuloGaleria galeria, int position, boolean isFromBe, boolean isLibre){
		// No id extras are set here, so the grid later falls back to the gallery object itself.
		// isFromBe is stored as the rotate flag and isLibre as the prime flag.
		ctx.startActivity(new Intent(ctx, GalleryActivity.class)
				.putExtra(KEY_GALERIA, galeria)
				.putExtra(KEY_POSITION, position)
				.putExtra(KEY_ROTATE_IMAGE, isFromBe)
				.putExtra(KEY_IS_PRIME, isLibre));
	}

	/**
	 * Inicia la actividad de la galería con los parametros necesarios para
	 * descargar los items
	 *
	 * @param ctx Context
	 * @param articulo Articulo {@link ArticuloBase}
	 */
	public static void open(Context ctx, ArticuloBase articulo) {
		ArticuloGaleria galeria = null;
		List<ArticuloBase> lstExtras = null;
		if (articulo.getExtras() != null) {
			lstExtras = articulo.getExtras().getLstExtras();
		}

		// If several extras are galleries, the last one found wins, because the loop keeps
		// overwriting the same variable.
		if (!Utils.isNullorEmptyList(lstExtras)) {
			for (ArticuloBase articuloBase : lstExtras) {
				if (articuloBase instanceof ArticuloGaleria) {
					galeria = (ArticuloGaleria) articuloBase;
				}
			}
		}

		// The gallery extra may be null here; takeExtras then builds a gallery from the article's
		// own photos.
		ctx.startActivity(new Intent(ctx, GalleryActivity.class)
				.putExtra(KEY_ARTICULO_BASE_GA, articulo)
				.putExtra(KEY_GALERIA, galeria));
	}

	/**
	 * Actualiza la p&aacute;gina actual
	 * @param text Cadena a mostrar
	 */
	public void updatePageText(String text){
		TextView tv = findViewById(R.id.txt_gallery_page);
		tv.setText(text);
	}

	/**
	 * Establecer el indice actual del viewPager o en las operaciones de rotaci&oacute;n
	 * @param currentItem Indice de item actual
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	/**
	 * Obtener el indice actual del viewPager o en donde se encuentra en las operaciones de rotaci&oacute;n
	 * @return Indice de item actual
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Cargar en el contenedor principal el fragmento GalleryGridFragment con la misma
	 * gal&iacute;a donde se est&aacute; trabajando
	 */
	public void loadGrid() {
		FragmentManager fm = getSupportFragmentManager();
		// This skips the transaction when the grid is already showing, so repeated calls never
		// stack a second grid on the back stack.
		if(!(fm.findFragmentById(R.id.gallery_main_frame) instanceof GalleryGridFragment)) {
			FragmentTransaction ft = fm.beginTransaction();
			// Identificar si es una galería unica (sin idProducto)
			if (!Utils.isNullorEmpty(idEI)) {
				// The source is chosen in a fixed order: idEI first, then the idArt and idProd
				// pair, then the in-memory gallery. The grid opens at currentItem.
				ft.replace(R.id.gallery_main_frame,
						GalleryGridFragment.getInstance(idEI, currentItem),
						"GalleryGridFragment");
			} else if (!Utils.isNullorEmpty(idArt) && !Utils.isNullorEmpty(idProd)) {
				ft.replace(R.id.gallery_main_frame,
						GalleryGridFragment.getInstance(idArt, idProd, currentItem),
						"GalleryGridFragment");
			} else {
				ft.replace(R.id.gallery_main_frame,
						GalleryGridFragment.getInstance(galeria, currentItem), "GalleryGridFragment");
			}
			// The grid goes on the back stack so that Back returns to the pager that was showing
			// before.
			ft.addToBackStack("GalleryGridFragment");
			ft.commit();
		}
	}


	/**
	 * Dispara el evento click en el boton de detalles
	 */
	public void onPhotoDetailClick(View v) {
		if (findViewById(R.id.btn_info_gallery) != null)
			findViewById(R.id.btn_info_gallery).performClick();
	}

	/**
	 * Carga los fragmentos en el contenedor princiapl
	 * @param fragment Fragmento a cargar
	 * @param tag Etiqueta del fragmento a cargar
	 * @param bs Agregar o no el fragmento al backStack (true/false)
	 */
	private void loadFragment(Fragment fragment, String tag, boolean bs) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.gallery_main_frame, fragment, tag);
		// When bs is false, Back leaves the activity instead of returning to a previous fragment.
		if (bs) ft.addToBackStack(tag);
		ft.commit();
	}

	/**
	 * Obtener los parametros con los que se iniciala galer&iacute;a
	 */
	private void takeExtras(){
		Bundle bundle = getIntent().getExtras();

		if (bundle != null){
			// If the key is missing, the position defaults to 0.
			currentItem	= bundle.getInt(KEY_POSITION);
			galeria = (ArticuloGaleria) bundle.getSerializable(KEY_GALERIA);
			articuloBase = (ArticuloBase) bundle.getSerializable(KEY_ARTICULO_BASE_GA);
			if(articuloBase != null) {
				List<Foto> fotosFinal = new ArrayList<>();
				// This cast assumes the article extra is always an Articulo; any other
				// ArticuloBase throws ClassCastException.
				List<MediaElement> fotos = ((Articulo)articuloBase).getPrime();
				if(!Utils.isNullorEmptyList(fotos)) {
					for(MediaElement m : fotos) {
						if(m instanceof Foto) {
							fotosFinal.add((Foto)m);
						}
					}
				}

				// The article's Foto items come first, followed by the gallery's own photos. For
				// example, 2 article photos plus 5 gallery photos give 7, with the gallery's first
				// photo at index 2.
				if(galeria != null) {
					fotosFinal.addAll(Arrays.asList(galeria.getFotos()));
					galeria.setFotos(fotosFinal.toArray(new Foto[]{}));
				} else {
					galeria = new ArticuloGaleria();
					galeria.setFotos(fotosFinal.toArray(new Foto[]{}));
				}
			}
		}
	}

	/**
	 * Inicializar los atrubotos y opciones con los que se carga la galeria desde los parametros
	 * iniciales
	 */
	private void initAttributes(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rotateImage = extras.getBoolean(KEY_ROTATE_IMAGE, false);
			idArt = extras.getString(KEY_ID_ARTICULO);
			idProd = extras.getString(KEY_ID_PRODUCTO);
			fromArticle = extras.getInt(KEY_FROM_ARTICLE);
            idEI = extras.getString(KEY_ID_EI);
			isPrime = extras.getBoolean(KEY_IS_PRIME, false);
		}

		// takeExtras runs after the plain extras are read, and it can replace currentItem and
		// galeria.
		takeExtras();

		// Extras/instance state
		if(savedInstanceState != null) {
			// Saved state takes priority over the intent values, so rotation keeps the page the
			// user was on instead of the starting position.
			currentItem = savedInstanceState.getInt(KEY_POSITION);
			scrollGrid = savedInstanceState.getBoolean(SCROLLTOPOS);
			showThumbnails = savedInstanceState.getBoolean(KEY_SHOW_THUMBNAILS);
			showInfo = savedInstanceState.getBoolean(KEY_SHOW_INFO);
			rotateImage = savedInstanceState.getBoolean(KEY_ROTATE_IMAGE);
			isPrime = savedInstanceState.getBoolean(KEY_IS_PRIME);
        }
	}

	/**
	 * Inicializar los listener principales de la aplicaci&oacute;n
	 */
	private View.OnClickListener ocListener;
	private void setupListeners() {
		ocListener = view -> onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// verificar y establecer los atributos
		initAttributes(savedInstanceState);
		// The listener must exist before the back button is wired up below; otherwise it would be
		// given a null listener.
		setupListeners();

		// Si es nulo se carga el fragmento inicial
		// sino se mantiene el fragmentManager
		if (savedInstanceState == null) {
			// A restored activity skips this block because the FragmentManager brings back the
			// previous fragments itself. The article path takes priority over the gallery-only
			// path.
			if (articuloBase != null) {
				loadFragment(GalleryPagerFragment.getInstance(articuloBase, galeria, rotateImage),
						"GalleryPagerFragment", false);
			} else if (galeria != null) {
				loadFragment(GalleryPagerFragment.getInstance(galeria, rotateImage, isPrime),
						"GalleryPagerFragment", false);
			}
		}

		findViewById(R.id.detail_btn_back).setOnClickListener(ocListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SCROLLTOPOS, scrollGrid);
		outState.putBoolean(KEY_SHOW_THUMBNAILS, showThumbnails);
		outState.putBoolean(KEY_SHOW_INFO, showInfo);
		outState.putInt(KEY_POSITION, currentItem);
		outState.putBoolean(KEY_ROTATE_IMAGE, rotateImage);
		outState.putBoolean(KEY_IS_PRIME, isPrime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public CloseBehavior getCloseBehavior()
	{
		CloseBehavior cb = CloseBehavior.build(1);
		if (galeria != null)
		{
			// Content counts as open when the user is registered and the gallery is free for
			// registered users, when the gallery is free, or when the navigation status is "1".
			cb.contentExperience(
					(CloseBehavior.isRegistered(this) && galeria.isLibreReg()) ||
							galeria.isLibre() ||
							CierreApp.getStatusNavegacion().equals("1"),
					String.valueOf(galeria.getTipo()),
					String.valueOf(galeria.getId()),
					null)
					.notifyActivity(TAG, String.valueOf(galeria.getId()));
		}
		return cb;
	}

}
