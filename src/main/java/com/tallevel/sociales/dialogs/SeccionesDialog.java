/*
 * Shows a multi-select list of the sections read from the database, with Apply and Cancel buttons.
 * The selection comes in and goes out as a comma-separated id string, where null means all
 * sections. Row 0 acts as a toggle for every other row. Apply reports null ids and "Todas" when
 * all rows, no rows, or every row except row 0 is checked; otherwise it reports the checked ids
 * and names. onStart applies the incoming selection once per view. onDestroyView writes the
 * current selection back into the arguments so a recreated dialog checks the same rows.
 */
package com.tallevel.sociales.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.FototiendaSuburbana;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SeccionesDialog extends DialogFragment {

    private static final String KEY_IDS_SELECCION = "idsSeleccion";
    /**
     * Name reported to the listener when the selection means every section.
     */
    private static final String SECCION_TODAS = "Todas";
    private ListView list;
    private List<String> listaIds;
    private List<String> listaNombres;
    private String idsSeleccion;
    private String nombresSeleccion;
    private SeccionesDialogListener listener;
    /**
     * Reset in onCreateView and set in onStart, so the stored selection is applied once per view
     * and later onStart calls do not overwrite the user's taps.
     */
    private boolean seleccionAplicada;

    public static SeccionesDialog getInstance(String idsSeleccion) {
        SeccionesDialog fragment = new SeccionesDialog();
        Bundle bundle = new Bundle();
        bundle.putString(SeccionesDialog.KEY_IDS_SELECCION, idsSeleccion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog);

        Bundle bundleArgs = getArguments();
        if(bundleArgs != null) {
            idsSeleccion = bundleArgs.getString(SeccionesDialog.KEY_IDS_SELECCION);
        }

        DataBaseManager dbm = Utils.getDataManager(getActivity());
        listaIds = new ArrayList<>();
        listaNombres = new ArrayList<>();
        // listaNames and listaIds are filled in the same order, so index i in both matches list
        // row i.
        List<FototiendaSuburbana> secciones = dbm.getFototiendaSubs();
        for (FototiendaSuburbana seccion : secciones) {
            listaNombres.add(seccion.getName());
            listaIds.add(String.valueOf(seccion.getId()));
        }
    }

    public interface SeccionesDialogListener {
        void onApply(String idsSeleccion, String nombresSeleccion);
        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_secciones, container);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_secciones, listaNombres);
        list = view.findViewById(R.id.list);
        seleccionAplicada = false;
        list.setAdapter(adapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view2, position, id) -> {
            boolean checked = list.isItemChecked(position);
            // Tapping row 0 copies its new state to every other row, and unchecking any other row
            // unchecks row 0. Checking every other row one by one does not recheck row 0.
            if (position == 0) {
                for (int i = 1; i < list.getCount(); i++) {
                    list.setItemChecked(i, checked);
                }
            } else if (!checked) {
                list.setItemChecked(0, false);
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (SeccionesDialog.this.listener != null) {
                SeccionesDialog.this.listener.onCancel();
            }
            dismiss();
        });

        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // With 5 rows, checking rows 1 to 4 but not row 0 gives a count of 4 (count - 1) with
            // row 0 unchecked, so it counts as all sections.
            if (list.getCheckedItemCount() == list.getCount() || list.getCheckedItemCount() == 0 || (list.getCheckedItemCount() == list.getCount() - 1 && !list.isItemChecked(0))) {
                //Todas las secciones
                idsSeleccion = null;
                nombresSeleccion = SECCION_TODAS;
            } else {
                //Secciones seleccionadas
                construyeSeleccion();
            }
            if (SeccionesDialog.this.listener != null) {
                SeccionesDialog.this.listener.onApply(idsSeleccion, nombresSeleccion);
            }
            dismiss();
        });

        configSuburbana(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (seleccionAplicada) {
            return;
        }
        seleccionAplicada = true;
        // A null or empty id string checks every row, including row 0.
        if (Utilities.isNullorEmpty(idsSeleccion)) {
            for (int i = 0; i < list.getCount(); i++) {
                list.setItemChecked(i, true);
            }
        } else {
            String[] idsArray = idsSeleccion.split(",");
            for (String s : idsArray) {
                // Each stored id is looked up in listaIds to find its row.
                int index = listaIds.indexOf(s);
                list.setItemChecked(index, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Rebuilding the selection from the check states and storing it in the arguments lets
        // onCreate read it back when the dialog is recreated.
        construyeSeleccion();

        Bundle bundleArgs = getArguments();
        if(bundleArgs != null) {
            bundleArgs.putString(KEY_IDS_SELECCION, idsSeleccion);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener = null;
        super.onDismiss(dialog);
    }

    private void construyeSeleccion() {
        idsSeleccion = null;
        nombresSeleccion = null;
        // Starts at row 1, so row 0 never adds an id. With rows 2 and 4 checked and ids "7" and
        // "9", idsSeleccion becomes "7,9" and the names are joined with ", ". If no row from 1 up
        // is checked, both stay null.
        for (int i = 1; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                if (idsSeleccion == null) {
                    idsSeleccion = listaIds.get(i);
                    nombresSeleccion = listaNombres.get(i);
                } else {
                    idsSeleccion += "," + listaIds.get(i);
                    nombresSeleccion += ", " + listaNombres.get(i);
                }
            }
        }
    }

    private void configSuburbana(View view) {
        DataBaseManager dbm = Utils.getDataManager(getActivity());

        AppCompatButton btnApply = view.findViewById(R.id.btn_apply);
        TextView title = view.findViewById(R.id.title);
    }

    public void setSeccionesDialogListener(SeccionesDialogListener listener){
        this.listener = listener;
    }
}
