/*
 * Opens the contact screen: open starts this activity, and onCreate sets its layout and toolbar,
 * wires the back view to onBackPressed and places a ContactoFragment into contacto_container.
 * getCloseBehavior supplies the close settings for the inherited ParentActivity flow.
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
import com.tallevel.sociales.fragments.ContactoFragment;

/**
 * Hosts the ContactoFragment opened from the tools menu.
 */
public class ContactoActivity extends ParentActivity {

    /**
     * Any Context works for this call, but a non-activity context may need FLAG_ACTIVITY_NEW_TASK,
     * which is not set here.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, ContactoActivity.class));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacto);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

		// Insertar
		if(savedInstanceState == null) {

			// Runs only on a fresh start; after recreation the fragment manager restores the
			// existing ContactoFragment, so adding it again would stack a duplicate.
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.contacto_container, new ContactoFragment());
			ft.commit();
		}
	}

    @Override
    public CloseBehavior getCloseBehavior()
    {
        // Builds the close behavior from the inherited mExpContentId and mExpOpenByDef fields.
        return CloseBehavior.build(1).moduleExperience(mExpContentId, mExpOpenByDef);
    }
}
