/*
 * Settings screen with three rows that share one click listener. Each row opens a confirmation
 * dialog, and accepting deletes temporary files, empties the favourites folder in the database, or
 * clears all WebView storage. onStart gives the listener back to a RadioButtonDialog that the
 * fragment manager has restored under its tag.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.dialogs.RadioButtonDialog;
import com.tallevel.sociales.utils.Utils;

public class SettingsActivity extends AppCompatActivity
{
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private RadioButtonDialog.RadioButtonDialogListener radioButtonDialogListener;
    private View.OnClickListener onClickListener;

    private View realizar_depuracion, vaciar_favoritos,depurar_cache;

    private static final String TAG = "SettingsActivity";

    public static void open(Context context)
    {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ImageButton btn = findViewById(R.id.back);
        btn.setOnClickListener(v -> onBackPressed());

        TextView tv = findViewById(R.id.title);
        tv.setText("Configuración");

        // A single listener serves all three rows by switching on the clicked view's id and
        // building a different dialog for each.
        onClickListener = v ->
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            int id = v.getId();
            // For an id that matches no case, s stays empty, and the check below skips showing the
            // dialog.
            String s = "";
            switch (id){
                case R.id.realizar_depuracion:
                    s = getResources().getString(R.string.settings_msg_eliminar_archivos);
                    builder.setMessage(s);
                    // The second argument, true, is passed unchanged to
                    // AppStorage.deleteTempFiles.
                    builder.setPositiveButton(getString(R.string.btn_aceptar), (dialog, which) -> AppStorage.deleteTempFiles(SettingsActivity.this,true));
                    builder.setNegativeButton(getString(R.string.btn_cancelar), (dialog, which) -> {});
                    break;
                case R.id.vaciar_favoritos:
                    s = getResources().getString(R.string.settings_confirm_vaciar_favoritos);
                    builder.setMessage(s);
                    builder.setPositiveButton(getString(R.string.btn_aceptar), (dialog, which) -> {
                        // A failure while deleting is logged and answered with a retry toast, so
                        // the dialog callback does not throw.
                        try {
                            Utils.getDataManager(SettingsActivity.this).deleteAllOfMyFolder();
                            Toast.makeText(SettingsActivity.this, getString(R.string.settings_toast_delete_fav_ok), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception Message::" + e.getMessage());
                            Utilities.showCustomToast("Intente más tarde...", Toast.LENGTH_LONG, 1, SettingsActivity.this);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_cancelar), (dialog, which) -> {});
                    break;
                case R.id.depuracion_cache:
                    s = getResources().getString(R.string.settings_confirm_depurar_cache);
                    builder.setMessage(s);
                    // Deletes all WebStorage data held for the app's WebViews.
                    builder.setPositiveButton(getString(R.string.btn_aceptar), (dialog, which) -> WebStorage.getInstance().deleteAllData());
                    builder.setNegativeButton(getString(R.string.btn_cancelar), (dialog, which) -> {});
                    break;
           }
            // The dialog is created and shown only when a case above set a message.
            if(!"".equals(s)) {
                AlertDialog dialog = builder.create();
                // The dark background is applied to the decor view before show, so the dialog
                // first appears with that color.
                int color = SettingsActivity.this.getResources().getColor(R.color.bkg_frag_dark);
                View decorView = dialog.getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundColor(color);
                }
                dialog.show();
            }
        };

        realizar_depuracion = findViewById(R.id.realizar_depuracion);
        realizar_depuracion.setOnClickListener(onClickListener);

        vaciar_favoritos = findViewById(R.id.vaciar_favoritos);
        vaciar_favoritos.setOnClickListener(onClickListener);

        depurar_cache = findViewById(R.id.depuracion_cache);
        depurar_cache.setOnClickListener(onClickListener);
    }

    @Override
    protected void onStart()
    {
        // A dialog found under this tag after the activity is recreated gets the listener again
        // before the activity starts.
        RadioButtonDialog dialog = (RadioButtonDialog) getSupportFragmentManager().findFragmentByTag("RadioButtonDialog");
        if(dialog != null)
            dialog.setRadioButtonDialogListener(radioButtonDialogListener);
        super.onStart();
    }
}
