/*
 * Runs a runtime permission request for an activity or fragment and reports one combined result to
 * the listener. request stores the request code and both messages, then reports at once when
 * everything is already granted, or moves on to the optional explanation dialog or the system
 * request. The system answer returns through onRequestPermissionsResult, which may show the
 * settings dialog once before reporting, and dialog clicks and dismissals return through
 * pdListener. The host must forward onRequestPermissionsResult, call onResume so recreated dialogs
 * get their listener back, and call onDestroy; a new request overwrites the state of one still in
 * progress.
 */
package com.tallevel.grdroid.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tallevel.grdroid.log.Log;

import java.lang.ref.WeakReference;

public class PermissionHelper {


    /**
     * Gets the request code, whether every permission is granted, and the raw permission and
     * result arrays.
     */
    public interface PermissionHelperListener {
        void onPermissionResult(int requestCode, boolean allGranted, String[] permissions, int[] grantResults);
    }


    private static final String TAG = PermissionHelper.class.getSimpleName();
    public static final String TAG_PERMISSION_DIALOG_REQUEST = "pdRequest";
    public static final String TAG_PERMISSION_DIALOG_SETTINGS = "pdSettings";


    /**
     * Weak so the helper does not keep its host alive; callbacks stop once it is cleared or
     * collected.
     */
    private WeakReference<PermissionHelperListener> wrPermissionHelperListener;
    private PermissionDialogFragment.PermissionDialogListener pdListener;

    private int mRequestCode;
    private String mRequestMsg, mSettingsMsg;
    private boolean mDialogShown;


