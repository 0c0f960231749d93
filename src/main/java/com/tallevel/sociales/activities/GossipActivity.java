/*
 * Hosts a gossip screen whose main fragment asks the activity, through a listener, to open either
 * a photo picker or an email composer in the same container. The main fragment is added only on
 * first creation and is later looked up by its class-name tag. The listener is attached in
 * onResume and removed in onPause, so the fragment can only trigger navigation while the activity
 * is in the foreground. Each screen opened this way is pushed on the back stack, so back returns
 * to the gossip content.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallevel.sociales.R;
import com.tallevel.sociales.fragments.ComposerEmailFragment;
import com.tallevel.sociales.fragments.GossipFragment;
import com.tallevel.sociales.fragments.SelectFotoFragment;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

public class GossipActivity extends AppCompatActivity {

    private String subject;
    private String[] fields;
    private String[] email;

    private GossipFragment.OpenFragmentListener listener = new GossipFragment.OpenFragmentListener() {
        @Override
        public void selectFoto() {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, so pressing back plays
            // the slide in the opposite direction.
            ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.gossip_container, SelectFotoFragment.newInstance());
            // Pushed on the back stack under the fragment's class name, so back pops to the
            // previous screen instead of finishing the activity.
            ft.addToBackStack(SelectFotoFragment.class.getSimpleName());
            ft.commit();
        }

        @Override
        public void composerEmail() {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);

            // Campos de texto
            fields = new String[]{"Nombre: ", "Lugar: "};

            // Labels, subject and recipient are rebuilt on each call and kept in the activity
            // fields before being handed to the composer; the recipient array holds the single
            // "email_cartas" configuration value.
            subject = getString(R.string.txt_gossip_asunto);

            // Cuenta de email
            email = new String[]{Utils.getDataManager().getConfig("email_cartas")};

            // Instancia
            ComposerEmailFragment fragment = ComposerEmailFragment.getInstance(fields, email, subject);

            ft.replace(R.id.gossip_container, fragment);
            ft.addToBackStack(ComposerEmailFragment.class.getSimpleName());
            ft.commit();
        }
    };

    public static void open(Context ctx) {
        ctx.startActivity(new Intent(ctx, GossipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        ((TextView)findViewById(R.id.title)).setText("GOSSIP");

        if(savedInstanceState == null) {
            // Insertar contenido de gossip
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.gossip_container, GossipFragment.getInstance(),
                    GossipFragment.class.getSimpleName());
            ft.commit();
            // Runs the commit at once so the fragment is attached and can be found by its tag when
            // onResume looks it up.
            fm.executePendingTransactions();
        }

        // Infoestats
        Utils.sendInfostats(getApplicationContext(), "125", "DesarrolloMovil_33", null, false,
                InfoStats3.getEdicion(getApplicationContext()) );
    }

    @Override
    protected void onResume() {
        super.onResume();
        GossipFragment fragment = (GossipFragment) getSupportFragmentManager()
                .findFragmentByTag(GossipFragment.class.getSimpleName());
        // Set here rather than in onCreate so that a fragment restored by the fragment manager
        // after recreation also receives the listener; if no fragment has that tag, nothing is
        // set.
        if(fragment != null) fragment.setOpenFragmentListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GossipFragment fragment = (GossipFragment) getSupportFragmentManager()
                .findFragmentByTag(GossipFragment.class.getSimpleName());
        // Cleared on pause so the fragment keeps no listener that would act on the activity while
        // it is not in the foreground.
        if(fragment != null) fragment.setOpenFragmentListener(null);
    }
}
