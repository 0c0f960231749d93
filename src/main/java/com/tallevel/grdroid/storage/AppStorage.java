package com.tallevel.grdroid.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * La clase sirve para obtener  "Files Directory" en el Sandbox de App o 
 * eliminar los archivos temporales 
 */
public class AppStorage {

	/** Etiqueta utilizada al publicar trazas */
	private static final String TAG = "AppStorage";

	/** Capacidad mínima de espacio disponible requerida: 250 MB */
	private static final int MIN_SPACE = 250 * 1024 * 1024;

	/** Porcentaje de almacenamiento disponible que se requiere antes de comenzar a descargar el material necesario */	
	private static final double REQ_SPACE_PERCENT = .10;
	
	/** Nombre del directorio destinado para el contenido */
	private static final String dirTemplate = "template";
	
	/** Ruta en donde se almacenan los archivos */
	private static String externalDir;
	
	/**
	 * Size of the chunk buffer, in bytes; no method here reads it.
	 */
	private static final int IO_BUFFER_SIZE = 1024;
    /**
     * Files smaller than this many bytes (1 KB) are deleted by the temp cleanup whatever their
     * age.
     */
    private static final int FILE_DELETEKB = 1024;
    
	private AppStorage() {}

	/**
	 * Obtiene la ruta nativa para los directorios en modo externo, expresado como una cadena 
	 * @param ctx App Context
	 */
	public static String getExternalStoragePath(Context ctx) {

		// The path is computed once and cached in a static field, so later calls ignore the
		// Context passed in.
		if(Utilities.isNullorEmpty(externalDir)){
			File fgen = ctx.getExternalFilesDir(null);
			// getExternalFilesDir can return null when external storage is unavailable; null is
			// then returned and nothing is cached. The trailing slash lets callers append a
			// subdirectory name directly.
			if (fgen == null) {
				return null;
			}
			externalDir = fgen.toString()+"/"; 
		}
		
		return externalDir;

	}

	/**
	 * Crea el directorio para el contenido de una app, en modo externo
	 * @param ctx App Context
	 */
	public static File createDirectory(Context ctx) throws IOException {

		String filesPath = getExternalStoragePath(ctx);
		if (filesPath == null) {
			throw new IOException("External storage is unavailable.");
		}
	
		File newDir = new File(filesPath);
		
		// mkdirs is only attempted when the directory is missing; a false result then means it
		// could not be created.
		if(!newDir.exists() && !newDir.mkdirs()){
			
			Log.e(TAG, "createDirectory: Failed to onCreate directory '"+filesPath+"' for an unknown reason.");
			throw new IOException("Failed to onCreate directory '"+filesPath+"' for an unknown reason.");
			
		}
		
		return newDir;

	}

	/**
	 * Crea el directorio para el contenido de una app, en modo externo
	 * @param ctx App Context
	 */
	public static File createDirectory(Context ctx, String subDir) throws IOException {

		// subDir is appended as-is after the trailing slash; a leading slash would produce a
		// double separator.
		String rootPath = getExternalStoragePath(ctx);
		if (rootPath == null) {
			throw new IOException("External storage is unavailable.");
		}
		String filesPath = rootPath+subDir;

		File newDir = new File(filesPath);
		
		// An existing path is returned even if it is a file rather than a directory.
		if (newDir.exists()){
			return newDir;
		}

		if(!newDir.mkdirs()){			

			throw new IOException("Failed to onCreate new directory '"+filesPath+"' for an unknown reason.");	

		}

		return newDir;		

	}

	/**
	 * Determina si existe suficiente espacio disponible para trabajar con el contenido requerido por la aplicación 
	 * @param ctx App Context
	 */
	public static boolean hasAvailableSpace(Context ctx){
		
		boolean hasSpace = false;

		try {
			// StatFs throws IllegalArgumentException for a path that does not exist, which is
			// caught below and reported as no space.
			String path = getExternalStoragePath(ctx);
			if (path == null) {
				return false;
			}
			StatFs stat = new StatFs(path);
			long totalBlocks = stat.getBlockCountLong();

			// Hay espacio si lo disponible supera el porcentaje requerido o el mínimo absoluto
			if (totalBlocks * REQ_SPACE_PERCENT < stat.getAvailableBlocksLong()
					|| stat.getAvailableBlocksLong() * stat.getBlockSizeLong() > MIN_SPACE) {
				hasSpace = true;
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "hasAvailableSpace() IAE looking for available space " + iae.getMessage());
		}

		return hasSpace;
	}

	/**
	 * Runs on a background thread, so this returns before any file is deleted. The expiration
	 * value replaces the shared static default for every later run.
	 */
	public static void deleteTempFiles(Context ctx, boolean forced, long expiration) {
		new DeleteTempFiles(ctx, forced, expiration).start();
	}

	public static void deleteTempFiles(Context ctx, boolean forced) {
		new DeleteTempFiles(ctx, forced).start();
	}
	
