/*
 * Collects photos one at a time from the camera or a document picker and then has them sent by
 * email. Each successful result adds a Uri to the static uris list and opens a GossipDialog. The
 * dialog's listener either adds another photo from the same source, chosen by flag, or calls
 * startEmail. startEmail offers every mail app that handles a mailto link, with all collected
 * photos attached, then empties the list. The list, flag and capture Uri also go into the saved
 * state so a recreated fragment can continue.
 */
package com.tallevel.sociales.fragments;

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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.storage.AppStorage;
import com.tallevel.sociales.R;
import com.tallevel.sociales.dialogs.GossipDialog;
import com.tallevel.sociales.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectFotoFragment extends Fragment {
	
	private static final String TAG = "AgregarFotoFragment";
	private static final String FRAGMENT_TITLE = "Gossip";
	
	private static final String KEY_URIS = "SFF.key_uris";
	private static final String KEY_FLAG = "SFF.key_flag";
	private static final String KEY_CAPTURE_IMAGE = "SFF.key_capture_image";

	private static final int GALLERY_KITKAT_INTENT_CALLED = 12;
	private static final int GALLERY_INTENT_CALLED = 10;
	
	/**
	 * Static and created only by the first instance, so a new instance starts with any photos
	 * still pending.
	 */
	private static List<Uri> uris;
	/**
	 * Source of the last accepted result: 11 for the camera, 10 for the gallery. onAdd reopens the
	 * camera only for 11.
	 */
	int flag = 0;
	private Uri captureImage;
	private boolean isCamera;
	private GossipDialog gossipDialog;
	private GossipDialog.GossipDialogListener listener;
	
	public SelectFotoFragment() {
		if (uris == null) {
			uris = new ArrayList<>();
		}
		
		// Held in a field so it can be given again to a GossipDialog restored after recreation.
		listener = new GossipDialog.GossipDialogListener() {
			@Override
			public void onContinue() {
				startEmail();
			}

			@Override
			public void onAdd() {
				if (flag == 11) {
					takePictureButtonClicked();
				} else {
					openGalleryButtonClicked();
				}
			}
		};
	}

	public static SelectFotoFragment newInstance() {
		SelectFotoFragment fragment = new SelectFotoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_selectfoto, container, false);

		loadUI(rootView);
		
		if (savedInstanceState != null) {
			// Restored when the list and flag keys are present. onSaveInstanceState writes them only
			// when the list is non-empty; a null captureImage leaves that key null, and then only
			// captureImage is not restored.
			if (savedInstanceState.get(KEY_URIS) != null
					&& savedInstanceState.get(KEY_FLAG) != null) {
				uris = (List<Uri>) savedInstanceState.get(KEY_URIS);
				flag = (int) savedInstanceState.get(KEY_FLAG);
				if (savedInstanceState.get(KEY_CAPTURE_IMAGE) != null) {
					captureImage = Uri.parse((String) savedInstanceState.get(KEY_CAPTURE_IMAGE));
				}
			}
			
			// A dialog restored by the child fragment manager has no listener from this instance,
			// so it is found by the tag createDialog uses and reattached.
			gossipDialog = (GossipDialog) getChildFragmentManager().findFragmentByTag(GossipDialog.class.getName());
			if (gossipDialog != null) {
				gossipDialog.setGossipDialogListener(listener);
			}
		}

		return rootView;
	}
	
	private void loadUI(View view) {
		
		if (view == null || getActivity() == null) {
			return;
		}

		View takePicture = view.findViewById(R.id.layout_tomarfoto);
		View openGallery = view.findViewById(R.id.layout_libreriafoto);

		takePicture.setOnClickListener(v -> takePictureButtonClicked());

		openGallery.setOnClickListener(v -> openGalleryButtonClicked());
	}
	
	public void createDialog() {
		gossipDialog = new GossipDialog();
		gossipDialog.setGossipDialogListener(listener);
		gossipDialog.show(getChildFragmentManager(), GossipDialog.class.getName());
	}
	
	public void takePictureButtonClicked() {
		
		// Does nothing without an activity or an external storage path, since the photo file goes
		// under that path.
		if (getActivity() != null && AppStorage.getExternalStoragePath(getActivity()) != null) {
			isCamera = true;

			captureImage = Uri.fromFile(getTempFile());

			// The camera writes to a FileProvider content Uri whose authority is the package name
			// plus package_provider. onActivityResult reads captureImage for request 11 rather
			// than the returned Intent.
			Uri output = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + getString(R.string.package_provider),getTempFile());
			captureImage = output;
			
			Intent callCameraApplicationIntent = createIntentForCamera(output);
			// Request code 11 must match the case in onActivityResult and the flag check in onAdd.
			startActivityForResult(callCameraApplicationIntent, 11);
		}
	}
	
	public File getTempFile() {
		
		// The stamp has one-second resolution, so two captures in the same second get the same
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date());
		
		File sdCardDirectory = new File(AppStorage.getExternalStoragePath(getActivity()));
	    if (!sdCardDirectory.exists()) {
	        // mkdir creates only the last directory, so its parent must already exist.
	        sdCardDirectory.mkdir();
	    }

	    String name = "IMG_" + timeStamp + ".jpg";

		return new File(sdCardDirectory, name);
    }
	
	private Intent createIntentForCamera(Uri output) {
		
		Intent takePictureIntent = new Intent();
		takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		
		return takePictureIntent;
	}
	
	public void openGalleryButtonClicked() {

		isCamera = false;

		Intent no_kitKat = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		no_kitKat.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The result comes back as request 10, and its Uri is taken from data.getData().
		startActivityForResult(no_kitKat, GALLERY_INTENT_CALLED);
	}
	
	public void startEmail() {
		
		// An empty list returns before anything is built and before the list would be cleared.
		if(uris == null || uris.isEmpty()) {
			return;
		}
		
		final String SUBJECT = "Gossip: Fotos";

		// Html.fromHtml(...).toString() below turns this into plain text, so the tags shape only
		// the line breaks and the bold is lost.
		String html = "<b>Nombre:</b><br><br>" +
				"<b>Lugar:</b><br><br>" +
				"<b>Comentarios:</b><br><br><br>" +
				"Sociales Grupo Reforma</p><br>" +
				"Visita: " + Utils.getDataManager().getConfig("nombre") + " en: " + Utils.getDataManager().getConfig("url_website");

		// Used only to ask the package manager which apps handle a mailto link; it is never
		// started.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Utils.getDataManager().getConfig("email_cartas"), null));

		if (getActivity() != null) {
			PackageManager packageManager = getActivity().getPackageManager();
			List<ResolveInfo> emailApps = packageManager.queryIntentActivities(intent, 0);

			List<LabeledIntent> emailIntents = new ArrayList<>();

			if (emailApps.size() == 0) {
				String message = "No se encontraron apps";
				new AlertDialog.Builder(getActivity())
						.setMessage(message)
						.setPositiveButton("OK", null)
						.show();
			} else {

				for (ResolveInfo emailApp : emailApps) {

					// Each mail app gets its own explicit send intent with the same subject,
					// recipient, text and full photo list, plus read permission on those Uris.
					Intent serviceIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					serviceIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
					serviceIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Utils.getDataManager().getConfig("email_cartas")});
					serviceIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html).toString());
					serviceIntent.putExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
					serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					serviceIntent.setComponent(new ComponentName(emailApp.activityInfo.packageName, emailApp.activityInfo.name));

					emailIntents.add(new LabeledIntent(serviceIntent, emailApp.activityInfo.packageName, emailApp.loadLabel(getActivity().getPackageManager()), emailApp.icon));
				}

				// The last intent becomes the chooser's main target and the rest are offered as
				// extra choices; with one app the extra array is empty.
				Intent chooserIntent = Intent.createChooser(emailIntents.remove(emailIntents.size() - 1), "Send email...");

				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new LabeledIntent[emailIntents.size()]));

				getActivity().startActivity(chooserIntent);
			}
		}
		// Cleared whenever the list was non-empty, even when no app was found or there was no
		// activity, so those photos must be picked again.
		uris.clear();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results add nothing and leave flag unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		flag = 0;

		if (getActivity() != null) {
            Uri resultUri = null;

            switch (requestCode) {
                case GALLERY_INTENT_CALLED:
                    flag = GALLERY_INTENT_CALLED;
                    resultUri = data.getData();
                    break;
                case GALLERY_KITKAT_INTENT_CALLED:

                    flag = GALLERY_INTENT_CALLED;
                    resultUri = data.getData();
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    if (resultUri != null) {
                        getActivity().getContentResolver().takePersistableUriPermission(resultUri, takeFlags);
                    }

                    break;
                case 11:
                    flag = 11;
                    resultUri = captureImage;
                    break;
            }

			uris.add(resultUri);
			
			// Every accepted result opens the dialog again to add more or continue.
			createDialog();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// Saves only a non-empty list. The capture Uri is stored as a string and parsed back on
		// restore.
		if (uris != null && uris.size() > 0) {
			outState.putParcelableArrayList(KEY_URIS, (ArrayList<Uri>) uris);
			outState.putInt(KEY_FLAG, flag);
			outState.putString(KEY_CAPTURE_IMAGE, captureImage != null ? captureImage.toString() : null);
		}
	}

}
