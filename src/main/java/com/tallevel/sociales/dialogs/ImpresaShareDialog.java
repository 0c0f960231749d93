/*
 * Lets the user choose which of two printed pages to share: getInstance stores both page numbers
 * in the arguments, onCreateView reads them back to label the buttons, and the click handler tells
 * the listener which side was picked. Click handling is attached in onResume and removed in
 * onPause, so taps only act while the dialog is in the foreground.
 */
package com.tallevel.sociales.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.tallevel.sociales.R;

public class ImpresaShareDialog extends DialogFragment {

    private static final String KEY_LEFT_PAGE = "ISD.key_left";
    private static final String KEY_RIGHT_PAGE = "ISD.key_right";
    private int pageLeft;
    private int pageRight;

    private AppCompatButton acb_left, acb_right, acb_cancel;
    private ImpresaShareDialogListener onImpresaShareDialogListener;

    /**
     * Shared by all three buttons and dispatched on view id; the two page buttons notify the
     * listener, if any, before dismissing, while cancel only dismisses.
     */
    private View.OnClickListener onClickListener = v -> {

        switch (v.getId()){

            case R.id.left_photo:

                if(onImpresaShareDialogListener != null)
                    onImpresaShareDialogListener.onLeftPageSelected();

                dismiss();

                break;

            case R.id.right_photo:

                if(onImpresaShareDialogListener != null)
                    onImpresaShareDialogListener.onRightPageSelected();

                dismiss();

                break;

            case R.id.cancel_share:

                dismiss();

                break;
        }

    };

    /**
     * Keeping the page numbers in arguments lets them survive recreation of the fragment, whereas
     * the listener is a plain field and is null after recreation.
     */
    public static ImpresaShareDialog getInstance(int nLeft, int nRight){
        ImpresaShareDialog dialog = new ImpresaShareDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_LEFT_PAGE, nLeft);
        args.putInt(KEY_RIGHT_PAGE, nRight);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Expects arguments from getInstance: getArguments is used without a null check, and a missing
     * key reads as 0.
     */
    public void restoreData(){

        Bundle args = getArguments();

        pageLeft = args.getInt(KEY_LEFT_PAGE);
        pageRight = args.getInt(KEY_RIGHT_PAGE);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_impresa_share, container);

        // Called before the labels are set, since they use pageLeft and pageRight; for example,
        // getInstance(4, 5) labels the buttons Página 4 and Página 5.
        restoreData();

        acb_left = view.findViewById(R.id.left_photo);
        acb_right = view.findViewById(R.id.right_photo);
        acb_cancel = view.findViewById(R.id.cancel_share);

        acb_left.setText("Página " + String.valueOf(pageLeft));
        acb_right.setText("Página " + String.valueOf(pageRight));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        acb_left.setOnClickListener(onClickListener);
        acb_right.setOnClickListener(onClickListener);
        acb_cancel.setOnClickListener(onClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        acb_left.setOnClickListener(null);
        acb_right.setOnClickListener(null);
        acb_cancel.setOnClickListener(null);
    }

    public interface ImpresaShareDialogListener {
        void onLeftPageSelected();
        void onRightPageSelected();
    }

    public void setImpresaShareDialogListener(ImpresaShareDialogListener impresaShareDialogListener) {
        this.onImpresaShareDialogListener = impresaShareDialogListener;
    }
}