	/**
	 * Only plain files directly in the root directory are considered; subdirectories and their
	 * contents are left alone. If the root is missing it is created instead, and nothing is
	 * deleted.
	 */
	private static boolean deletePhotoTempFiles(Context ctx, long expir, boolean manual){

		String dir_dest = getExternalStoragePath(ctx);
		if (dir_dest == null) {
			return false;
		}
		
		try {
			File dir = new File(dir_dest);
	
			if (dir.exists() && dir.isDirectory()) {
	
				File[] files = dir.listFiles();
				
				if (files != null) {
	
					File file;
					int max = files.length;
					long fechaActual = System.currentTimeMillis();
					
					for (int i = 0; i < max; i++) {
	
						file = files[i];
	
						// A file goes if cleanup is manual, if it is older than expir
						// milliseconds, or if it is smaller than 1 KB.
						if (file.isFile() && (manual || ((fechaActual - file.lastModified()) > expir) || file.length() < FILE_DELETEKB   ) ) {
							file.delete();
						}
					}
				}
			} else {
				createDirectory(ctx);
			}
		
		} catch (IOException e) {
			Log.e(TAG, "deletePhotoTempFiles: Failed to onCreate directory  "+dir_dest+" for an unknown reason.");
			return false;
		}

		return true;

	}
	
	/** Elimina los archivos del directorio mandado a llamar
	 * por el método */
	public static boolean deleteFilesinDirectory(Context ctx, String dir){
		// The return value is true even when some deletes fail; it is false only when the
		// directory could not be created.
		String rootPath = getExternalStoragePath(ctx);
		if (rootPath == null) {
			return false;
		}
		String dir_dest = rootPath+dir;
		try {
			File directory = new File(dir_dest);
			if(directory.exists()){
				File[] list = directory.listFiles();
				if(directory.isDirectory() && list != null){
					//borra cada uno de los archivos que estan aqui
					for(File file: list){
						// File.delete does not remove non-empty subdirectories, so those remain.
						file.delete();
					}
				}
			}else{
				createDirectory(ctx,dir);
			}
		} catch (IOException e) {
			Log.e(TAG, "deleteFilesinDirectory: Failed to onCreate directory  "+dir_dest+" for an unknown reason.");
			return false;
		}
		
		return true;
		
	}
		
	/**
	 * path must end with a separator, because name is appended directly. A null or empty body,
	 * or a null path, writes nothing and returns false.
	 */
	public static boolean writeFileToDisk(byte[] body, String path, String name) {
	    boolean val = false;
	    if (body != null && body.length > 0 && path != null) {
	        FileOutputStream fileOutputStream = null;
	        try {
	            File file = new File(path);
	            if (!file.exists()) {
	                file.mkdirs();
	            }
	            // The stream is closed only on success; if write throws, it is left open.
	            fileOutputStream = new FileOutputStream(new File(path + name));
	            fileOutputStream.write(body);
	            fileOutputStream.flush();
	            fileOutputStream.close();
	            val = true;
	        } catch (FileNotFoundException fe) {
	        	Log.w(TAG, "writeFileToDisk() FileNotFoundException: " + fe.getMessage());
	        } catch (IOException ioe) {
	        	Log.w(TAG, "writeFileToDisk() IOException: " + ioe.getMessage());
	        }
	    }
	    return val;
	}
	
	
	/**
	 * Returns null when the file is missing or cannot be opened. The caller owns the stream and
	 * must close it.
	 */
	public static InputStream getFile(String file){
		FileInputStream in = null;
		try {
			File src = new File(file);

			if(src.exists())
				in = new FileInputStream(src);
		} catch (Exception e) {
			Log.w(TAG, "getFile() Exception: " + e.getMessage());
			in = null;
		}
		return in;
	}

	/**
	 * Hilo que elimina archivos temporales - por ejemplo, imágenes
	 */
	private static class DeleteTempFiles extends Thread{
		/** Contexto de la aplicación */
		private Context context;

		/** Bandera que indica si la eliminación es forzada y/o manual*/
		private boolean forced;
		
		/** Tiempo de expiración de los archivos, por DEFAULT =  tres días */
		private static long EXPIRATION = 3*24*60*60*1000;

		/**
		 * @param cntext Contexto
		 * @param forzado Bandera que indica si la eliminación debe ser forzada; 
		 * 				  si es así, no pasan tres días para empezar a eliminar archivos 
		 */
		DeleteTempFiles(Context cntext, boolean forzado){
			context = cntext;
			forced = forzado;
		}
		
		/**
		 * @param cntext Contexto
		 * @param forzado Bandera que indica si la eliminación debe ser forzada; 
		 * 				  si es así, no pasan tres días para empezar a eliminar archivos 
		 * @param timeExpr Tiempo de expiración de los archivos 
		 */
		DeleteTempFiles(Context cntext, boolean forzado, long timeExpr){
			this(cntext, forzado);
			// This assigns the static field, not a per-instance value.
			EXPIRATION = timeExpr;
		}

		/**
		 * Elimina los archivos temporales; si no es forzada, espera 30 segundos antes de comenzar. <br> 
		 */
		public void run(){

			try {
				// A non-forced cleanup waits 30 s, which delays the disk work after it is started.
				if(!forced)
					sleep(30000);

				final boolean deleted = deletePhotoTempFiles(context, EXPIRATION, forced);

				if(forced){
					
					final Context ctx = context;
					
					// Toasts must be shown on the main thread, so the result is posted to the main
					// looper.
					new Handler(Looper.getMainLooper())
						.post(() -> Utilities.showCustomToast(deleted ? "Se eliminaron archivos temporales." : "Por favor intente de nuevo.", Toast.LENGTH_LONG, 1, ctx));

				}

			}catch (InterruptedException ie) {
				Log.e(TAG, "IE trying to delete temp files.");
			}
			
			// Dropping the Context reference when finished lets it be collected even if the thread
			// object is kept.
			context = null;

		}
	}

}
