/*
 * Extracts every entry of a zip file on disk into a destination directory, creating folders as
 * needed and refusing entries whose paths resolve outside it. unzip stops at the first failing
 * entry and returns false, and entries already written stay on disk. On success it returns true.
 */
package com.tallevel.grdroid.conexion;

import com.tallevel.grdroid.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper extends Observable {

	private static final String TAG = "UnZipper";
	private String mFileName, mDestinationPath;

	public UnZipper(String fileName, String destinationPath) {
		mFileName = fileName;
		mDestinationPath = destinationPath;
	}

	public boolean unzip() {
		File f = new File(mFileName);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(f);
			Enumeration<? extends ZipEntry> list = zipFile.entries();
			while (list.hasMoreElements()) {
				unzipEntry(zipFile, list.nextElement(), mDestinationPath);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while extracting file " + f);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignored) {
				}
			}
		}

		return true;
	}

	private void createDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	// Rejects entries whose path would end up outside the output directory
	private File resolveEntry(String outputDir, ZipEntry entry) throws IOException {
		// With outputDir "/data/out", the entry "../x" resolves to "/data/x" and is rejected.
		// Appending the separator also keeps "/data/outside" from counting as a path under
		// "/data/out".
		File outputFile = new File(outputDir, entry.getName());
		String basePath = new File(outputDir).getCanonicalPath();
		String targetPath = outputFile.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry outside destination: " + entry.getName());
		}
		return outputFile;
	}

	private void unzipEntry(ZipFile zipFile, ZipEntry entry, String outputDir)
			throws IOException {

		if (entry.isDirectory()) {
			createDir(resolveEntry(outputDir, entry));
			return;
		}

		File outputFile = resolveEntry(outputDir, entry);
		// Creates the parent folder for file entries that have no earlier directory entry.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		InputStream inputStream = zipFile.getInputStream(entry);
		try {
			// Any existing file at this path is overwritten, not appended to.
			OutputStream buffer = new FileOutputStream(outputFile, false);

			// The whole entry is buffered in memory. getStreamAsBytes also closes inputStream, and
			// if it returns null this write throws, which makes unzip return false.
			buffer.write(Net.getStreamAsBytes(inputStream));
			buffer.flush();
			buffer.close();
		} finally {
			inputStream.close();
		}
	}
}
