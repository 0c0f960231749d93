/*
 * Shows the pages of a printed section by placing one fragment, built from the section, the start
 * page and the section ID passed in the launch intent, into a single container. Extras are read
 * and the fragment is added only on first creation; after recreation the fragment manager restores
 * the fragment on its own. The free-access flag is taken from the section on first launch and from
 * saved state afterwards, and it is the only value this activity saves.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.sociales.R;
import com.tallevel.sociales.fragments.ImpresaPaginaFragment;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.SeccionImpresa;

public class ImpresaPaginaActivity extends ParentActivity {

	public static final String KEY_SECCION_IMPRESA = "IPA.key_seccion_impresa";
	public static final String KEY_IS_LIBRE = "IPA.is_libre";
	public static final String KEY_POSITION = "IPA.key_position";
	public static final String KEY_ID_SECCION = "IPA.key_id_seccion";
	public static final String KEY_ROTATE_IMAGE = "IPA.key_rotate_image";
	public static final String KEY_ARTICULO_GALERIA = "IPA.key_articulo_galeria";
	
	private static final String TAG = "ImpresaPaginaActivity";
	
	private String idSeccion;

    private boolean isLibre;

    private int position;
	
	private SeccionImpresa seccionImpresa;

    private ArticuloGaleria articuloGaleria;

	/**
	 * Iniciar la actividad de p&aacute;ginas impresas
	 * 
	 * @param ctx Context
	 * @param seccionImpresa Secci&oacute;n impresa a mostrar
	 * @param position P&aacute;gina inicial
	 * @param idSeccion ID de la secci&oacute;n
	 */
	public static void open(Context ctx, SeccionImpresa seccionImpresa, int position, String idSeccion) {
		// Only the section, page and section ID are put in the intent; the free-access flag is
		// derived later from the section itself.
		ctx.startActivity(new Intent(ctx, ImpresaPaginaActivity.class)
				.putExtra(KEY_SECCION_IMPRESA, seccionImpresa)
				.putExtra(KEY_POSITION, position)
				.putExtra(KEY_ID_SECCION, idSeccion));
	}

	private void takeExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt(KEY_POSITION);
			seccionImpresa = (SeccionImpresa) bundle.getSerializable(KEY_SECCION_IMPRESA);
			idSeccion = bundle.getString(KEY_ID_SECCION);		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impresa_pagina);
		
		// takeExtras runs only here, so after recreation seccionImpresa and position stay at their
		// defaults and the restored fragment supplies the content.
		if (savedInstanceState == null) {
			takeExtras();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.impresa_container,
					ImpresaPaginaFragment.getInstance(seccionImpresa, position, idSeccion),
                    ImpresaPaginaFragment.class.getSimpleName());
			ft.commit();
		}

        // On first launch the flag comes from the section; if the section extra was missing, saved
        // state is also null and the flag ends up false. On recreation the section is null, so the
        // flag is read back from what onSaveInstanceState stored.
        if(seccionImpresa != null) {
            isLibre = seccionImpresa.getLibre();
        } else {
            isLibre = savedInstanceState != null
                    && savedInstanceState.getBoolean(KEY_IS_LIBRE, false);
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_LIBRE, isLibre);
        super.onSaveInstanceState(outState);
    }

    @Override
    public CloseBehavior getCloseBehavior()
    {
        // Closing behaviour uses the experience fields inherited from ParentActivity, not anything
        // read from the section.
        return CloseBehavior.build(1).moduleExperience(mExpContentId, mExpOpenByDef);
    }
}
