/*
 * Shows a contact form for invitations by hosting an email composer fragment set up with three
 * field labels from string resources, one recipient address from app configuration and a subject
 * string.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.sociales.R;
import com.tallevel.sociales.fragments.ComposerEmailFragment;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

public class InvitanosActivity extends ParentActivity {

    private static final String KEY_IS_LIBRE = "is_libre";

	private String isLibre;


    /**
     * The flag travels as a String extra and is read back unchanged in onCreate, so a null
     * argument arrives as null.
     */
    public static void open(Context context, String isLibre) {
        Intent intent = new Intent(context, InvitanosActivity.class);
        intent.putExtra(KEY_IS_LIBRE, isLibre);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitanos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

		// ComposerEmail
		String[] fields = new String[] {
				getString(R.string.tvTipoEvento),
				getString(R.string.tvResponsable),
				getString(R.string.tvTelefono)
		};

		// The recipient is the "email_contacto" configuration value, wrapped as a one-element
		// array of addresses.
		String[] email = new String[]{ Utils
				.getDataManager(getApplicationContext())
				.getConfig("email_contacto") };

		// Asunto
		String subject = getString(R.string.tvSubjectTxt);

		// Libre/premium
		isLibre = getIntent().getStringExtra(KEY_IS_LIBRE);

		// Insertar
		if(savedInstanceState == null) {

			// The composer is added only on first creation; on recreation the fragment manager
			// restores it with its own arguments, so the values built above reach a new fragment
			// only that first time.
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.invitanos_container, ComposerEmailFragment.getInstance(fields, email, subject));
			ft.commit();
		}

		// Infoestats
		Utils.sendInfostats(getApplicationContext(), "126", "DesarrolloMovil_36", null,
                false, InfoStats3.getEdicion(getApplicationContext()) );
	}

    @Override
    public CloseBehavior getCloseBehavior()
    {
        // Closing behaviour uses the experience fields inherited from ParentActivity.
        return CloseBehavior.build(1).moduleExperience(mExpContentId, mExpOpenByDef);
    }
}
