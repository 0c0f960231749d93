/*
 * Shows a progress dialog while one section of the printed edition is downloaded and parsed, then
 * opens the page viewer on its first page. onStart picks the section from the group, builds the
 * archive URL and starts the download; the parser fills the seccion field, which the callback
 * reads and onStop clears, and the dialog dismisses itself once the callback has run.
 */
package com.tallevel.sociales.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.parser.SeccionImpresaParser;
import com.tallevel.sociales.utils.Utils;

public class DialogImpresa extends ProgressDialog {

	private static final String PAGINA = "Página ";

	private SeccionImpresa seccion;
	private String nombre;
	private GrupoImpresa g;
	
	private int actualSection = 0;

	public DialogImpresa(Context context) {
		super(context);
		this.seccion = new SeccionImpresa();
		// Without an explicit group, the shared group from Utils is used and the first section
		// (index 0) is loaded.
		this.g = Utils.getGrupoImpresa();
	}
	
	public DialogImpresa(Context context, int act, GrupoImpresa g){
		super(context);
		this.seccion = new SeccionImpresa();
		actualSection = act;
		this.g = g;
	}
	
	@Override
	public void onStart() {
		new Handler(Looper.getMainLooper()).post(() -> MainActivity.getInstance().hideSlider());
		SeccionImpresa secc;
		if (!Utilities.isNullorEmptyList(g.getSecciones()))
			secc = g.getSecciones().get(actualSection);
		else
			secc = new SeccionImpresa();

		nombre = secc.getDisplay();
		final String idEdicion = secc.getId();
		final SeccionImpresa seccionImpresa = secc;

		// Ruta del archivo comprimido: fecha de publicacion y directorio de la seccion
		String url = Utils.getDataManager(getContext()).getConfig("url_impresa") + secc.getFechaPub() + "/" + secc.getDirectorio() + ".gz";
		Net.downloadJSON(url, null, new SeccionImpresaParser(seccion), new DownloadListener() {

			@Override
			public void onXMLReady(boolean errorPresentado) {
				// seccion is set to null in onStop, so a result that arrives after the dialog has
				// stopped is skipped apart from dismiss.
				if (seccion != null) {
					if (!Utilities.isNullorEmptyList(seccion.getPaginas())) {
						// The parsed pages are copied onto the section taken from the group, so
						// that object carries them to ImpresaPaginaActivity, and they are also
						// stored under the edition id.
						seccionImpresa.setPaginas(seccion.getPaginas());
						Utils.getDataManager(getContext()).savePaginasImpresa(idEdicion, seccion.getPaginas());
						Foto[] imgPaginas = new Foto[seccion.getPaginas().size()];	
						for(int i = 0; i < seccion.getPaginas().size(); i++) {
							imgPaginas[i] = seccion.getPaginas().get(i).getFoto();
							// Each caption gets the "Página " prefix; for example, a caption 3
							// becomes Página 3.
							imgPaginas[i].setPie(PAGINA + imgPaginas[i].getPie());
						}
						ArticuloGaleria ag = new ArticuloGaleria(imgPaginas);
						
						ImpresaPaginaActivity.open(MainActivity.getInstance(), seccionImpresa, 0, idEdicion);
					} else {
						Toast.makeText(getContext(), "No se logr\u00f3 descargar la edici\u00f3n.", Toast.LENGTH_LONG).show();
					}
				}
				// Runs on success, on an empty result and on a stopped dialog alike.
				dismiss();
			}

			@Override
			public void onImagesReady() {
			}
		});

		super.onStart();
	}

	@Override
	protected void onStop() {
		this.seccion = null;
		super.onStop();
	}
}
