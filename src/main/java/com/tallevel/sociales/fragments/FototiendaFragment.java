/*
 * Shows a photo-archive search screen. Before any search it downloads a JSON feed of recent items
 * and lists it. After a search it pages through XML results into a grid whose column count depends
 * on device type and orientation. A search starts from the keyboard action, from the search
 * button, or once from the name given to getInstance in onResume. executeSearchAndSetResults
 * checks the dates and text, sends an analytics event, resets the list and calls downloadPage for
 * page 0. Later pages are requested from the scroll listener, and state is saved to a ViewModel in
 * onStop and read back in onCreate and onCreateView.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.adapters.FototiendaAdapter;
import com.tallevel.sociales.adapters.LoMasRecienteAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.dialogs.SeccionesDialog;
import com.tallevel.sociales.objects.Fototienda;
import com.tallevel.sociales.objects.FototiendaPage;
import com.tallevel.sociales.objects.LoMasReciente;
import com.tallevel.sociales.parser.FotoTiendaContentHandler;
import com.tallevel.sociales.parser.LoMasRecienteParser;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.FototiendaFragmentViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FototiendaFragment extends Fragment {

	private static final String TAG = "FototiendaFragment";
	//Numero de columnas para la disposicion del RecyclerView
	private static final int COL_CEL_PORT = 1;
	private static final int COL_CEL_LAND = 2;
	private static final int COL_TBL_PORT = 2;
	private static final int COL_TBL_LAND = 3;

	/**
	 * Page size used when the num_paginacion config value cannot be read as an int.
	 */
	private static final int DEFAULT_MAX_ELEMENTS = 200;
	private static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * Pages are zero-based, so the last page is totalPages - 1 in downloadPage and
	 * showingItemsSearched.
	 */
	private static final int FIRST_PAGE = 0;

	/**
	 * An image URL that already contains this text is left unchanged, so repeated passes over the
	 * list never transform a URL twice.
	 */
	private static final String CHECK_TRANSFORMER = "imagetransformer";
	private static final String urlResource = "https://FototiendaSociales";

	/**
	 * Query parameter names sent with each page request in downloadPage.
	 */
	private static final String PFECHAFIN = "fechaFin";
	private static final String PFECHAINI = "fechaIni";
	private static final String PPLAZA = "plaza";

	// llaves de los parametros get
	private static final String PSEARCH = "search";
	private static final String PIDCATEGORIA = "idCategoria";
	private static final String PSIZE = "size";
	private static final String PPAGINA = "page";

	private static final String KEY_SEARCH = "Search_FT";
	private static final String KEY_AUTOSEARCH_TEXT = "autosearch";
	private static final String KEY_TXT_DATE_INI = "FTF.key_date_ini";
	private static final String KEY_TXT_DATE_FIN = "FTF.key_date_fin";
	private static final String KEY_BUSQUEDA_AVANZADA = "lytBusquedaAvanzada";
	private static final String KEY_SECCION_IDS = "seccionIds";
	private static final String KEY_SECCION_NOMBRES = "seccionNombres";
	private static final String KEY_FECHA_INI = "fechaInicio";
	private static final String KEY_FECHA_FIN = "fechaFin";
	private static final String KEY_ID_SECCION = "idSeccion";
	private static final String KEY_CAN_REQUEST = "FTF.key_can_request";
	private static final String KEY_CURRENT_PAGE = "FTF.key_current_page";
	private static final String KEY_TOTAL_PAGES = "FTF.key_total_pages";
	private static final String KEY_RECYCLER_STATE_SEARCH = "FTF.key_recycler_state_SEARCH";
	private static final String KEY_RECYCLER_STATE_LMR = "FTF.key_recycler_state_LMR";
	private static final String KEY_TOTAL_PHOTOS = "FTF.total_photos";

	/**
	 * Display texts of the dates restored from the ViewModel; hideAndShowViews uses them when a
	 * picker label still says "Sin selección".
	 */
	private String dateIni, dateFin;
	private Button btnBusquedaAvanzada;

	/**
	 * Declaracón de variables globales
	 */
	private StringBuilder extra;
	private RecyclerView recyclerResults;

	/**
	 * Set to true when the user starts a search, so executeSearchAndSetResults rereads the
	 * EditText and drops the previous results.
	 */
	private boolean canRequestAgain;
	private FrameLayout lytBusquedaAvanzada;
	private TextView txtSecciones;
	private TextView txtFechaIni;
	private TextView txtFechaFin;
	private EditText txtBusqueda;
	private ProgressBar progress;
	private TextView txt_loMasReciente;
	private TextView txt_total;
	private TextView txt_date;
	private TextView txt_suburbanas;

	/**
	 * Paged search results. When more pages remain, a trailing null entry marks the end; the
	 * scroll listener watches for that entry to fetch the next page. Null as a whole means no
	 * search has shown results yet.
	 */
	private List<Fototienda> lstFototiendaElements;
	private List<LoMasReciente> lstLoMasReciente;
	/**
	 * Page object filled by FotoTiendaContentHandler for the request in flight; it is replaced by
	 * each call to downloadPage.
	 */
	private FototiendaPage ftPage;
	private SeccionesDialog.SeccionesDialogListener seccionesListener;
	private DatePickerDialog.OnDateSetListener fechainicioListener;
	private DatePickerDialog.OnDateSetListener fechafinListener;

	private SimpleDateFormat sdfFechaParam;

	/**
	 * Selected section ids, either one id or several separated by commas; sent as idCategoria and
	 * checked in sendInfoStatBusqueda.
	 */
	private String seccionIds;
	private String seccionNombres;
	private String idSeccionFT;

	private String urlImg;

	/**
	 * Read from the ViewModel in onCreate and written back in onStop.
	 */
	private boolean busquedaConfig;

	private int totalElements;

	/**
	 * Last page merged into the list; the next request asks for currentPage + 1.
	 */
	private int currentPage;

	/**
	 * Grid columns chosen in onCreateView (1 to 3); a value of 1 gives a plain
	 * LinearLayoutManager.
	 */
	private int cols;
	private int totalPages;
	private int pageSize;
	/**
	 * Page asked for by the latest downloadPage call; a response whose page differs is treated as
	 * no results.
	 */
	private int requestedPage;
	/**
	 * Acts as a lock on paging. It is cleared when a request is sent and set again when that
	 * response is handled, so scrolling cannot start a second download while one is pending.
	 */
	private boolean canRequestPage;
	private boolean flag = false;

	/**
	 * Search text given to getInstance. onResume runs it as a search once, while no results exist;
	 * when it is empty, onCreateView loads the recent-items feed instead.
	 */
	private String name;
	private String search;
	/**
	 * Text of the search being shown. It is copied to search when a download starts, and passed to
	 * each new FototiendaAdapter.
	 */
	private String textoBusqueda;
	
	/**
	 * Search dates as yyyyMMdd strings. onStart fills them with one year ago and today when they
	 * are still null.
	 */
	private String fechaBusquedaInicial;
	private String fechaBusquedaFinal;
	private FototiendaAdapter mAdapter;
	private LoMasRecienteAdapter adapter;

	private RecyclerView.OnScrollListener scrollListener;

	private FototiendaFragmentViewModel viewModel;

	/**
	 * Factory method that stores the name on a fresh instance. onCreate passes it to the ViewModel
	 * factory, and onResume runs it as the first search.
	 */
	public static FototiendaFragment getInstance(String name) {
		FototiendaFragment fragment = new FototiendaFragment();
		fragment.name = name;
		return fragment;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		// Sends the screen-view analytics event before the fragment is attached.
		Utils.sendInfostats(context, "121", "DesarrolloMovil_37", null, false, InfoStats3.getEdicion(context));
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Parser for the yyyyMMdd date strings; getMillis uses it to set up the date pickers.
		sdfFechaParam = new SimpleDateFormat("yyyyMMdd", Utils.LOCALE_MX);

		// Called by SeccionesDialog. It keeps the chosen ids and shows the names; setSelected lets
		// a long label scroll as marquee text.
		seccionesListener = new SeccionesDialog.SeccionesDialogListener() {
			@Override
			public void onApply(String idSecciones, String names) {
				seccionIds = idSecciones;
				txtSecciones.setText(names);
				txtSecciones.setSelected(true);
			}

			@Override
			public void onCancel() {

			}
		};

		// Escucha cuando llega el setDate y le asigna el texto al txtFechaIni
		fechainicioListener = (DatePicker view, int year, int month, int dayOfMonth) -> {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Utils.LOCALE_MX);
			txtFechaIni.setText(sdf.format(Utils.getDate(year, month, dayOfMonth)));
			SimpleDateFormat sdfa = new SimpleDateFormat("yyyyMMdd", Utils.LOCALE_MX);
			fechaBusquedaInicial = sdfa.format(Utils.getDate(year, month, dayOfMonth));
		};

		// Escucha cuando llega el setDate y le asigna el texto al txtFechaFin
		fechafinListener = (DatePicker view, int year, int month, int dayOfMonth) -> {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Utils.LOCALE_MX);
			txtFechaFin.setText(sdf.format(Utils.getDate(year, month, dayOfMonth)));
			SimpleDateFormat sdfa = new SimpleDateFormat("yyyyMMdd", Utils.LOCALE_MX);
			fechaBusquedaFinal = sdfa.format(Utils.getDate(year, month, dayOfMonth));
		};

		// Asks for the next page once scrolling stops and the last fully visible row is the null
		// placeholder at the end of the list.
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView mRecycler, int newState) {
				super.onScrollStateChanged(mRecycler, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisibleItem = -1;
					RecyclerView.LayoutManager mRecyclerLayoutManager = mRecycler.getLayoutManager();
					if (mRecyclerLayoutManager instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerLayoutManager;
						lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
					}
					if (canRequestPage && lastVisibleItem != -1 && lstFototiendaElements.size() > lastVisibleItem && lstFototiendaElements.get(lastVisibleItem) == null) {
						downloadPage(+currentPage + 1);
					}
				}
			}
		};

		// The ViewModel must exist before its saved values are copied into the fields below.
		initViewModel();
		textoBusqueda = viewModel.getTextoBusqueda();
		busquedaConfig = viewModel.isMostrarBusquedaAvanzada();
		fechaBusquedaInicial = viewModel.getFechaBusquedaIni();
		fechaBusquedaFinal = viewModel.getFechaBusquedaFin();
		seccionIds = viewModel.getSeccionIds();
		seccionNombres = viewModel.getTxtSecciones();
		idSeccionFT = viewModel.getIdSeccionFT();
		// On a fresh start the ViewModel name replaces the one set by getInstance. On recreation
		// the provider returns the existing ViewModel and name stays as it is.
		if (savedInstanceState == null) {
			name = viewModel.getName();
		}
	}

	/**
	 * Returns a linear list for one column, or a grid with a span lookup for more. Each item takes
	 * the span the adapter reports. A span of 0 or less, or no adapter, makes the item fill the
	 * row: with cols 3 and colSpan 0, the item spans 3.
	 */
	private RecyclerView.LayoutManager getLayoutManager() {
		RecyclerView.LayoutManager layoutManager;
		if (cols == 1) {
			layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		} else {
			GridLayoutManager glm = new GridLayoutManager(getContext(), cols, RecyclerView.VERTICAL, false);
			glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int colSpan = (mAdapter != null) ? mAdapter.getColSpan(position) : 0;
					return colSpan > 0 ? colSpan : cols;
				}
			});
			layoutManager = glm;
		}
		return layoutManager;
	}


	/**
	 * Builds the extra analytics text and sends it. For id DesarrolloMovil_43, search "boda" and
	 * section label "Norte", the result is
	 * grcifp=DesarrolloMovil_43&grcd1="busquedapalabras:boda"&grcd2='edicion:norte'. The section
	 * label is lower-cased, and search is read as the field stands when the method is called.
	 */
	private void buildTextInfoStat(String parameterId) {
		extra = new StringBuilder();
		extra.append("grcifp=");
		extra.append(parameterId);
		extra.append("&grcd1=\"busquedapalabras:");
		extra.append(search);
		extra.append("\"");
		extra.append("&grcd2=\'edicion:");
		extra.append(txtSecciones.getText().toString().toLowerCase());
		extra.append("\'");
		Log.i(TAG, "fp: " + parameterId + " extra: " + extra.toString());
		Utils.sendInfostats(getContext(), "121", parameterId, null, false, extra.toString());
	}

	/* Se tiene que hacer un envio de evento a infostats

		Caso cuando se realiza una búsqueda de palabras o frase. Fototienda Sociales. Edición '----'
		Caso cuando se realiza una búsqueda a partir del click en la palabra usuario.  Fototienda Sociales. Edición '----'.

		DesarrolloMovil_XX
		busquedapalabras:"texto ingresado"
		edicion:'----'

		Ejemplo Palabras Clave: 
		busquedapalabras:"textoingresado"
	*/

	private void sendInfoStatBusqueda() {
		Log.i("sendInfoStat", "secciones: " + txtSecciones.getText() + " secciones ids: " + seccionIds);
		// A single section id is mapped to an event id that depends on the idplaza resource. An id
		// with no match is only logged and sends no event. Null or comma-separated ids fall to the
		// general event in the else branch.
		if (seccionIds != null && !seccionIds.contains(",")) {
			if (getResources().getString(R.string.idplaza).equals("1")) {
				switch (seccionIds) {
					case "84":
						buildTextInfoStat("DesarrolloMovil_43");
						break;
					case "62":
						buildTextInfoStat("DesarrolloMovil_44");
						break;
					case "251":
						buildTextInfoStat("DesarrolloMovil_46");
						break;
					case "88":
						buildTextInfoStat("DesarrolloMovil_47");
						break;
					case "86":
						buildTextInfoStat("DesarrolloMovil_48");
						break;
					case "91":
						buildTextInfoStat("DesarrolloMovil_49");
						break;
					case "90":
						buildTextInfoStat("DesarrolloMovil_50");
						break;
					default:
						Log.i(TAG, "Id is not matching");
				}
			} else if (getResources().getString(R.string.idplaza).equals("2")) {
				switch (seccionIds) {
					case "62":
						buildTextInfoStat("DesarrolloMovil_51");
						break;
					case "760":
						buildTextInfoStat("DesarrolloMovil_52");
						break;
					default:
						Log.i(TAG, "Id is not matching");
				}
			} else if (getResources().getString(R.string.idplaza).equals("3")) {
				switch (seccionIds) {
					case "17":
						buildTextInfoStat("DesarrolloMovil_38");
						break;
					case "125":
						buildTextInfoStat("DesarrolloMovil_42");
						break;
					default:
						Log.i(TAG, "Id is not matching");
				}
			}
		} else {
			// Sin edición seleccionada o con varias ediciones
			buildTextInfoStat("DesarrolloMovil_10");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, picks the column count, and reads the section id and page size from
		// config. It then either starts the recent-items download or redraws what was saved in the
		// ViewModel.
		View view = inflater.inflate(R.layout.fragment_fototienda, container, false);

		DataBaseManager dataManager = Utils.getDataManager(view.getContext());

		btnBusquedaAvanzada = (Button) view.findViewById(R.id.btnBusquedaAvanzada);
		lytBusquedaAvanzada = (FrameLayout) view.findViewById((R.id.lytBusquedaAvanzada));
		txtSecciones = (TextView) view.findViewById(R.id.txt_secciones);
		txtFechaIni = (TextView) view.findViewById(R.id.txt_fecha_ini);
		txtFechaFin = (TextView) view.findViewById(R.id.txt_fecha_fin);
		txtBusqueda = (EditText) view.findViewById(R.id.etBusqueda);

		recyclerResults = (RecyclerView) view.findViewById(R.id.fotoTienda_recycler);
		progress = (ProgressBar) view.findViewById(R.id.fotoTienda_pb);
		txt_loMasReciente = (TextView) view.findViewById(R.id.fotoTienda_lMR_tv);
		txt_total = (TextView) view.findViewById(R.id.fotoTienda_total);
		txt_date = (TextView) view.findViewById(R.id.fotoTienda_fecha);
		txt_suburbanas = (TextView) view.findViewById(R.id.fotoTienda_suburbanas);
		boolean landscape = Screen.isLandscape(view.getContext());
		boolean tablet = Screen.isTablet(view.getContext());

		if(tablet) {
			if(landscape) {
				cols = COL_TBL_LAND;
			} else {
				cols = COL_TBL_PORT;
			}
		} else {
			if(landscape) {
				cols = COL_CEL_LAND;
			} else {
				cols = COL_CEL_PORT;
			}
		}

		idSeccionFT = Utils.getDataManager().getConfig("idfototienda");
		// coarseInt falls back to DEFAULT_PAGE_SIZE (20) when the config value cannot be used.
		pageSize = Utils.coarseInt(dataManager.getConfig("num_paginacion"), DEFAULT_PAGE_SIZE);

		// The recent-items feed is loaded only on a fresh start with no name; with a name,
		// onResume runs a search instead.
		if(savedInstanceState == null && (name == null || name.equals(""))) {
			initLoMasReciente(view, inflater);
		}

		// The search bar color follows the style of the selected edition section: style 1 gives
		// red, and any other style gives blue.
		if (dataManager.getSeccionById(dataManager.getConfig("selectedSuburbanaId")).getStyle() == 1) {
			view.findViewById(R.id.lytBarraBusqueda).setBackgroundResource(R.drawable.search_bar_red);
		} else {
			view.findViewById(R.id.lytBarraBusqueda).setBackgroundResource(R.drawable.search_bar_blue);
		}

		// In landscape the advanced search panel starts hidden.
		if (landscape) {
			lytBusquedaAvanzada.setVisibility(View.GONE);
		}

		// On recreation there are three cases. Saved results restore the paging counters and
		// redraw the grid with no download. Otherwise saved recent items are shown again.
		// Otherwise the recent-items feed is downloaded again.
		if (savedInstanceState != null) {
			txtBusqueda.setText(textoBusqueda);
			lstFototiendaElements = viewModel.getLstFototienda();
			if(lstFototiendaElements == null) {
				lstLoMasReciente = viewModel.getLstLoMasReciente();
				if(Utils.isNullorEmptyList(lstLoMasReciente)) {
					initLoMasReciente(view, inflater);
				} else {
					showingItemsLMR(view, lstLoMasReciente);
				}
			} else {
				canRequestPage = viewModel.canRequestPage();
				currentPage = viewModel.getCurrentPage();
				totalPages = viewModel.getTotalPages();
				totalElements = viewModel.getTotalElements();
				dateIni = viewModel.getTxtFechaIni();
				dateFin = viewModel.getTxtFechafin();
				hideAndShowViews();
				showingItemsSearched();
			}
			stopLoadingAnimation();
		}
		return view;
	}

	/**
	 * Starts the JSON download of recent items. The parser fills the lstLoMasReciente list given
	 * to it, and the callback then stores that same list in the ViewModel and shows it. If the
	 * view is gone when the callback runs, nothing is done.
	 */
	private void initLoMasReciente(View view, LayoutInflater inflater) {
		final DownloadListener downloadListener = new DownloadListener() {
			@Override
			public void onXMLReady(boolean success) {
				View view = getView();
				if (view != null) {
					if (success) {
						viewModel.setLstLoMasReciente(lstLoMasReciente);
						showingItemsLMR(view, lstLoMasReciente);
					} else {
						Toast.makeText(getActivity(), getString(R.string.msg_no_conexion), Toast.LENGTH_SHORT).show();
					}
					stopLoadingAnimation();
				}
			}

			@Override
			public void onImagesReady() {
			}
		};

		// A fresh list is needed because LoMasRecienteParser adds its items into this instance.
		lstLoMasReciente = new ArrayList<>();
		showLoadingAnimation();
		Net.downloadJSON(Utils.getDataManager(inflater.getContext()).getConfig("url_tvfototienda_lmr"), null, new LoMasRecienteParser(lstLoMasReciente), downloadListener);
	}

	//Se muestran los items en la lista de 'lo mas reciente'
	public void showingItemsLMR(View view, List<LoMasReciente> list) {
		// An empty or null list leaves the RecyclerView unchanged and only logs an error.
		if (!Utilities.isNullorEmptyList(list)) {
			urlImg = Utils.getDataManager(view.getContext()).getConfig("url_fgprevurl");
			adapter = new LoMasRecienteAdapter(view.getContext(), list, urlImg);
			recyclerResults.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
			recyclerResults.setAdapter(adapter);
		} else {
			Log.e(TAG, "No existen resultados en \"Lo más reciente\"!");
		}
	}

	//inicia el método para obtener los resultados de la busqueda
	private void executeSearchAndSetResults() {
		// flag is true only for searches the user started. Those take the EditText text and drop
		// the old results so downloadPage builds a new list. The automatic search from onResume
		// sets textoBusqueda itself.
		if (flag) {
			textoBusqueda = txtBusqueda.getText().toString();
			flag = false;
			if (lstFototiendaElements != null) {
				lstFototiendaElements = null;
			}
		}
		// Dates that are out of order or cannot be parsed show error_fechas; empty search text
		// shows busquedaVacia. Neither case downloads anything.
		if (validDatesRange(fechaBusquedaInicial, fechaBusquedaFinal)) {

			if (Utilities.isNullorEmpty(textoBusqueda)) {
				Activity activity = getActivity();
				if (activity != null) {
					Context context = activity.getApplicationContext();
					NotificationsManager.sendToast(context, getResources().getString(R.string.busquedaVacia), Toast.LENGTH_LONG);
				}
			} else {
				sendInfoStatBusqueda();
				// Detaching the adapter and layout manager clears the recent-items list before the
				// results grid is built.
				recyclerResults.setAdapter(null);
				recyclerResults.setLayoutManager(null);
				hideAndShowViews();
				showingItemsSearched();
				search = textoBusqueda;
				// The lock is forced open so page 0 is requested even if an earlier page request
				// is still pending.
				canRequestPage = true;
				downloadPage(FIRST_PAGE);
				showLoadingAnimation();
			}
		} else {
			Toast.makeText(getActivity(), getActivity().getString(R.string.error_fechas), Toast.LENGTH_SHORT).show();
		}
	}

	private void initViewModel() {
		// The Factory receives name only when no ViewModel exists yet for this fragment; otherwise
		// the stored one is returned.
		viewModel = new ViewModelProvider(this, new FototiendaFragmentViewModel.Factory(name)).get(FototiendaFragmentViewModel.class);
	}

	/**
	 * Copies search inputs, results and paging counters into the ViewModel. It is called from
	 * onStop, and onCreate and onCreateView read them back.
	 */
	private void updateViewModel() {
		viewModel.setLstFototienda(lstFototiendaElements);
		viewModel.setTextoBusqueda(textoBusqueda);
		viewModel.setMostrarBusquedaAvanzada(lytBusquedaAvanzada.isShown());
		viewModel.setFechaBusquedaIni(fechaBusquedaInicial);
		viewModel.setFechaBusquedaFin(fechaBusquedaFinal);
		viewModel.setSeccionIds(seccionIds);
		viewModel.setTxtSecciones(txtSecciones.getText().toString());
		viewModel.setIdSeccionFT(idSeccionFT);
		viewModel.setCanRequestPage(canRequestPage);
		viewModel.setCurrentPage(currentPage);
		viewModel.setTotalPages(totalPages);
		viewModel.setTxtFechaIni(txtFechaIni.getText().toString());
		viewModel.setTxtFechafin(txtFechaFin.getText().toString());
		viewModel.setTotalElements(totalElements);
	}

	/**
	 * Se muestra el RecyclerView al realizar la busqueda.
	 */
	public void showingItemsSearched() {
		// Builds a new adapter and layout manager for the current column count. When saved results
		// exist they are loaded into it. If the last page is already in the list, any trailing
		// null placeholder is removed, so no further page is requested.
		mAdapter = new FototiendaAdapter(getContext(), cols, textoBusqueda);
		recyclerResults.setAdapter(mAdapter);
		recyclerResults.setLayoutManager(getLayoutManager());
		if (lstFototiendaElements != null) {
			mAdapter.swapData(lstFototiendaElements);
			search = textoBusqueda;
			if (currentPage == totalPages - 1 && lstFototiendaElements.get(lstFototiendaElements.size() - 1) == null) {
				lstFototiendaElements.remove(lstFototiendaElements.size() - 1);
			}
		}
	}

	/**
	 * Se esconde y se muestran ciertas vistas.
	 * 1- Se oculta la vista de "Lo más reciente"
	 * 2- Se muestra el total de elementos por medio del TextView
	 * 3- Se muestra la fecha y los rangos seleccionados por medio del TextView
	 */
	public void hideAndShowViews() {
		// Switches the header from the recent-items label to the total, the date range and the
		// chosen editions.
		txt_loMasReciente.setVisibility(View.GONE);
		txt_total.setVisibility(View.VISIBLE);
		txt_date.setVisibility(View.VISIBLE);
		this.txt_suburbanas.setVisibility(View.VISIBLE);
		// Section names saved in the ViewModel take precedence; otherwise the current label of
		// txtSecciones is used.
		if (seccionNombres != null && !seccionNombres.equals("")) {
			this.txt_suburbanas.setText(new StringBuilder().append("Ediciones: ").append(seccionNombres).toString());
		} else {
			this.txt_suburbanas.setText(new StringBuilder().append("Ediciones: ").append(txtSecciones.getText().toString()).toString());
		}
		txt_total.setText(getString(R.string.total_photos) + String.valueOf(totalElements));
		
		if (this.txtFechaIni == null || this.txtFechaIni.getText().toString().contains("Sin selección")
				|| this.txtFechaFin == null || this.txtFechaFin.getText().toString().contains("Sin selección")) {
			txt_date.setText(dateIni+" al "+dateFin);
		} else {
			txt_date.setText(this.txtFechaIni.getText().toString() + " al " + this.txtFechaFin.getText().toString());
		}
	}

	/**
	 * Metodo para obtener una página de resultados de la búsqueda. Parsea el XML de respuesta.
	 * Los elementos se guardan en la lista: lstFototiendaElements.
	 * Las URL de las imagenes se transforman al 40% del ancho de la pantalla.*/
	
	private void downloadPage(int page) {
		// Remembered so the callback can reject a response for another page.
		requestedPage = page;
		// Nothing is sent while a request is pending or the dates are invalid, and requestedPage
		// is still updated in that case.
		if (canRequestPage && validDatesRange(fechaBusquedaInicial, fechaBusquedaFinal)) {

			// Closed here and reopened in the callback. If the view is gone when the callback
			// runs, it stays closed.
			canRequestPage = false;
			/* Parametros para realizar la petición de Descarga  */
			ContentValues parameters = Net.buildContentValues(PSEARCH, search != null ? Utilities.encodeUTF8(search) : null, PFECHAINI, fechaBusquedaInicial, PFECHAFIN, fechaBusquedaFinal, PIDCATEGORIA, seccionIds,
					PPAGINA, String.valueOf(page), PSIZE, String.valueOf(pageSize), PPLAZA, getString(R.string.plazaft));
			// A new page object per request; FotoTiendaContentHandler fills it while parsing the
			// response.
			ftPage = new FototiendaPage();
			/*Aqui se procesan los datos obtenidos del XML*/
			final DownloadListener downloadListener = new DownloadListener() {
				@Override
				public void onXMLReady(boolean success) {
					View view = getView();
					if (view != null) {
						// The response counts only if the download succeeded, returned at least
						// one element, and is for the requested page.
						boolean validElements = !Utilities.isNullorEmptyList(ftPage.getLstElements());
						boolean validPage = requestedPage == ftPage.getPage();
						if (success && validElements && validPage) {
							currentPage = ftPage.getPage();
							// The first page creates the list and takes the totals from it. A null
							// placeholder is appended only when more pages exist.
							if (lstFototiendaElements == null) {
								lstFototiendaElements = new ArrayList<>(ftPage.getLstElements());
								totalElements = ftPage.getTotalElements();
								totalPages = ftPage.getTotalPages();
								if (totalPages > 1)
									lstFototiendaElements.add(null);
							} else {
								// Later pages are inserted before the placeholder. With 3 pages of
								// 20: page 0 gives 20 items plus null; page 1 is inserted at index
								// 20, giving 40 plus null; page 2 gives 60, and since 2 ==
								// totalPages - 1 the null is removed.
								lstFototiendaElements.addAll(lstFototiendaElements.size() - 1, ftPage.getLstElements());
								if (currentPage == totalPages - 1 && lstFototiendaElements.get(lstFototiendaElements.size() - 1) == null) {
									lstFototiendaElements.remove(lstFototiendaElements.size() - 1);
								}
							}

							// Image URLs are resized to 40% of the screen width; a 1080 pixel wide
							// screen gives 432. The loop covers the whole list, and URLs already
							// containing the transformer marker are skipped.
							int widthScreen = (int) (Screen.getWidth(getActivity()) * 0.4);
							for (Fototienda fototienda : lstFototiendaElements) {
								if(fototienda != null && fototienda.getImageUrl() != null) {
									String url = fototienda.getImageUrl();
									if (!url.contains(CHECK_TRANSFORMER)) {
										url = Utils.getTransformedURL(url, widthScreen, 0);
									}
									fototienda.setImageUrl(url);
								}
							}
							
							lytBusquedaAvanzada.setVisibility(View.GONE);
							txt_total.setText(getString(R.string.total_photos) + String.valueOf(totalElements));
							mAdapter.swapData(lstFototiendaElements);
						} else {
							// On failure or an empty or stale page, the label shows the total text
							// with no number and a no-results toast appears.
							txt_total.setText(getString(R.string.total_photos));
							Context context = view.getContext();
							NotificationsManager.sendToast(context, getResources().getString(R.string.noResultados), Toast.LENGTH_LONG);
						}
						stopLoadingAnimation();
						// Reopened on both paths, so a failed page can be requested again by
						// scrolling.
						canRequestPage = true;
					}
				}

				@Override
				public void onImagesReady() {
				}
			};
			
			// The section and date values in parameters travel with the request, and the handler
			// parses the XML into ftPage.
			Net.downloadXML(Utils.getDataManager(getActivity()).getConfig("url_fototienda"), Xml.Encoding.UTF_8,
					new FotoTiendaContentHandler(getActivity(), ftPage), parameters, "greforma/iphonenoticias", downloadListener);
		}
	}

	/**
	 * Metodos para el loadingAnimation
	 */
	private void showLoadingAnimation() {
		progress.setVisibility(View.VISIBLE);
	}

	private void stopLoadingAnimation() {
		// The visibility is changed only when the bar is not already gone.
		if (progress.getVisibility() != View.GONE) {
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Accion que se realiza al presionar el enter del teclado una vez que se ingresa el texto de búsqueda
		txtBusqueda.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				flag = true;
				executeSearchAndSetResults();
				Utils.hideKeyboard(getActivity());
				return true;
			}
			return false;
		});

		//Botón de búsqueda avanzada
		btnBusquedaAvanzada.setOnClickListener(view1 -> {
			if (lytBusquedaAvanzada.getVisibility() == View.VISIBLE) {
				lytBusquedaAvanzada.setVisibility(View.GONE);
			} else {
				lytBusquedaAvanzada.setVisibility(View.VISIBLE);
			}
		});

		//Se abre el dialogo para seleccionar las ediciones...
		view.findViewById(R.id.btn_secciones).setOnClickListener(view1 -> {
			// The dialog opens with the current ids, and it is shown with its class name as tag so
			// onResume can find it again.
			SeccionesDialog sd = SeccionesDialog.getInstance(seccionIds);
			sd.setSeccionesDialogListener(seccionesListener);
			sd.show(getChildFragmentManager(), SeccionesDialog.class.getName());
		});

		//se le agrega el listener al botón de fecha inicial...
		view.findViewById(R.id.btn_fecha_ini).setOnClickListener(view12 -> {
			// The start picker opens on the current start date and cannot go past the end date. A
			// date that cannot be parsed falls back to today through getMillis.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getMillis(fechaBusquedaInicial));
			int anio = cal.get(Calendar.YEAR);
			int mes = cal.get(Calendar.MONTH);
			int dia = cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = new DatePickerDialog(getActivity(),
					R.style.AppTheme_Dialog,
					fechainicioListener, anio, mes, dia);
			dpd.getDatePicker().setMaxDate(getMillis(fechaBusquedaFinal));
			dpd.show();
		});

		//se le agrega el listener al botón de fecha final...
		view.findViewById(R.id.btn_fecha_fin).setOnClickListener(view13 -> {
			// The end picker opens on the current end date and cannot go before the start date.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getMillis(fechaBusquedaFinal));
			int anio = cal.get(Calendar.YEAR);
			int mes = cal.get(Calendar.MONTH);
			int dia = cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = new DatePickerDialog(getActivity(),
					R.style.AppTheme_Dialog,
					fechafinListener, anio, mes, dia);
			dpd.getDatePicker().setMinDate(getMillis(fechaBusquedaInicial));
			dpd.show();
		});

		//Se agrega el listener para obtener la actualización en la lista de los resultados al hacer click en el boton de Buscar
		view.findViewById(R.id.btnBuscar).setOnClickListener(view14 -> {
			flag = true;
			executeSearchAndSetResults();
			Utils.hideKeyboard(getActivity());
		});

		//Se agrega el listener para borrar el texto de búsqueda
		view.findViewById(R.id.btnDeleteText).setOnClickListener(view15 -> txtBusqueda.setText(""));
		// This listener is the one added to the RecyclerView in onResume. It finds the last fully
		// visible position for both grid and linear layouts. It requests currentPage + 1 when that
		// position holds the null placeholder in the adapter.
		scrollListener = new RecyclerView.OnScrollListener() {
    		@Override
			public void onScrollStateChanged(@NonNull RecyclerView mRecycler, int newState) {
				super.onScrollStateChanged(mRecycler, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisibleItem = -1;
					RecyclerView.LayoutManager mRecyclerLayoutManager = mRecycler.getLayoutManager();
					if (mRecyclerLayoutManager instanceof GridLayoutManager) {
						GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerLayoutManager;
						lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
					} else if (mRecyclerLayoutManager instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerLayoutManager;
						lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
					}
					if (canRequestPage && lastVisibleItem != -1 && mAdapter.getItemCount() > lastVisibleItem && mAdapter.get(lastVisibleItem) == null) {
						downloadPage(+currentPage + 1);
					}
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The span makes the first four characters ("Foto") black and the whole title bold.
		SpannableString sp = new SpannableString("Fototienda");
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		MainActivity.getInstance().hideFototiendaIcon(true);
		MainActivity.getInstance().setTitleSpan(sp);

		//Inicializar valores la primera vez que se carga en vista (seccion, fecha ini, fecha fin)
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Utils.LOCALE_MX);
		// Default range on first show: the start is one year before today and the end is today.
		// Both the yyyyMMdd value and the display text are set.
		if (fechaBusquedaInicial == null) {
			fechaBusquedaInicial = Utils.getYearAgo(Utils.getCurrentDate(""));
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
			txtFechaIni.setText(sdf.format(cal.getTime()));
		}
		if (fechaBusquedaFinal == null) {
			fechaBusquedaFinal = Utils.getCurrentDate("");
			txtFechaFin.setText(sdf.format(new Date()));
		}

		Context context = getContext();
		// The advanced search panel is hidden when results are present, or when recent items are
		// shown in landscape.
		if (context != null && (!Utilities.isNullorEmptyList(lstFototiendaElements) ||
				(!Utilities.isNullorEmptyList(lstLoMasReciente) && Screen.isLandscape(context)))) {
			lytBusquedaAvanzada.setVisibility(View.GONE);
		}

		if (seccionNombres != null) {
			txtSecciones.setText(seccionNombres);
			txtSecciones.setSelected(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A SeccionesDialog restored by the fragment manager has no listener, so it is wired again
		// here.
		Fragment fragment = getChildFragmentManager().findFragmentByTag(SeccionesDialog.class.getName());
		if (fragment != null) {
			SeccionesDialog sd = (SeccionesDialog) fragment;
			sd.setSeccionesDialogListener(seccionesListener);
		}
		recyclerResults.addOnScrollListener(scrollListener);

		// Runs the name given to getInstance as a search, but only while no results exist, so
		// returning to the fragment does not search again.
		if (name != null && !name.equals("")) {
			if (lstFototiendaElements == null) {
				textoBusqueda = name;
				txtBusqueda.setText(textoBusqueda);
				executeSearchAndSetResults();
			}
		}
	}

	@Override
	public void onStop() {
		// State is saved before the fragment stops, so a recreated instance can restore it in
		// onCreate and onCreateView.
		updateViewModel();
		super.onStop();
		MainActivity.getInstance().hideFototiendaIcon(false);
	}

	/**
	 * Converts a yyyyMMdd string to epoch milliseconds. A string that fails to parse gives the
	 * current time, so the pickers open on today.
	 */
	private long getMillis(String fecha) {
		long millis;
		try {
			millis = sdfFechaParam.parse(fecha).getTime();
		} catch (ParseException e) {
			millis = System.currentTimeMillis();
		}
		return millis;
	}

	/**
	 * Returns true when the start date is on or before the end date, so equal dates pass. For
	 * "20240101" to "20231231" it returns false, and a string that fails to parse also gives false
	 * after the stack trace is printed.
	 */
	public static boolean validDatesRange(String dateStart, String dateStop) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date d1;
		Date d2;
		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);
			//Validación
			return  (d1.before(d2) || d1.equals(d2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
