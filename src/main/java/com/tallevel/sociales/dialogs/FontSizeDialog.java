package com.tallevel.sociales.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.utils.Prefs;

/**
 * Lets the user pick a text size from 10 to 25 dp in 0.5 dp steps and saves it to Prefs when
 * applied.
 */
public class FontSizeDialog extends DialogFragment {

    public static final String TAG = "FontSizeDialog";

    // Propiedades para el dialog
    public static final int MIN_SIZE = 10;
    public static final int MAX_SIZE = 25;
    public static final double STEP_SIZE = 0.5;
    /**
     * (25 − 10) / 0.5 = 30 steps. Seekbar progress 0 is 10 dp and 30 is 25 dp.
     */
    public static final int STEPS = (int) ((MAX_SIZE - MIN_SIZE) / STEP_SIZE); // Numero de pasos en el seekbar

    public static final String KEY_SAMPLE_TEXT = "sampleText";

    /**
     * Only saved and sent to the listener when the apply button is pressed; moving the bar alone
     * changes nothing stored.
     */
    private float currentFontSize; // tamano seleccionado
    private String sampleText; // Texto que se mostrara como ejemplo en el dialog
    private OnFontChangeListener listener;

    // instancia del dialog
    public static FontSizeDialog getInstance(String sampleText) {
        FontSizeDialog dialog = new FontSizeDialog();
        Bundle args = new Bundle();
        args.putString(KEY_SAMPLE_TEXT, sampleText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Actualiza los textos del dialog cuando se mueve el seekbar
     * @param fontSize tamano de fuente en dp
     */
    private void updateFontSize(View view, float fontSize) {
        // getView() is null before onCreateView returns, so a seekbar change that comes that early
        // updates nothing.
        if (view != null) {
            // Actualiza tamano de texto seleccionado y muestra en la vista
            currentFontSize = fontSize;
            ((TextView) view.findViewById(R.id.txt_font_size)).setText(String.valueOf(currentFontSize) + " dp");

            // Actualiza tamano del texto del ejemplo
            TextView txtExample = view.findViewById(R.id.txt_example);
            txtExample.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);

            // Actualiza el numero maximo de lineas para el texto de ejemplo
            int lines = (int) (8.67 + ((-4.0 * currentFontSize) / 15));
            txtExample.setMaxLines(lines);
        }
    }

    /**
     * Restaura los datos del dialog
     * @param savedInstanceState Bundle
     */
    private void restoreData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // sampleText is only set when both bundles are non-null. Otherwise it stays null and the
        // layout's own example text remains.
        if (savedInstanceState != null && arguments != null)
            sampleText = arguments.getString(KEY_SAMPLE_TEXT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Must be called before the dialog's content is set, so it belongs here and not in
            // onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_font_size, container);

        // Passes the arguments bundle as the saved state, so in practice the sample text is read
        // whenever arguments exist.
        restoreData(getArguments());

        ///// Vistas /////
        TextView txtExample = v.findViewById(R.id.txt_example);

        ///// Estilos /////
        if (Prefs.getNightMode(getActivity())) {
            int bkgColor = getResources().getColor(R.color.bkg_frag_dark);
            int txtColor = getResources().getColor(R.color.txt_secondary_light);
            v.setBackgroundColor(bkgColor);
            txtExample.setTextColor(txtColor);
        }
        // Sets currentFontSize, which the setProgress line below needs.
        updateFontSize(v, Prefs.getFontSize(inflater.getContext())); // tamano de texto guardado

        ///// Preparar seekbar //////
        AppCompatSeekBar seekBar = v.findViewById(R.id.seekbar_font_size);
        seekBar.setMax(STEPS);
        // Converts the saved size back to a step. For example, 16 dp gives (16 − 10) / 0.5 = 12. A
        // size outside 10–25 gives a step outside 0–30.
        seekBar.setProgress((int) ((currentFontSize - MIN_SIZE) / STEP_SIZE)); // Desplazar barra si el tamano de fuente ya cambio
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step to size: progress 12 gives 10 + 12 × 0.5 = 16 dp.
                updateFontSize(getView(), (float) (MIN_SIZE + (progress * STEP_SIZE)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ////// Texto de ejemplo /////
        if (!Utilities.isNullorEmpty(sampleText))
            txtExample.setText(sampleText);

        ///// Listeners /////
        View.OnClickListener onClickListener = btn -> {
            // Apply falls through to cancel on purpose, so both buttons close the dialog; only
            // apply saves and notifies.
            switch (btn.getId()) {
                case R.id.btn_apply:
                    // Guardar nuevo tamano en preferencias
                    Prefs.setFontSize(btn.getContext(), currentFontSize);

                    // Actualizar tamano de fuente en la vista (si se da el caso)
                    if (listener != null)
                        listener.OnFontChange(currentFontSize);
                    //no break
                case R.id.btn_cancel:
                    dismiss();
                    break;
            }
        };
        v.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        v.findViewById(R.id.btn_apply).setOnClickListener(onClickListener);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropped on dismiss, so the listener must be set again on any new instance.
        listener = null; // liberar listener
        super.onDismiss(dialog);
    }

    /**
     * Listener para notificar cambio de tamano
     */
    public interface OnFontChangeListener {
        /**
         * Llamado cuando el usuario cambia de tamano el texto
         * @param fontSize tamano en dp
         */
        void OnFontChange(float fontSize);
    }
}
