/*
 * Builds the external directory path that holds the installation id file and creates it when
 * absent.
 */
package com.tallevel.grdroid.grid;

import android.content.Context;

import com.tallevel.grdroid.R;
import com.tallevel.grdroid.storage.AppStorage;

import java.io.File;
import java.io.IOException;

public class GRIDExternalStorage {

    public static String getExternalStoragePath(Context ctx) {
        return AppStorage.getExternalStoragePath(ctx);
    }

    public static String getExternalInstallPath(Context context) {
        // The resource string is appended directly, with no separator added, so it must supply its
        // own.
        return getExternalStoragePath(context)
                + context.getString(R.string.install_directory_gruuid);
    }

    public static File createInstallDirectory(Context ctx) throws IOException {
        String directoryName = getExternalInstallPath(ctx);
        File directory = new File(directoryName);
        // mkdirs returns false for a directory that already exists, so the existence check keeps
        // that case from throwing.
        if(!directory.exists()){
        	if (!directory.mkdirs()) {
        		throw new IOException(
        				"Failed to onCreate INSTALL '" + directoryName
        				+ "' for an unknown reason.");
        	}
        }
        return directory;
    }

}
