/*
 * Shows a single-choice list dialog with an "Aceptar" button that reports the chosen index and its
 * text to the listener. getInstance stores the title, the values and the starting index in the
 * arguments. onCreateDialog restores them, then lets saved state override the index. Each tap
 * updates checkedItem without closing the dialog. The listener is dropped on dismiss, so it must
 * be set again for each show.
 */
package com.tallevel.sociales.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class RadioButtonDialog extends DialogFragment {

    public static final String TAG = "RadioButtonDialog";

    private RadioButtonDialogListener mListener;

    private static final String KEY_CHECKED_ITEM = "keyCheckedItem";
    private static final String KEY_TITLE = "keyTitle";
    private static final String KEY_VALUES = "keyValues";

    private int checkedItem;
    private String title;
    private String[] values;
    private Context ctx;

    /**
     * The starting index is the first value equal to actualValue, or 0 if none matches; values
     * {"A","B","B"} with "B" gives 1. A null actualValue matches nothing.
     */
    public static RadioButtonDialog getInstance(String title, String[] values, String actualValue) {
        RadioButtonDialog fragment = new RadioButtonDialog();
        Bundle args = new Bundle();

        int checked = 0;
        for(int i = 0; i < values.length; i++) {
            if(values[i].equals(actualValue)) {
                checked = i;
                break;
            }
        }

        args.putString(RadioButtonDialog.KEY_TITLE, title);
        args.putStringArray(RadioButtonDialog.KEY_VALUES, values);
        args.putInt(RadioButtonDialog.KEY_CHECKED_ITEM, checked);
        fragment.setArguments(args);
        return fragment;
    }

    public interface RadioButtonDialogListener {
        void onItemSelected(int tag, String text);
    }

    public void setRadioButtonDialogListener(RadioButtonDialogListener listener) {
        mListener = listener;
    }

    private void restoreData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            checkedItem = args.getInt(KEY_CHECKED_ITEM);
            title = args.getString(KEY_TITLE);
            values = args.getStringArray(KEY_VALUES);
        }

        // On rotation
        if (savedInstanceState != null) {
            // Saved state overrides the argument, so a choice made before rotation survives.
            checkedItem = savedInstanceState.getInt(KEY_CHECKED_ITEM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        restoreData(savedInstanceState);

        // ctx keeps its previous value when no activity is attached.
        if (getActivity() != null) {
            ctx = getActivity();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder
            .setTitle(title)
            .setSingleChoiceItems(values, checkedItem, (dialog, which) -> checkedItem = which)
            .setPositiveButton("Aceptar", (dialog, i) -> {
                if(mListener != null) {
                    // Reports the last tapped index together with its text from values.
                    mListener.onItemSelected(checkedItem, values[checkedItem]);
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current index is written for restoreData to read back on rotation.
        outState.putInt(KEY_CHECKED_ITEM, checkedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After dismissal the listener is no longer called, and a recreated instance starts
        // without one until the setter runs.
        mListener = null;
        super.onDismiss(dialog);
    }
}
