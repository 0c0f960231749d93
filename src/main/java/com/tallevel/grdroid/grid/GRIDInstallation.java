/*
 * Keeps a per-installation id in a file under the external install directory. The first call
 * creates the directory and writes a random UUID there, and later calls read the same file back,
 * so the id survives restarts while the file remains.
 */
package com.tallevel.grdroid.grid;

import android.content.Context;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.InfoGR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class GRIDInstallation {
    private static final String TAG = "GRIDInstallation";
    /**
     * The file name comes from the device model value, appended to the install path.
     */
    private static final String INSTALLATION = InfoGR.getModelToLongString();
    private static String sID = null;

    private GRIDInstallation() {
    }

    /**
     * synchronized so concurrent first calls cannot both create the file. On any exception sID
     * stays null, and the next call retries.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(GRIDExternalStorage.getExternalInstallPath(context) + INSTALLATION);
            try {
                // The file is written only when missing, so an existing id is never replaced.
                if (!installation.exists()) {
                    GRIDExternalStorage.createInstallDirectory(context);
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            }
            catch (Exception e) {
                Log.e(TAG, "Ex creating GRID" + e.getMessage());
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation)
                                                                 throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one array sized from its length.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation)
                                                                throws IOException {
        // false opens the file for overwrite, not append.
        FileOutputStream out = new FileOutputStream(installation, false);
        String id = UUID.randomUUID().toString();
        // Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
        id = id.replace("-", "");
        out.write(id.getBytes());
        out.close();
    }
}