    public PermissionHelper(PermissionHelperListener permissionHelperListener) {
        // Only logged: the helper is still built, and a listener that is not a Fragment makes
        // requestPermissions use the activity.
        if (!(permissionHelperListener instanceof FragmentActivity || permissionHelperListener instanceof Fragment)) {
            Log.e(TAG, "Listener must be either FragmentActivity or Fragment");
        }
        this.wrPermissionHelperListener = new WeakReference<>(permissionHelperListener);
        // One listener shared by every dialog this helper shows, and reattached to them in
        // onResume.
        this.pdListener = new PermissionDialogFragment.PermissionDialogListener() {

            @Override
            public void onAccepted(String tag, String[] aPermissions, FragmentActivity fragmentActivity) {
                switch (tag) {
                    case TAG_PERMISSION_DIALOG_REQUEST:
                        // Accepting the explanation goes on to the system request.
                        requestPermissions(fragmentActivity, aPermissions);
                        break;
                    case TAG_PERMISSION_DIALOG_SETTINGS:
                        // Opens this app's details screen in system settings; the result is
                        // reported later, when the settings dialog is dismissed and onCanceled
                        // runs.
                        if (fragmentActivity != null) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", fragmentActivity.getPackageName(), null);
                            intent.setData(uri);
                            fragmentActivity.startActivity(intent);
                        }
                        break;
                }
            }

            @Override
            public void onCanceled(String tag, String[] aPermissions, FragmentActivity fragmentActivity) {
                switch (tag) {
                    case TAG_PERMISSION_DIALOG_REQUEST:
                        // Dismissing the explanation skips the system request; grants are
                        // rechecked, and since mDialogShown is already set, showSettingsDialog
                        // reports the results directly.
                        int[] grantResults = getPermissionResults(fragmentActivity, aPermissions);
                        showSettingsDialog(fragmentActivity, aPermissions, grantResults);
                        break;
                    case TAG_PERMISSION_DIALOG_SETTINGS:
                        // Grants are read again instead of reused, so changes made in system
                        // settings count.
                        notifyResults(aPermissions, getPermissionResults(fragmentActivity, aPermissions));
                        break;
                }
            }
        };
    }

    public void request(FragmentActivity fragmentActivity, String[] permissions, int requestCode, String descriptionMessage, String settingsMessage) {
        checkPermissions(fragmentActivity, permissions, descriptionMessage, settingsMessage, requestCode);
    }

    public void request(FragmentActivity fragmentActivity, String permission, int requestCode, String descriptionMessage, String settingsMessage) {
        checkPermissions(fragmentActivity, new String[] {permission}, descriptionMessage, settingsMessage, requestCode);
    }

    /**
     * Must be called after recreation, because dialogs found by tag lose their listener.
     */
    public void onResume(FragmentActivity fragmentActivity) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_PERMISSION_DIALOG_REQUEST);
        if (fragment != null && fragment instanceof PermissionDialogFragment) {
            ((PermissionDialogFragment) fragment).setPermissionDialogListener(pdListener);
        }
        fragment = fm.findFragmentByTag(TAG_PERMISSION_DIALOG_SETTINGS);
        if (fragment != null && fragment instanceof PermissionDialogFragment) {
            ((PermissionDialogFragment) fragment).setPermissionDialogListener(pdListener);
        }
    }


    public boolean onRequestPermissionsResult(FragmentActivity fragmentActivity, int requestCode, String[] permissions, int[] grantResults) {
        boolean consumed = false;
        // Other codes are left unconsumed so the host can handle them itself.
        if (requestCode == mRequestCode) {
            consumed = true;
            showSettingsDialog(fragmentActivity, permissions, grantResults);
        }

        return consumed;
    }

    public void onDestroy() {
        // Afterwards notifyResults drops results and requestPermissions goes through the activity.
        this.wrPermissionHelperListener.clear();
    }

    private int[] getPermissionResults(FragmentActivity fragmentActivity, String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(fragmentActivity, permissions[i]);
        }
        return grantResults;
    }

    /**
     * Example: {PERMISSION_GRANTED, PERMISSION_DENIED} counts 1 of 2 and gives false; an empty
     * array gives true.
     */
    private boolean allPermissionsGranted(int[] permissionResults) {
        int permissions = 0;
        for (int result : permissionResults) {
            permissions += result == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        return permissions == permissionResults.length;
    }

    private void checkPermissions(FragmentActivity fragmentActivity, String[] aPermissions, String descriptionMessage, String settingsMessage, int requestCode) {
        // Reset on each request so the settings dialog can appear again.
        mDialogShown = false;
        mRequestCode = requestCode;
        mRequestMsg = descriptionMessage;
        mSettingsMsg = settingsMessage;
        final int[] grantResults = getPermissionResults(fragmentActivity, aPermissions);
        if (allPermissionsGranted(grantResults)) {
            notifyResults(aPermissions, grantResults);
        } else {
            showDescriptionDialog(fragmentActivity, aPermissions);
        }
    }

    private void showDescriptionDialog(FragmentActivity fragmentActivity, String[] aPermissions) {

        // Counts permissions for which the system advises showing a rationale; a count of one is
        // enough.
        int rationale = 0;
        for (String aPermission : aPermissions) {
            rationale += ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, aPermission) ? 1 : 0;
        }

        // The explanation shows only with a message and at least one rationale; clearing
        // mRequestMsg limits it to one showing per request.
        if (mRequestMsg != null && rationale > 0) {
            PermissionDialogFragment.showRequest(fragmentActivity, mRequestMsg, aPermissions, this.pdListener);
            mDialogShown = true;
            mRequestMsg = null;
        } else {
            requestPermissions(fragmentActivity, aPermissions);
        }
    }

    private void requestPermissions(Activity fragmentActivity, String[] aPermissions) {
        PermissionHelperListener listener = wrPermissionHelperListener.get();
        // A fragment listener requests through the fragment so the answer reaches the fragment;
        // otherwise the activity makes the request.
        if (listener != null && listener instanceof Fragment) {
            ((Fragment) listener).requestPermissions(aPermissions, mRequestCode);
        } else {
            ActivityCompat.requestPermissions(fragmentActivity, aPermissions, mRequestCode);
        }
    }

    private void showSettingsDialog(FragmentActivity fragmentActivity, String[] permissions, int[] permissionResults) {
        // Skipped when there is no settings message, everything is granted, or the explanation was
        // already shown this request; clearing mSettingsMsg limits it to one showing.
        if (mSettingsMsg == null || allPermissionsGranted(permissionResults) || mDialogShown) {
            notifyResults(permissions, permissionResults);
        } else {
            PermissionDialogFragment.showSettings(fragmentActivity, mSettingsMsg, permissions, PermissionHelper.this.pdListener);
            mSettingsMsg = null;
        }
    }


    private void notifyResults(String[] permissions, int[] grantResults) {
        // The listener may be gone after onDestroy or collection, and then the result is dropped.
        PermissionHelperListener permissionHelperListener = wrPermissionHelperListener.get();
        if (permissionHelperListener != null) {
            permissionHelperListener.onPermissionResult(mRequestCode, allPermissionsGranted(grantResults), permissions, grantResults);
        }
    }
}
