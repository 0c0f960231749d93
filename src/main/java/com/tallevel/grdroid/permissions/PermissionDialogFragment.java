/*
 * Shows a permission message dialog in one of two modes chosen by a tag string: request mode with
 * an Ok button, or settings mode with a button labelled to go to settings. The static show methods
 * pack tag, message and permissions into the fragment arguments and show the dialog under that
 * tag, so a lookup by tag can find it later. onCreateDialog reads the arguments back and builds
 * the view. A button click calls onAccepted on the listener, and any dismissal not marked handled
 * calls onCanceled.
 */
package com.tallevel.grdroid.permissions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tallevel.grdroid.R;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Callbacks get the dialog's tag so one listener can tell request dialogs from settings
     * dialogs.
     */
    public interface PermissionDialogListener {
        void onAccepted(String tag, String[] permissions, FragmentActivity fragmentActivity);

        void onCanceled(String tag, String[] permissions, FragmentActivity fragmentActivity);
    }


    private static final String BTN_SETTINGS = "Ir a Configuraciones";
    private static final String BTN_OK = "Ok";
    private static final String KEY_TAG = "tag";
    private static final String KEY_MSG = "msg";
    private static final String KEY_ARR_PERMISSIONS = "arrPermissions";

    private static final String TAG = PermissionDialogFragment.class.getSimpleName();


    private String tag, message;
    private String[] arrPermissions;
    /**
     * Set only when the request-mode button closes the dialog, so onDismiss does not also report
     * onCanceled for that click.
     */
    private boolean handled = false;
    /**
     * Not kept in the arguments, so a fragment recreated by the system has no listener until
     * setPermissionDialogListener is called again, as PermissionHelper.onResume does.
     */
    private PermissionDialogListener permissionDialogListener;

    private View.OnClickListener ocListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (PermissionDialogFragment.this.permissionDialogListener != null) {
                PermissionDialogFragment.this.permissionDialogListener.onAccepted(tag, arrPermissions, getActivity());
            }
            // In settings mode the button leaves the dialog open and handled stays false, so a
            // later dismissal still reports onCanceled.
            if (PermissionHelper.TAG_PERMISSION_DIALOG_REQUEST.equals(tag)) {
                handled = true;
                PermissionDialogFragment.this.dismiss();
            }
        }
    };

    public void setPermissionDialogListener(PermissionDialogListener permissionDialogListener) {
        this.permissionDialogListener = permissionDialogListener;
    }

    public static void showRequest(FragmentActivity fragmentActivity, String message, String[] arrPermissions, PermissionDialogListener permissionDialogListener) {
        showDialog(fragmentActivity, PermissionHelper.TAG_PERMISSION_DIALOG_REQUEST, message, arrPermissions, permissionDialogListener);
    }

    public static void showSettings(FragmentActivity fragmentActivity, String message, String[] arrPermissions, PermissionDialogListener permissionDialogListener) {
        showDialog(fragmentActivity, PermissionHelper.TAG_PERMISSION_DIALOG_SETTINGS, message, arrPermissions, permissionDialogListener);
    }

    private static void showDialog(FragmentActivity fragmentActivity, String tag, String message, String[] arrPermissions, PermissionDialogListener permissionDialogListener) {
        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
        dialogFragment.permissionDialogListener = permissionDialogListener;

        Bundle arguments = new Bundle();
        arguments.putString(KEY_TAG, tag);
        arguments.putString(KEY_MSG, message);
        arguments.putStringArray(KEY_ARR_PERMISSIONS, arrPermissions);

        dialogFragment.setArguments(arguments);
        // The tag doubles as the fragment manager tag, which is how PermissionHelper.onResume
        // finds the dialog again.
        dialogFragment.show(fragmentActivity.getSupportFragmentManager(), tag);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // Read from arguments so the values come back after recreation; without arguments the tag
        // stays null and the button gets the settings label.
        if (arguments != null) {
            tag = arguments.getString(KEY_TAG);
            message = arguments.getString(KEY_MSG);
            arrPermissions = arguments.getStringArray(KEY_ARR_PERMISSIONS);
        }

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_permission, null);
        TextView txtMessage = dialogView.findViewById(R.id.txt_message);
        txtMessage.setText(message);

        Button btnAction = dialogView.findViewById(R.id.btn_action);
        btnAction.setText(PermissionHelper.TAG_PERMISSION_DIALOG_REQUEST.equals(tag) ? BTN_OK : BTN_SETTINGS);
        btnAction.setOnClickListener(ocListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle("Avisos de Ocasi\u00f3n")
                .setIcon(R.mipmap.ic_launcher)
                .setView(dialogView);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal other than the request-mode button counts as cancel.
        if (!handled && this.permissionDialogListener != null) {
            this.permissionDialogListener.onCanceled(tag, arrPermissions, getActivity());
        }
        super.onDismiss(dialog);
    }

}
