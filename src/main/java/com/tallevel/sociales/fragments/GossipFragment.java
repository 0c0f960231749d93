/*
 * Offers three actions on one screen: taking a photo and composing an email go through the host's
 * OpenFragmentListener, while picking a video is handled here. A picked video comes back through
 * onActivityResult, which passes its Uri to startEmail. startEmail adds the Uri to the shared uris
 * list, builds one send intent per mail app that can take a mailto address, shows them in a
 * chooser, and then empties the list. When its view is created it also asks for write-storage
 * permission and shows a toast if the user refuses. The host must set the listener before the
 * photo or compose rows are tapped.
 */
package com.tallevel.sociales.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GossipFragment extends Fragment {

    private static final String FRAGMENT_TITLE = "Gossip";
    private static final String URL_RESOURCE = "https://GossipSociales";
    /**
     * Request code that openMedia uses; onActivityResult matches it to keep access to the picked
     * document before emailing it.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;
    private static final int GALLERY_INTENT_CALLED = 0;

    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 507;

    /**
     * Null until setOpenFragmentListener is called; the photo and compose click handlers call it
     * without a null check.
     */
    private OpenFragmentListener openFragmentListener;

    /**
     * Attachments for the next email. openMedia replaces it with a fresh list and startEmail
     * empties it.
     */
    private List<Uri> uris = new ArrayList<>();


    public interface OpenFragmentListener {
        void selectFoto();
        void composerEmail();
    }

    /**
     * The arguments bundle stays empty, so all state lives in fields set after construction.
     */
    public static GossipFragment getInstance() {
        GossipFragment instance = new GossipFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * The three rows get their handlers only here, so a null root leaves the screen without
     * actions.
     */
    private void loadUI(View rootView) {
        if (rootView == null) return;

        rootView.findViewById(R.id.layout_tomarfoto).setOnClickListener((View v) -> openFragmentListener.selectFoto());

        rootView.findViewById(R.id.layout_libreriafoto).setOnClickListener((View v) -> openMedia());

        rootView.findViewById(R.id.layout_chismes).setOnClickListener((View v) -> openFragmentListener.composerEmail());
    }

    /**
     * Does nothing for a null Uri, so a pick with no data never opens the chooser.
     */
    public void startEmail(Uri imageUri) {
        if (imageUri == null) return;
        uris.add(imageUri);

        // Bold labels for name, place and comments, each followed by blank lines, then a closing
        // line and a site link built from the "nombre" and "url_website" config values;
        // Html.fromHtml later turns this into plain text for EXTRA_TEXT.
        String chismesFooter = "<b>" + "Nombre:" + "</b><br><br><b>" + "Lugar:"
                + "</b><br><br><b>" + "Comentarios:" + "</b><br><br><br>" +
                "Revista Ejemplo Medios" + "</p><br>" +
                "Visita: " + Utils.getDataManager().getConfig("nombre") + " en: " + Utils.getDataManager().getConfig("url_website");

        // This mailto intent only serves to find the installed mail apps; the message itself is
        // sent with ACTION_SEND_MULTIPLE intents built below.
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        emailSelectorIntent.setData(Uri.fromParts("mailto",
                Utils.getDataManager().getConfig("email_cartas"), null));

        if(getActivity() != null) {
            // Find the apps that can handle a mailto address.
            final PackageManager pm = getActivity().getPackageManager();
            final List<ResolveInfo> emailChooserInfoList = pm.queryIntentActivities(emailSelectorIntent, 0);
            final List<LabeledIntent> labeledIntentList = new ArrayList<>();

            // With no mail app, only a dialog is shown, and the list is still cleared at the end
            // of the method.
            if (emailChooserInfoList.size() == 0) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("No se encontraron apps")
                        .setPositiveButton("OK", null)
                        .show();
            } else {

                // Loop through the email clients.
                for (ResolveInfo ri : emailChooserInfoList) {

                    //Create intents that can be triggered for each email resource.
                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Gossip: Multimedia");
                    String emailTo = Utils.getDataManager().getConfig("email_cartas");
                    String[] to = {emailTo};
                    intent.putExtra(Intent.EXTRA_EMAIL, to);
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(chismesFooter).toString());
                    // The cast works because uris is always an ArrayList, both from its
                    // initializer and from openMedia.
                    intent.putExtra(Intent.EXTRA_STREAM, (ArrayList) uris);
                    // Lets the chosen mail app read the attached content Uris.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Important!!

                    // Pins each intent to one resolved activity, so every chooser entry opens a
                    // specific mail app.
                    intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    labeledIntentList.add(new LabeledIntent(intent, ri.activityInfo.packageName,
                            ri.loadLabel(getActivity().getPackageManager()), ri.icon));
                }

                // Create a chooser from the last intent and offer the others as initial intents.
                Intent chooserIntent = Intent.createChooser(labeledIntentList.remove(labeledIntentList.size() - 1), "Send email...");
                // With three mail apps, the third intent becomes the chooser's main target and the
                // first two are added as extra entries; the else branch ensures the list is not
                // empty before remove.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentList.toArray(new LabeledIntent[labeledIntentList.size()]));


                startActivity(chooserIntent);

            }
        }

        // Runs even when there is no activity or no mail app, so the next pick starts from an
        // empty list.
        uris.clear();
    }


    /**
     * Opens the system document picker for openable video content; the result comes back under
     * request code 1.
     */
    public void openMedia() {
        uris = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();

            if (requestCode == GALLERY_INTENT_CALLED) {
                startEmail(uri);
            } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                // Keep the read/write access granted for the picked document.
                int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                // takeFlags keeps only the read and write bits that the result actually granted,
                // and taking them as persistable keeps access to the Uri beyond this session.
                if(uri != null && getActivity() != null) {
                    getActivity().getApplicationContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    startEmail(uri);
                }
            }
        }
    }

    /**
     * The layout is inflated and the clicks are wired each time the view is created, and the
     * permission check runs every time.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_agregarfoto, container, false);
        loadUI(view);
        checkWritePermission(view);
        return view;
    }

    private void checkWritePermission(View view) {

        if ((getActivity() != null) && (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is read, matching the single permission that is requested;
                // an empty result array, as after a dismissed prompt, shows no toast.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if(getActivity() != null) {
                        Utilities.showCustomToast(getResources().getString(R.string.permission_not_granted),
                                Toast.LENGTH_LONG, 1, getActivity().getApplicationContext());
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Must be called before the user taps the photo or compose rows.
     */
    public void setOpenFragmentListener(OpenFragmentListener openFragmentListener) {
        this.openFragmentListener = openFragmentListener;
    }
}
