/*
 * Caches print-edition groups, their sections and each section's pages in two SQLite tables and
 * rebuilds them as objects. Groups are stored flattened: ImpresaGrupos holds one row per section,
 * repeating the group's idGrupo and Descripcion and recording the section's index within its group
 * as Orden. Pages live in ImpresaPagina under the section's idEI, also with an Orden index.
 * saveGrupos empties both tables, so pages have to be saved with savePaginas after the groups they
 * belong to. Each reader catches SQLException, logs it and returns whatever it had built so far.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.GrupoImpresa;
import com.tallevel.sociales.objects.MenuItem;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImpresaDAO {
	private static final String TAG = "ImpresaDAO";
	/**
	 * Database handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db;

	public ImpresaDAO(SQLiteDatabase database) {
		this.db = database;
	}

	/**
	 * Reads only the two group-level columns of the cursor's current row; no sections are loaded.
	 */
	private GrupoImpresa buildGrupo(Cursor cursor) {
		GrupoImpresa grupoImpresa = new GrupoImpresa();
		grupoImpresa.setIdGrupo(cursor.getString(cursor.getColumnIndex("idGrupo")));
		grupoImpresa.setDescripcion(cursor.getString(cursor.getColumnIndex("Descripcion")));
		return grupoImpresa;
	}

	/**
	 * Maps the cursor's current ImpresaGrupos row to a section using the same column names that
	 * getGrupoContent writes, with Prevista feeding the thumbnail URL and urlc the canonical URL;
	 * Orden, idGrupo and Descripcion are not copied.
	 */
	private SeccionImpresa buildSeccion(Cursor cursor) {
		SeccionImpresa seccionImpresa = new SeccionImpresa();
		seccionImpresa.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
		seccionImpresa.setNombreOas(cursor.getString(cursor.getColumnIndex("NombreOAS")));
		seccionImpresa.setDisplay(cursor.getString(cursor.getColumnIndex("Display")));
		seccionImpresa.setChecksum(cursor.getString(cursor.getColumnIndex("Checksum")));
		seccionImpresa.setId(cursor.getString(cursor.getColumnIndex("idEI")));
		seccionImpresa.setFechaPub(cursor.getString(cursor.getColumnIndex("FechaPub")));
		seccionImpresa.setPaginasunidas(cursor.getString(cursor.getColumnIndex("PaginasUnidas")));
		seccionImpresa.setAspecto(cursor.getString(cursor.getColumnIndex("Aspecto")));
		seccionImpresa.setPeriodicidad(cursor.getString(cursor.getColumnIndex("Periodicidad")));
		seccionImpresa.setDirectorio(cursor.getString(cursor.getColumnIndex("Directorio")));
		seccionImpresa.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("Prevista")));
		seccionImpresa.setUrlCanonica(cursor.getString(cursor.getColumnIndex("urlc")));
		seccionImpresa.setLibre(cursor.getString(cursor.getColumnIndex("Libre")));
		return seccionImpresa;
	}
	
	/**
	 * Reverses getPaginaContent: NumPag fills the page footer value, and tabloide comes back as
	 * the text of the 1 or 0 written on save. The image URL is set to the same value as the
	 * interactive URL.
	 */
	private PaginaImpresa buildPagina(Cursor cursor) {
		PaginaImpresa paginaImpresa = new PaginaImpresa();
		paginaImpresa.setPie(cursor.getString(cursor.getColumnIndex("NumPag")));
		paginaImpresa.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("ThumbUrl")));
		paginaImpresa.setPdfUrl(cursor.getString(cursor.getColumnIndex("PdfUrl")));
		paginaImpresa.setIs3fechapub(cursor.getString(cursor.getColumnIndex("Is3FechaPub")));
		paginaImpresa.setIs3idfp(cursor.getString(cursor.getColumnIndex("Is3IdFp")));
		paginaImpresa.setInteractivaUrl(cursor.getString(cursor.getColumnIndex("interactivaUrl")));
		paginaImpresa.setTabloide(cursor.getString(cursor.getColumnIndex("tabloide")));
		paginaImpresa.setTipowss(cursor.getString(cursor.getColumnIndex("tipowss")));
		paginaImpresa.setImageUrl(paginaImpresa.getInteractivaUrl());
		return paginaImpresa;
	}
	
	/**
	 * Replaces the whole cache; a null or empty list leaves both tables untouched.
	 */
	public void saveGrupos(List<GrupoImpresa> grupos) {
		if(!Utils.isNullorEmptyList(grupos)) {
			db.beginTransaction();
			try{
				db.delete("ImpresaGrupos", null, null);
				// Drops the pages of every section, not only of the groups being written, so
				// savePaginas has to run again afterwards.
				db.delete("ImpresaPagina", null, null);
				ContentValues row;
				GrupoImpresa grupo;
				List<SeccionImpresa> secciones;
				for(int i = 0; i < grupos.size(); i++) {
					grupo = grupos.get(i);
					secciones = grupo.getSecciones();
					for(int j = 0; j < secciones.size(); j++) {
						// j is the section's position inside its group and is stored as Orden; the
						// first section of each group gets 0, which is what getImpresaMenu and
						// getMenuEI select.
						row = getGrupoContent(secciones.get(j), grupo.getIdGrupo(), grupo.getDescripcion(), j);
						// insert reports failure by returning -1 rather than throwing, so a failed
						// row shows up only in this log line and does not roll back the
						// transaction.
						long id = db.insert("ImpresaGrupos", null, row);
						Log.i(TAG, "saveGrupos("+secciones.get(j).getNombre()+") " + id);
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e(TAG, "saveGrupos() SQLException saving Impresa Grupos " + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns the Orden 0 section of every saved group with this idGrupo; with one group per id
	 * that is a one-element list, and it is empty when nothing matches or the query fails.
	 */
	public List<SeccionImpresa> getImpresaMenu(String idGrupo) {
		List<SeccionImpresa> secciones = new ArrayList<SeccionImpresa>();
		try(Cursor cursor = db.query("ImpresaGrupos", null, "idGrupo = ? AND Orden = ?", new String[] {idGrupo, "0"}, null, null, null)) {
			while(cursor.moveToNext()) {
				secciones.add(buildSeccion(cursor));
			}
		} catch (SQLException e) {
			Log.e(TAG, "getImpresaMenu() reading all groups " + e.getMessage());
		}
		return secciones;	
	}
	
	/**
	 * Selects the same rows as getImpresaMenu but reduces each to a menu item: the section's idEI
	 * passed to Utils.coarseInt with 0 as the second argument, plus its Nombre.
	 */
	public List<MenuItem> getMenuEI(String idGrupo) {
		List<MenuItem> menu = new ArrayList<MenuItem>();
		try(Cursor cursor = db.query("ImpresaGrupos", null, "idGrupo = ? AND Orden = ?", new String[] {idGrupo, "0"}, null, null, null)) {
			while(cursor.moveToNext()) {
				MenuItem mi = new MenuItem();
				mi.setId(Utils.coarseInt(cursor.getString(cursor.getColumnIndex("idEI")), 0));
				mi.setName(cursor.getString(cursor.getColumnIndex("Nombre")));
				menu.add(mi);
			}
		} catch(SQLException e) {
			Log.e(TAG, "SQLe reading all groups " + e.getMessage());
		}
		return menu;
	}
	
	/**
	 * Collects every section row with this description in Orden order and takes the group id and
	 * description from the first row. Sections of saved groups that share a description are
	 * merged, so two groups of two sections come back in Orden 0,0,1,1. With no match the result
	 * has a null id and description.
	 */
	public GrupoImpresa getGrupoImpresa(String descripcionGrupo) {
		GrupoImpresa grupoImpresa = new GrupoImpresa();
		try(Cursor cursor = db.query("ImpresaGrupos", null, "Descripcion = ?", new String[] {descripcionGrupo}, null, null, "Orden")) {
			boolean first = true;
			List<SeccionImpresa> secciones = new ArrayList<SeccionImpresa>();
			// The list is attached before reading, so even an empty or failed query returns a
			// group whose section list is non-null.
			grupoImpresa.setSecciones(secciones);
			while(cursor.moveToNext()) {
				if(first) {
					grupoImpresa.setIdGrupo(cursor.getString(cursor.getColumnIndex("idGrupo")));
					grupoImpresa.setDescripcion(cursor.getString(cursor.getColumnIndex("Descripcion")));
					first = false;
				}
				secciones.add(buildSeccion(cursor));
			}
		} catch(SQLException e) {
			Log.e(TAG, "SQLe getting Impresa Group " + e.getMessage());
		}
		return grupoImpresa;
	}
	
	/**
	 * Walks all rows once and starts a new group whenever Descripcion changes; the query has no
	 * ORDER BY, so rows with one description are merged only while they are adjacent in the
	 * result.
	 */
	public List<GrupoImpresa> getAllGrupoImpresa() {
		List<GrupoImpresa> imp = new ArrayList<GrupoImpresa>();
		try(Cursor cursor = db.query("ImpresaGrupos", null, null, null, null, null, null)) {
			while(cursor.moveToNext()) {
				List<SeccionImpresa> sections = new ArrayList<SeccionImpresa>();
				GrupoImpresa g = new GrupoImpresa();
				g.setIdGrupo(cursor.getString(cursor.getColumnIndex("idGrupo")));
				g.setDescripcion(cursor.getString(cursor.getColumnIndex("Descripcion")));
				// The cover URL is the Prevista value of the group's first row.
				g.setUrlCover(cursor.getString(cursor.getColumnIndex("Prevista")));
				imp.add(g);
				// Consumes rows until the description changes or the cursor runs past the end;
				// with rows A, A, B it reads both A rows and stops on B.
				do {
					sections.add(buildSeccion(cursor));
				} while(cursor.moveToNext() && g.getDescripcion().equals(cursor.getString(cursor.getColumnIndex("Descripcion"))));
				// Steps back one row so that the outer moveToNext lands on the first row of the
				// next group (B in the example); after the last row it returns to that row and the
				// outer loop ends.
				cursor.moveToPrevious();
				g.setSecciones(sections);
			}
		} catch(SQLException e) {
			Log.e(TAG, "getAllGrupoImpresa() getting Impresa Group " + e.getMessage());
		}
		return imp;
	}
	
	/**
	 * Matches on the section id idEI, not on idGrupo, so the result holds only the sections with
	 * that id, plus the group id and description of the first match.
	 */
	public GrupoImpresa getGrupoImpresaById(String id) {
		GrupoImpresa grupoImpresa = new GrupoImpresa();
		try(Cursor cursor = db.query("ImpresaGrupos", null, "idEI = ?", new String[] {id}, null, null, "Orden")) {
			boolean first = true;
			List<SeccionImpresa> secciones = new ArrayList<SeccionImpresa>();
			grupoImpresa.setSecciones(secciones);
			while(cursor.moveToNext()) {
				if(first) {
					grupoImpresa.setIdGrupo(cursor.getString(cursor.getColumnIndex("idGrupo")));
					grupoImpresa.setDescripcion(cursor.getString(cursor.getColumnIndex("Descripcion")));
					first = false;
				}
				secciones.add(buildSeccion(cursor));
			}
		} catch(SQLException e) {
			Log.e(TAG, "getGrupoImpresaById() getting Impresa Group " + e.getMessage());
		}
		return grupoImpresa;
	}
	
	/**
	 * Replaces the stored pages of one section; nothing happens when id is null or empty or when
	 * the list is null or empty, so the existing pages stay.
	 */
	public void savePaginas(String id, List<PaginaImpresa> paginas) {
		if(!Utils.isNullorEmpty(id) && !Utils.isNullorEmptyList(paginas)) {
			db.beginTransaction();
			try {
				db.delete("ImpresaPagina", "idEI = ?", new String[] {id});
				ContentValues cv;
				for(int j = 0; j < paginas.size(); j++) {
					// Orden is the index in the given list, and getPaginas uses it to return the
					// pages in the same order.
					cv = getPaginaContent(id, paginas.get(j), j);
					db.insert("ImpresaPagina", null, cv);
				}
				db.setTransactionSuccessful();
			} catch(SQLException e) {
				Log.e(TAG, "savePaginas() SQLe saving paginas " + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns a section's saved pages ordered by Orden; the list is empty when there are none or
	 * on SQL error.
	 */
	public List<PaginaImpresa> getPaginas(String id) {
		List<PaginaImpresa> paginas = new ArrayList<PaginaImpresa>();
		try(Cursor cursor = db.query("ImpresaPagina", null, "idEI = ?", new String[] {id}, null, null, "Orden")) {
			while(cursor.moveToNext()) {
				paginas.add(buildPagina(cursor));
			}
		} catch(SQLException e) {
			Log.e(TAG, "getPaginas() getting paginas " + e.getMessage());
		}
		return paginas;
	}
	
	/**
	 * Flattens one section into a row carrying its group's id and description; orden is its index
	 * within the group.
	 */
	private ContentValues getGrupoContent(SeccionImpresa seccion, String idGrupo, String descripcion, int orden) {
		ContentValues row = new ContentValues();
		row.put("idGrupo", idGrupo);
		row.put("Descripcion", descripcion);
		row.put("Nombre", seccion.getNombre());
		row.put("NombreOAS", seccion.getNombreOas());
		row.put("Display", seccion.getDisplay());
		row.put("Checksum", seccion.getChecksum());
		row.put("idEI", seccion.getId());
		row.put("FechaPub", seccion.getFechaPub());
		row.put("PaginasUnidas", seccion.getPaginasunidas());
		row.put("Aspecto", seccion.getAspecto());
		row.put("Periodicidad", seccion.getPeriodicidad());
		row.put("Directorio", seccion.getDirectorio());
		row.put("Prevista", seccion.getThumbnailUrl());
		row.put("Orden", orden);
		row.put("Libre", seccion.getLibre());
		row.put("urlc", seccion.getUrlCanonica());
		return row;
	}
	
	private ContentValues getPaginaContent(String idEI, PaginaImpresa pagina, int position) {
		ContentValues vals = new ContentValues();
		vals.put("idEI", idEI);
		vals.put("NumPag", pagina.getPie());
		vals.put("ThumbUrl", pagina.getThumbnailUrl());
		vals.put("PdfUrl", pagina.getPdfUrl());
		vals.put("Is3FechaPub", pagina.getIs3fechapub());
		vals.put("Is3IdFp", pagina.getIs3idfp());
		vals.put("interactivaUrl", pagina.getInteractivaUrl());
		// The boolean is stored as 1 or 0.
		vals.put("tabloide", pagina.isTabloide() ? 1 : 0);
		vals.put("tipowss", pagina.getTipowss());
		vals.put("Orden", position);
		return vals;
	}
}
