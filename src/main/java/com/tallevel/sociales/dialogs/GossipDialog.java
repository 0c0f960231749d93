/*
 * Shows a two-button dialog from the dialog_gossip layout and reports the choice to an optional
 * listener before closing.
 */
package com.tallevel.sociales.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tallevel.sociales.R;

public class GossipDialog extends DialogFragment {

    /**
     * Set through setGossipDialogListener and not saved in arguments, so a dialog recreated by the
     * system has none and its buttons only dismiss it.
     */
    private GossipDialogListener listener;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * dialog.
     */
    public GossipDialog(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gossip, container);
        View btnAdd = view.findViewById(R.id.btn_add);
        View btnContinue = view.findViewById(R.id.btn_continue);

        btnContinue.setOnClickListener(v -> {

            // The listener is notified before dismiss, so it runs while the dialog is still
            // attached.
            if(listener != null)
                listener.onContinue();

            dismiss();

        });

        btnAdd.setOnClickListener(v -> {

            if(listener != null)
                listener.onAdd();

            dismiss();
        });

        return view;
    }

    public void setGossipDialogListener(GossipDialogListener gossipDialogListener){
        listener = gossipDialogListener;
    }

    public interface GossipDialogListener {
        void onAdd();
        void onContinue();
    }
}
