/*
 * Shows a confirmation dialog whose apply and cancel buttons each call the listener and then
 * dismiss. The title background and the apply button text are red when the section whose id is
 * stored under config key "selectedSuburbanaId" has style 1, and blue for any other style. The
 * listener is a plain field set through the setter, so a recreated instance has none until the
 * setter runs again.
 */
package com.tallevel.sociales.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.utils.Utils;

public class MiCarpetaDialog extends DialogFragment {

    private MiCarpetaDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before content is added, and onCreateDialog runs before
        // onCreateView supplies the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_micarpeta, container);

        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The listener is called before dismiss(), so it runs while the dialog is still
            // attached; without a listener the button only dismisses.
            if (MiCarpetaDialog.this.listener != null) {
                MiCarpetaDialog.this.listener.onApply();
            }
            dismiss();
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (MiCarpetaDialog.this.listener != null) {
                MiCarpetaDialog.this.listener.onCancel();
            }
            dismiss();
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours come from the database when the view is created, so they follow the current
        // section setting each time the dialog is shown.
        DataBaseManager dbm = Utils.getDataManager(view.getContext());

        TextView title = view.findViewById(R.id.title);
        Button btnApply = view.findViewById(R.id.btn_apply);

        String selectedIdSeccion = dbm.getConfig("selectedSuburbanaId");
        // The section id is read from the stored config, and its style chooses the colour pair
        // below.
        int sectionStyle = dbm.getSeccionById(selectedIdSeccion).getStyle();
        if (sectionStyle == 1) {
            title.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.primary_red));
            btnApply.setTextColor(ContextCompat.getColor(view.getContext(), R.color.primary_red));
        } else {
            title.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.primary_blue));
            btnApply.setTextColor(ContextCompat.getColor(view.getContext(), R.color.primary_blue));
        }
    }

    public interface MiCarpetaDialogListener {
        void onApply();

        void onCancel();
    }

    public void setMiCarpetaDialogListener(MiCarpetaDialogListener listener) {
        this.listener = listener;
    }

}
