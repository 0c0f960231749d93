/*
 * Screen that hosts a single PortadaFragment. open() packs a portada id and a feed URL into intent
 * extras, and onCreate reads them back to build the fragment.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.sociales.R;
import com.tallevel.sociales.fragments.PortadaFragment;

public class ProgramActivity extends ParentActivity
{
    /**
     * The same keys are used when writing the extras in open and when reading them in onCreate.
     */
    private static final String KEY_ID_PORTADA = "idPortada", KEY_FEED_URL = "feedUrl";

    public static void open(Context context, String idPortada, String feedUrl)
    {
        Intent intent = new Intent(context, ProgramActivity.class);
        intent.putExtra(KEY_ID_PORTADA, idPortada);
        intent.putExtra(KEY_FEED_URL, feedUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        String idPortada = getIntent().getStringExtra(KEY_ID_PORTADA);
        String feedUrl = getIntent().getStringExtra(KEY_FEED_URL);

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, so replacing it again would discard that restored state.
        if (savedInstanceState == null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.program_main_container, PortadaFragment.getInstance(idPortada, feedUrl));
            transaction.commit();
        }
    }

    @Override
    public CloseBehavior getCloseBehavior()
    {
        // Uses behavior 1 with the module-experience fields inherited from the superclass.
        return CloseBehavior.build(1).moduleExperience(mExpContentId, mExpOpenByDef);
    }
}
