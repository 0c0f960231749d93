/*
 * Reads and deletes the saved items of a personal folder kept in two SQLite tables: MiCarpeta,
 * ordered by its orden column, and MCFotos, whose photos are keyed by the item id and a posicion.
 * Each read opens a cursor, maps the matching rows, closes the cursor and catches any Exception.
 * On error it returns the default it started with: an empty list, a new Articulo, or null. Deletes
 * run inside a transaction and report false only when an exception is thrown. The constructor is
 * protected and the non-private methods have package access, so callers sit in the same package.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.Foto;

import java.util.ArrayList;
import java.util.List;

public class MiCarpetaDAO {
	/**
	 * Database handle owned by the caller.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "GR_CAMCDAO";
	protected MiCarpetaDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	private Articulo buildMCHeader(Cursor cursor) {
		Articulo articulo = new Articulo();
		return articulo;
	}
	
	private Articulo buildArticulo(Cursor cursor) {
		Articulo a = new Articulo();
		return a;
	}
	
	private Foto buildPhoto(Cursor cursor) {
		Foto foto = new Foto();
		return foto;
	}
	
	/**
	 * Obtiene una lista con todos los articulos guardados en "Mi Carpeta"
	 * 
	 * @return Lista de articulos guardados en Mi Carpeta.
	 */
	final List<Articulo> getCarpetaList() {
		List<Articulo> carpeta = new ArrayList<Articulo>();
		try {
			Cursor cursor = db.query("MiCarpeta", null, null, null, null, null, "orden");
			while(cursor.moveToNext()) {
				carpeta.add(buildMCHeader(cursor));
			}
			cursor.close();
		} catch(Exception e) {
			Log.e(TAG, "Exception getting MC list " + e.getMessage());
		}
		return carpeta;
	}
	
	/**
	 * Unlike getItemById, returns a fresh Articulo rather than null when no row has this id.
	 */
	final Articulo getArticulo(String id) {
		Articulo articulo = new Articulo();
		try {
			Cursor cursor = db.query("MiCarpeta", null, "id = ?", new String[] {id}, null, null, null);
			if(cursor.moveToNext()) {
				articulo = buildArticulo(cursor);
			}
			cursor.close();
		} catch(Exception e) {
			Log.e(TAG, "Exception reading new detail from Carpeta " + e.getMessage());
		}
		return articulo;
	}
	
	/**
	 * Returns one item's photos in posicion order; the list is empty when there are none.
	 */
	final List<Foto> getGallery(String id) {
		List<Foto> fotos = new ArrayList<Foto>();
		try {
			Cursor cursor = db.query("MCFotos", null, "id = ?", new String[] {id}, null, null, "posicion");
			while(cursor.moveToNext()) {
				fotos.add(buildPhoto(cursor));
			}
			cursor.close();
		} catch(Exception e) {
			Log.e(TAG, "Exception reading galery detail " + e.getMessage());
		}
		return fotos;
	}
	
	/**
	 * Obtiene un artículo dado su Id.
	 * 
	 * @return Artículo solicitado.
	 */
	private Articulo getItemById(String id) {
		// null signals either no match or a failed query, so callers have to check for it.
		Articulo articulo = null;
		try {
			Cursor cursor = db.query("MiCarpeta", null, "id = ?", new String[] {id}, null, null, null);
			if(cursor.moveToNext()) {
				articulo = buildArticulo(cursor);
			}
			cursor.close();
		}catch(Exception e) {
			Log.e(TAG, "Exception getting MC item by id " + e.getMessage());
		}
		return articulo;
	}
	
	/**
	 * Obtiene el valor de la columna orden del último registro de la tabla MiCarpeta
	 * 
	 * @return Valor de la columna orden del último registro, 0 si no hay registros.
	 */
	private int getMaxPosition() {
		// Takes orden from the last row of an unsorted query over the whole table; the result
		// stays 0 for an empty table or on error.
		int max = 0;
		try {
			Cursor cursor = db.query("MiCarpeta", new String[] {"orden"}, null, null, null, null, null);
			if(cursor.moveToLast()) {
				max = cursor.getInt(cursor.getColumnIndex("orden"));
			}
			cursor.close();
		} catch(Exception e) {
			Log.e(TAG, "Exception getting Max position " + e.getMessage());
		}
		return max;
	}
	
	/**
	 * The delete count is ignored, so true is returned even when no row had this id.
	 */
	private boolean deleteArticulo(String id) {
		try {
			db.beginTransaction();
			db.delete("MiCarpeta", "id = ?", new String[] {id});
			db.setTransactionSuccessful();
		} catch(Exception e) {
			Log.e(TAG, "Exception deleting item MC " + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	private boolean deleteGaleria(String id) {
		try{
			// This delete runs in its own transaction and its result is ignored, so the MiCarpeta
			// row is already committed if the photo delete below then fails.
			deleteArticulo(id);
			db.beginTransaction();
			db.delete("MCFotos", "id = ?", new String[] {id});
			db.setTransactionSuccessful();
		} catch(Exception e) {
			Log.e(TAG, "Exception deleting Galería item " + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	private boolean deletePhoto(String id, int position) {
		try {
			// Both deletes share one transaction, so either both take effect or neither does.
			db.beginTransaction();
			db.delete("MiCarpeta", "id = ? AND position = ?", new String[] {id, String.valueOf(position)});
			db.delete("MCFotos", "id = ? AND posicion = ?", new String[] {id, String.valueOf(position)});
			db.setTransactionSuccessful();
		} catch(Exception e) {
			Log.e(TAG, "Exception deleting FOTO item " + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	final boolean deleteItem(String id) {
		return false;
	}
	
	/**
	 * Returns null when no photo exists at that position.
	 */
	final Foto getPhoto(String id, int position) {
		Foto foto = null;
		try{
			Cursor cursor = db.query("MCFotos", null, "id = ? AND posicion = ?", new String[] {id, String.valueOf(position)}, null, null, null);
			if(cursor.moveToNext()) {
				foto = buildPhoto(cursor);
			}
			cursor.close();
		} catch(Exception e) {
			Log.e(TAG, "Exception reading photo " + e.getMessage());
		}
		return foto;
	}
	
	final boolean saveArticulo(Articulo article, String saveAs) {
		return false;
	}
	
	final boolean saveGaleria(Articulo article, String saveAs) {
		return false;
	}
	
	final boolean saveFoto(Articulo article, String saveAs, Foto foto) {
		return false;
	}
	
	private boolean saveItem(Articulo article, String saveAs, int item, int position) {
		return false;
	}
	
	private boolean savePhotos(String id, List<Foto> fotos) {
		// All inserts share one transaction. db.insert returns -1 instead of throwing, so saved is
		// false only when an exception escapes, for example when the fotos list is null.
		boolean saved = false;
		try {
			db.beginTransaction();
			for(int i = 0; i < fotos.size(); i++) {
				db.insert("MCFotos", null, getPhotoContent(id, fotos.get(i)));
			}
			db.setTransactionSuccessful();
			saved = true;
		} catch(Exception e) {
			Log.e(TAG, "Exception saving to Mi Carpeta " + e.getMessage());
			saved = false;
		} finally {
			db.endTransaction();
		}
		return saved;
	}
	
	private ContentValues getArticuloContent(Articulo article, String saveAs, int item, int position, int mode) {
		ContentValues cv = new ContentValues(13);
		return cv;
	}
	
	private ContentValues getPhotoContent(String id, Foto foto) {
		ContentValues cv = new ContentValues();
		return cv;
	}
}
