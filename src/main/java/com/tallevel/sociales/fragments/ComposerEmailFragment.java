/*
 * Builds a fill-in email form from three arguments: the labels of the extra fields, the recipient
 * addresses and a subject. onCreate reads the arguments. onCreateView inflates the layout and
 * appends one label and one input per field label into ll_fields. onViewCreated fills the To field
 * and wires the send button. Sending checks that every generated input and the comments box are
 * non-empty, then assembles the body from the on-screen children and starts a mailto chooser. The
 * field and recipient arrays are expected to be present, since onCreateView and loadUI read them
 * without null checks.
 */
package com.tallevel.sociales.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.notifications.NotificationsManager;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.utils.Utils;

public class ComposerEmailFragment extends Fragment {

    /**
     * The same keys write the arguments in getInstance and read them back in onCreate, so the two
     * sides must keep matching.
     */
    private static String KEY_ARRAY_FIELDS = "arrayFields";
    private static String KEY_ARRAY_EMAIL = "arrayEmail";
    private static String KEY_SUBJECT = "subject";
    /**
     * views holds the field labels, one label/input pair per entry; email holds the recipients,
     * and only the first is shown in the To box.
     */
    private String[] views, email;
    private String subject;
    /**
     * Number of generated inputs left empty, counted on each send attempt.
     */
    private int counter = 0;

    public ComposerEmailFragment() {

    }

    /**
     * The values travel in the arguments bundle rather than in fields, so a Fragment recreated
     * through the empty constructor still gets them in onCreate.
     */
    public static ComposerEmailFragment getInstance(String[] arrayFields, String[] arrayEmail, String subject) {
        ComposerEmailFragment fragment = new ComposerEmailFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_ARRAY_FIELDS, arrayFields);
        args.putStringArray(KEY_ARRAY_EMAIL, arrayEmail);
        args.putString(KEY_SUBJECT, subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            views = getArguments().getStringArray(KEY_ARRAY_FIELDS);
            email = getArguments().getStringArray(KEY_ARRAY_EMAIL);
            subject = getArguments().getString(KEY_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitanos, container, false);
        LinearLayout ll = view.findViewById(R.id.ll_fields);
        EditText edtSubject = view.findViewById(R.id.edtSubject);
        // The subject is only a hint, so edtSubject stays empty unless the user types; the body
        // starts with whatever was typed there.
        edtSubject.setHint(subject);
        // For labels {"Nombre", "Fecha"} ll_fields gains four children in the order label, input,
        // label, input, and the body builder relies on that order.
        for (int i = 0; i < views.length; i++) {
            if (getContext() != null) {
                TextView txt = new TextView(getContext());
                txt.setText(views[i]);
                txt.setPadding(0, 8, 0, 8);
                txt.setTextColor(ContextCompat.getColor(getContext(), R.color.txt_primary_dark));
                EditText edtInsert = new EditText(new ContextThemeWrapper(getContext(), R.style.EditText), null, 0);
                // The tag separates inputs from labels when the body is built, because labels keep
                // a null tag.
                edtInsert.setTag("check");
                edtInsert.setId(i);
                edtInsert.setInputType(InputType.TYPE_CLASS_TEXT);
                edtInsert.setFocusable(true);
                edtInsert.setFocusableInTouchMode(true);
                edtInsert.setClickable(true);
                ll.addView(txt);
                ll.addView(edtInsert);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUI(view);
    }

    private void loadUI(View v) {
        if (v != null) {
            EditText edtTo = v.findViewById(R.id.edtTo);
            Button btnSend = v.findViewById(R.id.btnSend);
            // Only the first address is shown, but the whole array is passed as EXTRA_EMAIL when
            // sending.
            edtTo.setText(String.valueOf(email[0]));
            btnSend.setOnClickListener(v1 -> sendEmailInvitanos());
        }
    }

    private void sendEmailInvitanos() {
        View v = getView();
        if (v != null) {
            LinearLayout ll = v.findViewById(R.id.ll_fields);
            // counter is a field that outlives each tap, so it must be reset before counting
            // again.
            counter = 0;
            for (int i = 0; i < ll.getChildCount(); i++) {
                View inserts = ll.getChildAt(i);
                if (inserts instanceof EditText) {
                    EditText etxt = (EditText) inserts;
                    // Only an exactly empty string counts, so text made only of spaces passes.
                    if (etxt.getText().toString().equals("")) {
                        counter++;
                    }
                }
            }
            // If any generated input or the comments box is empty, a toast is shown and no intent
            // is built.
            if (counter != 0 || Utilities.isNullorEmpty(((EditText) v.findViewById(R.id.edtComentarios)).getText().toString())) {
                NotificationsManager.sendToast(getActivity(), getString(R.string.emailEmptyFields), Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // A mailto URI with no address limits the target to email apps; the recipients go
                // in EXTRA_EMAIL instead.
                Uri data = Uri.fromParts("mailto", "", null);
                intent.setData(data);
                intent.putExtra(Intent.EXTRA_EMAIL, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The whole BCC text is sent as a single address, and only when it is non-empty.
                if (!Utils.isNullOrEmpty(((EditText) v.findViewById(R.id.edtCcBc)).getText().toString())) {
                    intent.putExtra(Intent.EXTRA_BCC, new String[]{((EditText) v.findViewById(R.id.edtCcBc)).getText().toString()});
                }
                StringBuilder sb = new StringBuilder();
                sb.append(((EditText) v.findViewById(R.id.edtSubject)).getText().toString());
                for (int j = 0; j < ll.getChildCount(); j++) {
                    View addTxt = ll.getChildAt(j);
                    // EditText is a subclass of TextView, so inputs also reach this branch; their
                    // "check" tag keeps them out, and each input is appended once below. A label
                    // "Nombre" with input "Ana" yields "Nombre\n\nAna\n\n\n".
                    if (addTxt instanceof TextView) {
                        if (addTxt.getTag() == null) {
                            TextView tv2 = (TextView) addTxt;
                            sb.append(tv2.getText().toString());
                            sb.append("\n\n");
                        }
                    }
                    if (addTxt instanceof EditText) {
                        EditText edtx = (EditText) addTxt;
                        sb.append(edtx.getText().toString());
                        sb.append("\n\n\n");
                    }
                }
                sb.append("Comentarios:").append("\n\n");
                sb.append(((EditText) v.findViewById(R.id.edtComentarios)).getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // If no app can handle the chooser, the exception is caught and a noEmailClients
                // toast is shown.
                try {
                    startActivity(Intent.createChooser(intent, "Enviando email..."));
                } catch (ActivityNotFoundException ex) {
                    NotificationsManager.sendToast(getActivity(), getString(R.string.noEmailClients), Toast.LENGTH_LONG);
                }
            }
        }
    }
}
