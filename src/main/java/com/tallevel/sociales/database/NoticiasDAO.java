/*
 * Stores sections, categories, a right-hand menu, portadas and their articles in a local SQLite
 * database, and rebuilds the same objects from it. Each article kind has its own table
 * (ArticleTable, ArticleVideoTable, ArticleGalleryTable, ArticleWebTable), with child tables for
 * prime media, extras, includes, gallery photos and rail members. saveBaseArticle and
 * fillBaseArticle dispatch on the article type to a matching pair of save and fill methods, and
 * they recurse through extras and rails. saveArticles replaces one portada inside a single
 * transaction: deletePortada first drops the page's links and every article row no longer
 * referenced anywhere, and then the new items are inserted. MyFolder holds saved favourites, and
 * recoverFav moves older entries into it from MiCarpeta.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.ArticuloRiel;
import com.tallevel.sociales.objects.ArticuloVideo;
import com.tallevel.sociales.objects.ArticuloWeb;
import com.tallevel.sociales.objects.Categoria;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.IncludeRS;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.objects.MenuItem;
import com.tallevel.sociales.objects.OpcionMenuTools;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.objects.SeccionLight;
import com.tallevel.sociales.objects.VideoLight;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NoticiasDAO {

	public static final String TAG = "NoticiasDAO";

	/**
	 * Failure code returned by saveToMyFolder; numerically equal to STATUS_ERROR.
	 */
	private static final int ERROR = -1;

	private SQLiteDatabase db;

	private int counter = 1;

    // Identificaoes de resultados
    public static final int STATUS_ERROR = -1;
    /**
     * Result codes of saveToMyFolder: 1 when a new MyFolder row was inserted and 0 when the id was
     * already present.
     */
    public static final int STATUS_SAVED = 1;
    public static final int STATUS_ALREADY_SAVED = 0;

    /**
     * Log tag for the timing lines written by the fill and save methods; saveArticles and
     * getArticulos write the same literal directly.
     */
    private static final String P_METRICS = "pMetrics";

	/**
	 * Package-private, so instances are created from inside this package. The caller supplies an
	 * open database and keeps ownership of it, and every method runs on that one handle. Only
	 * transactions begun here are ended here.
	 */
	NoticiasDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Maps the current row of Seccion to a full Seccion. The cursor must already be positioned on
	 * a row and must contain every column read here, so it is only used with queries that select
	 * all columns (getSeccionById, getSuburbanas).
	 */
	private Seccion buildSection(Cursor cursor) {
		Seccion s = new Seccion();
		s.setId(cursor.getString(cursor.getColumnIndex("Id")));
		s.setTipoPortada(cursor.getInt(cursor.getColumnIndex("TipoPortada")));
		s.setIdCateg(cursor.getString(cursor.getColumnIndex("IdCateg")));
		s.setIs3Idfp(cursor.getString(cursor.getColumnIndex("Is3idfp")));
		s.setIs3FechaPub(cursor.getString(cursor.getColumnIndex("Is3FechaPub")));
		s.setIs3idmod(cursor.getString(cursor.getColumnIndex("is3idmod")));
		s.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
		s.setUrlTR(cursor.getString(cursor.getColumnIndex("UrlFeedTR")));
		s.setTimestamp(cursor.getLong(cursor.getColumnIndex("Timestamp")));
		// ContentValues stores the booleans written by getSectionContent as 1 or 0, so comparing
		// with 1 restores the flag.
		s.setVisible(cursor.getInt(cursor.getColumnIndex("Visible")) == 1);
		s.setBuscador(cursor.getInt(cursor.getColumnIndex("Buscador")));
		s.setUrlTools(cursor.getString(cursor.getColumnIndex("UrlTools")));
		s.setLibre(cursor.getInt(cursor.getColumnIndex("Libre")) == 1);
		s.setPosicion(cursor.getInt(cursor.getColumnIndex("Posicion")));
		s.setChecksum(cursor.getString(cursor.getColumnIndex("Checksum")));
		s.setTxtColor(cursor.getString(cursor.getColumnIndex("TxtColor")));
		s.setUrlBkg(cursor.getString(cursor.getColumnIndex("BkgUrl")));
		s.setUrlHeader(cursor.getString(cursor.getColumnIndex("HeaderUrl")));
		s.setUrlLogo(cursor.getString(cursor.getColumnIndex("LogoUrl")));
		s.setDescripcion(cursor.getString(cursor.getColumnIndex("Descripcion")));

		s.setUrlVideos(cursor.getString(cursor.getColumnIndex("UrlPlay")));
		s.setUrlFototienda(cursor.getString(cursor.getColumnIndex("UrlFototienda")));

		return s;
	}

	/**
	 * Reads only the five columns that getSeccionLightById projects; a cursor lacking any of them
	 * cannot be used here.
	 */
	private SeccionLight buildSectionLight(Cursor cursor) {
		SeccionLight s = new SeccionLight();
		s.setId(cursor.getString(cursor.getColumnIndex("Id")));
		s.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
		s.setChecksum(cursor.getString(cursor.getColumnIndex("Checksum")));
		s.setUrlVideos(cursor.getString(cursor.getColumnIndex("UrlPlay")));
		s.setUrlTR(cursor.getString(cursor.getColumnIndex("UrlFeedTR")));
		return s;
	}

	/**
	 * Reads exactly the three columns projected by getSeccionInfostats, so the other Seccion
	 * fields keep their defaults.
	 */
	private Seccion buildSectionInfostats(Cursor cursor) {
		Seccion s = new Seccion();
		s.setNombre(cursor.getString(cursor.getColumnIndex("Nombre")));
		s.setIs3Idfp(cursor.getString(cursor.getColumnIndex("Is3idfp")));
		s.setIs3FechaPub(cursor.getString(cursor.getColumnIndex("Is3FechaPub")));
		return s;
	}

	/**
	 * Builds a Seccion row, column for column the inverse of buildSection.
	 */
	private ContentValues getSectionContent(Seccion s) {
		ContentValues content = new ContentValues();
		content.put("Id", s.getId());
		content.put("TipoPortada", s.getTipoPortada());
		content.put("IdCateg", s.getIdCateg());

		content.put("Is3idfp", s.getIs3Idfp());
		content.put("Is3FechaPub", s.getIs3FechaPub());
		content.put("is3idmod", s.getIs3idmod());

		content.put("Nombre", s.getNombre());

		content.put("UrlFeedTR", s.getUrlTR());
		content.put("Visible", s.isVisible());
		content.put("Buscador", s.isBuscador());
		content.put("UrlTools", s.getUrlTools());
		content.put("Libre", s.isLibre());
		content.put("Posicion", s.getPosicion());
		content.put("Checksum", s.getChecksum());
		content.put("TxtColor", s.getTxtColor());

		content.put("UrlPlay", s.getUrlVideos());
		content.put("UrlFototienda", s.getUrlFototienda());

		content.put("Descripcion", s.getDescripcion());

		// Timestamp is written only when positive. For example, a timestamp of 0 leaves the key
		// out of the values, so an insert leaves the column to the table's default and an update
		// keeps the stored value.
		if (s.getTimestamp() > 0)
			content.put("Timestamp", s.getTimestamp());

		content.put("BkgUrl", s.getUrlBkg());
		content.put("HeaderUrl", s.getUrlHeader());
		content.put("LogoUrl", s.getUrlLogo());
		return content;
	}



	/**
	 * Obtiene elementos de la local
	 */
	public Seccion getSeccionInfostats(int idSection) {
		// Stays null when no row has this id or the query fails, so callers must check for null.
		Seccion seccionIS3 = null;
		Cursor c = null;
		try {
			String[] columns = new String[]{"Nombre", "Is3idfp", "Is3FechaPub"};
			// Only the three columns that buildSectionInfostats reads are selected, and the int id
			// is bound as a string argument.
			c = db.query("Seccion", columns, "Id = ?", new String[]{String.valueOf(idSection)}, null, null, null);
			if (c.moveToFirst())
				seccionIS3 = buildSectionInfostats(c);
		} catch (Exception ex) {
			Log.e(TAG, "getSeccionInfostats(): Ex: " + ex.getMessage());
		} finally {
			// Closing in finally releases the cursor even when building the object throws.
			if(c != null)
				c.close();
		}
		return seccionIS3;
	}

	/**
	 * Agregar Header (Titulo, Logo) a la local (tabla Seccion)
	 */
	public boolean addHeaderSeccion(int idSeccion, Header header) {
		// Updates three columns of an existing section and never inserts. An unknown id therefore
		// changes nothing and returns false. The header's background URL is stored in HeaderUrl.
		ContentValues valuesSeccion = new ContentValues();
		valuesSeccion.put("Descripcion", header.getDescription());
		valuesSeccion.put("HeaderUrl", header.getBkgUrl());
		valuesSeccion.put("LogoUrl", header.getLogoUrl());
		return db.update("Seccion", valuesSeccion, "Id = ?", new String[]{String.valueOf(idSeccion)}) > 0;
	}

	/**
	 * Agregar valores IS3 a la local (tabla Seccion)
	 */
	public boolean addIS3ValuesSeccion(int idSeccion, String is3Mode, String is3ifdp, String is3Datepup) {
		// Writes the three Is3 columns of an existing row only; like addHeaderSeccion, it returns
		// false when no row has this id.
		ContentValues valuesSeccion = new ContentValues();
		valuesSeccion.put("is3idmod", is3Mode);
		valuesSeccion.put("Is3idfp", is3ifdp);
		valuesSeccion.put("Is3FechaPub", is3Datepup);
		return db.update("Seccion", valuesSeccion, "Id = ?", new String[]{String.valueOf(idSeccion)}) > 0;
	}

	/**
	 * Replaces the whole CategoriaSeccion table with the given list. A null or empty list leaves
	 * the table untouched and returns false.
	 */
	boolean saveCategorias(List<Categoria> lstCategorias) {
		boolean categSaved = false;
		if (!Utils.isNullorEmptyList(lstCategorias)) {
			db.beginTransaction();
			try {
				// The delete and the inserts share one transaction, so a SQLException rolls back
				// to the previous contents. db.insert reports a failed row as -1 instead of
				// throwing, so such a row is skipped and the method still returns true.
				db.delete("CategoriaSeccion", null, null);
				for (Categoria c : lstCategorias) {
					db.insert("CategoriaSeccion", null, getCategoriaSeccionContent(c));
				}
				// Marking the transaction successful before endTransaction is what commits it;
				// otherwise endTransaction rolls everything back.
				db.setTransactionSuccessful();
				categSaved = true;
			} catch (SQLException ex) {
				Log.e(TAG, "saveCategorias(): " + ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		return categSaved;
	}

	/**
	 * Replaces every Seccion row with the given list. A null or empty list returns false and
	 * touches nothing.
	 */
	boolean saveSecciones(List<Seccion> lstSecciones) {
		boolean retValue = true;
		boolean updated = false;
		if (!Utils.isNullorEmptyList(lstSecciones))
			try {
				db.beginTransaction();
				// Because the table is emptied first, the update below matches only a row inserted
				// earlier in this same loop. With distinct ids every section is inserted; a
				// repeated id overwrites the first copy instead of adding a second row.
				db.delete("Seccion", null, null);
				for (Seccion sec : lstSecciones) {
					ContentValues contentSection = getSectionContent(sec);
					updated = db.update("Seccion", contentSection, "Id = ?", new String[]{String.valueOf(sec.getId())}) > 0;
					if (!updated) {
						long resultUpdate = db.insert("Seccion", null, contentSection);
						updated = resultUpdate > 0;
					}
				}
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) {
				Log.e(TAG, "saveSecciones(): Error: " + e.getMessage());
				// After an IllegalStateException the transaction is not marked successful, so
				// endTransaction rolls it back. The returned value is whether the last section
				// processed before the failure was written. Other exceptions propagate after the
				// finally block ends the transaction.
				retValue = updated;
			} finally {
				db.endTransaction();
			}
		else
			retValue = false;
		return retValue;
	}

	/**
	 * The compound id goes to idCompound, and Orden keeps the category's order value.
	 */
	private ContentValues getCategoriaSeccionContent(Categoria categoria) {
		ContentValues content = new ContentValues();
		content.put("idCompound", categoria.getIdComp());
		content.put("name", categoria.getNombre());
		content.put("feedUrl", categoria.getUrlTR());
		content.put("Orden", categoria.getOrden());
		return content;
	}

	/**
	 * Returns an empty Seccion, never null, when the id is absent or the query fails, so callers
	 * cannot detect absence with a null check.
	 */
	Seccion getSeccionById(String idSeccion) {
		Seccion seccion = new Seccion();
		try (Cursor c = db.query("Seccion", null, "Id = ?", new String[] { idSeccion }, null, null, null)) {
			if (c.moveToFirst()) {
				seccion = buildSection(c);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getSeccionById(): Ex: " + ex.getMessage());
		}
		return seccion;
	}

	/**
	 * Like getSeccionById, this returns an empty SeccionLight rather than null when nothing
	 * matches, and it projects only the columns that buildSectionLight reads.
	 */
	SeccionLight getSeccionLightById(String idSeccion) {
		SeccionLight seccion = new SeccionLight();
		String[] columns = new String[]{"Id", "Nombre", "Checksum", "UrlFeedTR", "UrlPlay"};
		try (Cursor c = db.query("Seccion", columns, "Id = ?", new String[]{idSeccion}, null, null, null)) {
			if (c.moveToFirst())
				seccion = buildSectionLight(c);
		} catch (Exception ex) {
			Log.e(TAG, "getSeccionLightById(): Ex: " + ex.getMessage());
		}

		return seccion;
	}

	/**
	 * Returns every section, ordered by Id and then Posicion. The list is empty when the table is
	 * empty or the query fails.
	 */
	public List<Seccion> getSuburbanas() {
		List<Seccion> sections = new ArrayList<>();
		try (Cursor c = db.query("Seccion", null, null, null, null, null, "Id, Posicion")) {
			while (c.moveToNext())
				sections.add(buildSection(c));
		} catch (Exception e) {
			Log.e(TAG, "getSuburbanas(): " + e.getMessage());
		}
		return sections;
	}

	/**
	 * MediaElement.create picks the subclass from the stored MediaType, and the casts below rely
	 * on it returning Foto for TIPO_FOTO and VideoLight for TIPO_VIDEO. Any other type is logged
	 * and returned with no fields filled.
	 */
	private MediaElement buildMediaElement(Cursor c) {
		int mediatype = c.getInt(c.getColumnIndex("MediaType"));
		MediaElement mediaElement = MediaElement.create(mediatype);

		if (mediaElement.getMediaType() == MediaElement.TIPO_FOTO) {
			((Foto) mediaElement).setTipowss(c.getString(c.getColumnIndex("SharePath")));
			((Foto) mediaElement).setImageUrl(c.getString(c.getColumnIndex("ImagenUrl")));
			((Foto) mediaElement).setPie(c.getString(c.getColumnIndex("Pie")));
		} else if (mediaElement.getMediaType() == MediaElement.TIPO_VIDEO) {
			((VideoLight) mediaElement).setIs3idfp(c.getString(c.getColumnIndex("Is3idfp")));
			((VideoLight) mediaElement).setIs3fechapub(c.getString(c.getColumnIndex("Is3fechapub")));
			((VideoLight) mediaElement).setIdVideo(c.getInt(c.getColumnIndex("Id")));
			((VideoLight) mediaElement).setImageUrl(c.getString(c.getColumnIndex("ImagenUrl")));
			((VideoLight) mediaElement).setTitulo(c.getString(c.getColumnIndex("Titulo")));
			((VideoLight) mediaElement).setResumen(c.getString(c.getColumnIndex("Resumen")));
			((VideoLight) mediaElement).setVideoUrl(c.getString(c.getColumnIndex("VideoUrl")));
			((VideoLight) mediaElement).setProviderIdVideo(c.getString(c.getColumnIndex("ProviderIdVideo")));
			((VideoLight) mediaElement).setDiscoverUrl(c.getString(c.getColumnIndex("DiscoverUrl")));
			((VideoLight) mediaElement).setTipoVideo(c.getInt(c.getColumnIndex("TipoVideo")));
			((VideoLight) mediaElement).setSharePath(c.getString(c.getColumnIndex("SharePath")));

			// A GrVideo is rebuilt only when at least one of the three program columns holds data.
			// For example, idCatPrograma 0, idPrograma 0 and a null feedUrl (what a row saved
			// without a GrVideo reads back as) leave the video without one.
			int idCatPrograma = c.getInt(c.getColumnIndex("idCatPrograma"));
			int idPrograma = c.getInt(c.getColumnIndex("idPrograma"));
			String feedUrl = c.getString(c.getColumnIndex("feedUrl"));
			if (idCatPrograma != 0 || idPrograma != 0 || !Utilities.isNullorEmpty(feedUrl)) {
				GrVideo grVideo = new GrVideo(idPrograma, idCatPrograma, feedUrl);
				((VideoLight) mediaElement).setGrVideo(grVideo);
			}
		} else
			Log.e(TAG, "buildMediaElement(): unknown mediaType: " + mediaElement.getMediaType());
		return mediaElement;
	}

	/**
	 * Builds a PrimeTable row. NewsId and ProductId tie the row to its article; the remaining
	 * columns mirror what buildMediaElement reads for the same media type.
	 */
	private ContentValues getPrimeContent(MediaElement me, int idArticle, int idProducto) {
		ContentValues content = new ContentValues();
		content.put("MediaType", me.getMediaType());
		content.put("NewsId", idArticle);
		content.put("ProductId", idProducto);

		if (me.getMediaType() == MediaElement.TIPO_FOTO) {
			content.put("ImagenUrl", ((Foto) me).getImageUrl());
			content.put("Pie", ((Foto) me).getPie());
			content.put("SharePath", ((Foto) me).getTipowss());
		} else if (me.getMediaType() == MediaElement.TIPO_VIDEO) {
			content.put("Is3idfp", ((VideoLight) me).getIs3idfp());
			content.put("Is3fechapub", ((VideoLight) me).getIs3fechapub());
			content.put("Id", ((VideoLight) me).getIdVideo());
			content.put("ImagenUrl", ((VideoLight) me).getImageUrl());
			content.put("Titulo", ((VideoLight) me).getTitulo());
			content.put("Categoria", ((VideoLight) me).getCategoria());
			content.put("Resumen", ((VideoLight) me).getResumen());
			content.put("VideoUrl", ((VideoLight) me).getVideoUrl());
			content.put("ProviderIdVideo", ((VideoLight) me).getProviderIdVideo());
			content.put("DiscoverUrl", ((VideoLight) me).getDiscoverUrl());
			content.put("TipoVideo", ((VideoLight) me).getTipoVideo());
			content.put("SharePath", ((VideoLight) me).getSharePath());

			// The program columns are filled only when a GrVideo is attached; otherwise they stay
			// unset, and buildMediaElement then skips creating a GrVideo.
			GrVideo grVideo = ((VideoLight) me).getGrVideo();
			if (grVideo != null) {
				content.put("idCatPrograma", grVideo.getIdCategoriaPrograma());
				content.put("idPrograma", grVideo.getIdPrograma());
				content.put("feedUrl", grVideo.getFeedUrl());
			}
		}
		return content;
	}

	/**
	 * Returns true only for a positive row id. insert signals failure with -1, and an exception is
	 * logged and also counts as not saved.
	 */
	private boolean savePrimeElement(MediaElement me, int idArticle, int idProducto) {
		long row = -1;
		try {
			row = db.insert("PrimeTable", null, getPrimeContent(me, idArticle, idProducto));
		} catch (Exception ex) {
			Log.e(TAG, "savePrimeElement(): " + ex.getMessage());
		}
		return row > 0;
	}

	private void savePrime(List<MediaElement> lstMediaElement, int idArticle, int idProducto) {
		//Siempre se necesita eliminar las entradas de este articulo en primeTable
		String[] whereArgs = new String[]{String.valueOf(idArticle)};
		// The delete matches NewsId only, so rows for this article under any product are removed,
		// although getPrime reads by both NewsId and ProductId.
		db.delete("PrimeTable", "NewsId = ? ", whereArgs);

		if (Utils.isNullorEmptyList(lstMediaElement))
			return;

		int nSaved = 0;
		for (MediaElement me : lstMediaElement) {
			if (savePrimeElement(me, idArticle, idProducto))
				nSaved++;
		}
		// A partial save is only logged; the method returns nothing, so callers cannot detect it.
		if (nSaved < lstMediaElement.size())
			Log.w(TAG, "savePrime(): Not all elements were saved");
	}

	/**
	 * Returns null rather than an empty list when no rows exist, so an article without prime media
	 * reads back with a null prime list. Only IllegalStateException is caught here.
	 */
	private List<MediaElement> getPrime(int idArticle, int idProducto) {
		List<MediaElement> lstPrime = new ArrayList<>();
		String[] whereArgs = new String[]{String.valueOf(idArticle), String.valueOf(idProducto)};
		try (Cursor c = db.query("PrimeTable", null, "NewsId = ? AND ProductId = ?", whereArgs, null, null, null)) {
			while (c.moveToNext()) {
				MediaElement mediaElement = buildMediaElement(c);
				if (mediaElement != null)
					lstPrime.add(mediaElement);
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, "getPrime(): "+ ex.getMessage());
		}
		return lstPrime.isEmpty() ? null : lstPrime;
	}

	/**
	 * Replaces the article's Extras link rows and saves each extra itself through saveBaseArticle.
	 * An extra that is an Articulo with its own extras, or a rail, is therefore stored with its
	 * children too. The extras title and index are not stored here; saveArticle writes them into
	 * ArticleTable.
	 */
	private void saveExtras(Articulo articulo) {
		String[] whereArgs = {String.valueOf(articulo.getId()), String.valueOf(articulo.getIdProducto())};
		// Unlike savePrime and saveIncludeRs, this delete is keyed by both article id and product
		// id.
		int r = db.delete("Extras", "IdArticulo = ?  AND IdProducto = ? ", whereArgs);
		Log.v(TAG, "saveExtras() rowsDeleted:" + r);
		Extras extras = articulo.getExtras();

		if (extras != null) {
			int extraIdex = 0;
			for (ArticuloBase base : extras.getLstExtras()) {
				ContentValues content = new ContentValues();
				content.put("IdArticulo", articulo.getId());
				content.put("IdProducto", articulo.getIdProducto());
				content.put("IdExtra", base.getId());
				content.put("ContentType", base.getTipo());
				// Position records list order (0, 1, 2, ...), and getListExtras orders by it to
				// restore the sequence.
				content.put("Position", extraIdex);
				long row = db.insert("Extras", null, content);
				Log.v(TAG, "saveExtras() row:" + row + "idArt:" + articulo.getId() + ", idExtra:" + base.getId());
				saveBaseArticle(base);
				extraIdex++;
			}
		}
	}

	/**
	 * Rebuilds the extras in stored Position order. Each one is created from its ContentType and
	 * filled from its own table. The fill result is ignored, so an extra whose row is missing is
	 * still returned with only its id set. The list is empty, not null, when there are no extras.
	 */
	private List<ArticuloBase> getListExtras(int idArticulo, int idProducto) {
		String[] whereArgs = {String.valueOf(idArticulo), String.valueOf(idProducto)};
		List<ArticuloBase> lstExtras = new ArrayList<>();
		try (Cursor c = db.query("Extras", null, "IdArticulo = ?  AND IdProducto = ? ", whereArgs, null, null, "Position")) {
			while (c.moveToNext()) {
				int type = c.getInt(c.getColumnIndex("ContentType"));
				ArticuloBase a = ArticuloBase.createArticle(type);
				a.setId(c.getInt(c.getColumnIndex("IdExtra")));
				fillBaseArticle(a);
				lstExtras.add(a);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getExtras()" + ex.getMessage());
		}
		return lstExtras;
	}

	private void saveIncludeRs(List<IncludeRS> lstIncludes, int idArticulo, int idProducto) {
		// Old include rows are removed by NewsId alone before the new ones are written; an empty
		// or null list therefore just clears them.
		db.delete("IncludeRsTable", "NewsId = ? ", new String[]{String.valueOf(idArticulo)});

		if (!Utils.isNullorEmptyList(lstIncludes)) {
			ContentValues content = null;
			for (IncludeRS iRS : lstIncludes) {
				content = new ContentValues();
				content.put("NewsId", idArticulo);
				content.put("ProductId", idProducto);
				content.put("ItemIndex", iRS.getIndex());
				content.put("Html", iRS.getHtml());
				content.put("Dominio", iRS.getDominio());

				// insert returns -1 on failure, which is only logged; the remaining includes are
				// still attempted.
				if (db.insert("IncludeRsTable", null, content) == -1)
					Log.w(TAG, "saveIncludeRs() : not saved for newsId: " + idArticulo);
			}
		}
	}

	/**
	 * Returns null when nothing is stored, the same convention as getPrime, so an article without
	 * includes reads back with a null list.
	 */
	private List<IncludeRS> getLstIncludeRs(int idArticulo, int idProducto) {
		List<IncludeRS> lstRS = new ArrayList<>();
		String[] columns = new String[]{"ItemIndex", "Html", "Dominio"};
		String[] whereArgs = new String[]{String.valueOf(idArticulo), String.valueOf(idProducto)};

		try (Cursor c = db.query("IncludeRsTable", columns, "NewsId = ?  AND ProductId = ? ", whereArgs, null, null, null)) {
			while (c.moveToNext()) {
				IncludeRS rs = new IncludeRS();
				rs.setIndex(c.getInt(c.getColumnIndex("ItemIndex")));
				rs.setHtml(c.getString(c.getColumnIndex("Html")));
				if(c.getColumnIndex("Dominio") > -1)
					rs.setDominio(c.getString(c.getColumnIndex("Dominio")));

				lstRS.add(rs);
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, "getLstIncludeRs(): "+ ex.getMessage());
		}
		return lstRS.isEmpty() ? null : lstRS;
	}

	/**
	 * Holds the columns shared by the four article tables; each save method adds its own columns
	 * on top. The names must stay in step with buildBaseArticle, which reads them back.
	 */
	private ContentValues getBaseArticleValues(ArticuloBase base) {
		ContentValues values = new ContentValues();
		values.put("id", base.getId());
		values.put("imagenUrl", base.getImagenUrl());
		values.put("titulo", base.getTitulo());
		values.put("categoria", base.getCategoria());
		values.put("resumen", base.getResumen());
		values.put("fechaPublicacion", base.getFechaPub());
		values.put("tipoFormato", base.getTipoFormato());
		values.put("urlc", base.getUrlCanonica());
		values.put("libre", base.getLibre());
		values.put("is3idfp", base.getIs3idfp());
		values.put("is3fechapub", base.getIs3fechapub());
		values.put("tipowss", base.getTipowss());
		return values;
	}

	/**
	 * Inverse of getBaseArticleValues. The cursor must be on a row of one of the four article
	 * tables.
	 */
	private void buildBaseArticle(ArticuloBase base, Cursor cursor) {
		base.setId(cursor.getInt(cursor.getColumnIndex("id")));
		base.setImagenUrl(cursor.getString(cursor.getColumnIndex("imagenUrl")));
		base.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
		base.setCategoria(cursor.getString(cursor.getColumnIndex("categoria")));
		base.setResumen(cursor.getString(cursor.getColumnIndex("resumen")));
		base.setFechaPub(cursor.getString(cursor.getColumnIndex("fechaPublicacion")));
		base.setTipoFormato(cursor.getString(cursor.getColumnIndex("tipoFormato")));
		base.setUrlCanonica(cursor.getString(cursor.getColumnIndex("urlc")));
		base.setLibre(cursor.getInt(cursor.getColumnIndex("libre")));
		base.setIs3idfp(cursor.getString(cursor.getColumnIndex("is3idfp")));
		base.setIs3fechapub(cursor.getString(cursor.getColumnIndex("is3fechapub")));
		base.setTipowss(cursor.getString(cursor.getColumnIndex("tipowss")));
	}

	/**
	 * Fills an object that already has its id and type set, from the table for that type. It
	 * returns true only when a row was found. Audio and TIPO_RIEL_TOPCINCO have no table and
	 * return false. A rail is filled from Rieles but still returns false, so fillRiel and
	 * getMyFolder, which keep only items that return true, never keep a rail. Each cast requires
	 * ArticuloBase.createArticle to have produced the matching subclass.
	 */
	private boolean fillBaseArticle(ArticuloBase base) {
		switch (base.getTipo()) {
			case ArticuloBase.TIPO_NOTA:
			case ArticuloBase.TIPO_OPINION:
				return fillArticle((Articulo) base);
			case ArticuloBase.TIPO_VIDEO:
				return fillArticleVideo((ArticuloVideo) base);
			case ArticuloBase.TIPO_GALERIA:
				return fillArticleGallery((ArticuloGaleria) base);
			case ArticuloBase.TIPO_AUDIO:
				return false;
			case ArticuloBase.TIPO_RIEL:
				fillRiel((ArticuloRiel) base);
				return false;
			case ArticuloBase.TIPO_WEB:
				return fillArticleWeb((ArticuloWeb) base);
			case ArticuloBase.TIPO_RIEL_TOPCINCO:
				return false;
			default:
				Log.w(TAG, "saveArticles() Unknown type " + base.getTipo());
				return false;
		}
	}

	/**
	 * The cursor must be on an ArticleTable row. Besides that row, this runs separate queries for
	 * prime media, extras (each filled recursively) and includes, so one call can issue many
	 * queries.
	 */
	private void buildArticle(Articulo articulo, Cursor cursor) {
		buildBaseArticle(articulo, cursor);
		articulo.setModoFG(cursor.getInt(cursor.getColumnIndex("modoFg")));
		articulo.setTotalFotogalerias(cursor.getInt(cursor.getColumnIndex("totalFg")));
		// tituloDetalle replaces the titulo that buildBaseArticle just read; saveArticle writes
		// both columns from getTitulo, so they normally agree.
		articulo.setTitulo(cursor.getString(cursor.getColumnIndex("tituloDetalle")));
		articulo.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
		articulo.setCiudad(cursor.getString(cursor.getColumnIndex("ciudad")));
		articulo.setFechaHora(cursor.getString(cursor.getColumnIndex("fechaHora")));
		articulo.setImagenUrlDetalle(cursor.getString(cursor.getColumnIndex("imagenUrlDetalle")));
		articulo.setIdProducto(cursor.getInt(cursor.getColumnIndex("idProducto")));
		articulo.setIdPlaza(cursor.getInt(cursor.getColumnIndex("idPlaza")));
		articulo.setTexto(cursor.getString(cursor.getColumnIndex("texto")));

		//Audio
		articulo.setMp3SharePath(cursor.getString(cursor.getColumnIndex("audioSherePath")));
		articulo.setMp3Url(cursor.getString(cursor.getColumnIndex("audioUrl")));

		// A stored 1 turns the type into TIPO_OPINION; 0 leaves the type the object already had,
		// for example TIPO_NOTA from createArticle.
		if (cursor.getInt(cursor.getColumnIndex("esOpinion")) == 1)
			articulo.setTipo(ArticuloBase.TIPO_OPINION);

		articulo.setFeedUrl(cursor.getString(cursor.getColumnIndex("portadaOpinion")));

		articulo.setPrime(getPrime(articulo.getId(), articulo.getIdProducto()));
		List<ArticuloBase> extras = getListExtras(articulo.getId(), articulo.getIdProducto());
		// An Extras object is attached only when at least one Extras row exists. The title and
		// index come from this article row, where saveArticle stored them.
		if (!Utilities.isNullorEmptyList(extras)) {
			Extras exta = new Extras();
			exta.setTitulo(cursor.getString(cursor.getColumnIndex("extrasTitulo")));
			exta.setIndex(cursor.getInt(cursor.getColumnIndex("extrasIndex")));
			exta.setLstExtras(extras);
			articulo.setExtras(exta);
		}
		articulo.setLstIncludeRS(getLstIncludeRs(articulo.getId(), articulo.getIdProducto()));
	}

	/**
	 * Looks the article up by id alone; the product id is not part of the key. The result reports
	 * whether a row was found, and a query failure is logged and reported as false.
	 */
	private boolean fillArticle(Articulo articulo) {
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(articulo.getId())};
		boolean filled = false;
		try (Cursor c = db.query("ArticleTable", null, "id = ? ", whereArgs, null, null, null)) {
			filled = c.moveToNext();
			if (filled) {
				buildArticle(articulo, c);
			}
		} catch (Exception ex) {
			Log.e(TAG, "fillArticle()" + ex.getMessage());
		}
		Log.v(P_METRICS, "fillArticle() id:" + articulo.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
		return filled;
	}

	/**
	 * Upserts the ArticleTable row and then replaces its prime media, extras and includes. It
	 * begins no transaction of its own; saveArticles calls it inside one.
	 */
	private void saveArticle(Articulo a) {
		long startTime = System.currentTimeMillis();
		Extras extras = a.getExtras();
		ContentValues values = getBaseArticleValues(a);
		values.put("modoFg", a.getModoFG());
		values.put("totalFg", a.getTotalFotogalerias());
		values.put("tituloDetalle", a.getTitulo());
		values.put("autor", a.getAutor());
		values.put("ciudad", a.getCiudad());
		values.put("fechaHora", a.getFechaHora());
		values.put("imagenUrlDetalle", a.getImagenUrl());
		values.put("idProducto", a.getIdProducto());
		values.put("idPlaza", a.getIdPlaza());
		values.put("texto", a.getTexto());

//		Audio
		values.put("audioSherePath", a.getMp3SharePath());
		values.put("audioUrl", a.getMp3Url());

//		Opinion
		values.put("esOpinion", a.getTipo() == ArticuloBase.TIPO_OPINION);
		values.put("portadaOpinion", a.getFeedUrl());

		// se agrega el índice donde se posicionará después del Prime/Header.
		values.put("extrasTitulo", (extras != null ? extras.getTitulo() : null));
		// With no extras both columns are written as null; buildArticle reads them only when extra
		// rows exist.
		values.put("extrasIndex", (extras != null ? extras.getIndex() : null));

		String[] whereArgs = new String[]{String.valueOf(a.getId())};
		// update returns how many rows it changed, so 0 means no row has this id yet and the
		// insert creates one. The insert result is not checked.
		if (db.update("ArticleTable", values, "id = ? ", whereArgs) == 0) {
			db.insert("ArticleTable", null, values);
		}
		savePrime(a.getPrime(), a.getId(), a.getIdProducto());
		saveExtras(a);
		saveIncludeRs(a.getLstIncludeRS(), a.getId(), a.getIdProducto());
		Log.v(P_METRICS, "saveArticle() id:" + a.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Adds the three video columns to the base fields. The cursor must be on an ArticleVideoTable
	 * row.
	 */
	private void buildArticleVideo(ArticuloVideo video, Cursor cursor) {
		buildBaseArticle(video, cursor);
		video.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
		video.setDiscoverUrl(cursor.getString(cursor.getColumnIndex("discoverUrl")));
		video.setTipoVideo(cursor.getInt(cursor.getColumnIndex("tipoVideo")));
	}

	/**
	 * Same lookup pattern as fillArticle, against ArticleVideoTable, which has no child tables.
	 */
	private boolean fillArticleVideo(ArticuloVideo video) {
		long starTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(video.getId())};
		boolean filled = false;
		try (Cursor c = db.query("ArticleVideoTable", null, "id = ? ", whereArgs, null, null, null)) {
			filled = c.moveToNext();
			if (filled)
				buildArticleVideo(video, c);
		} catch (Exception ex) {
			Log.e(TAG, "fillArticleVideo()" + ex.getMessage());
		}
		Log.v(P_METRICS, "fillArticleVideo() id:" + video.getId() + ", time:" + (System.currentTimeMillis() - starTime) + "ms");
		return filled;
	}

	/**
	 * Upserts a single ArticleVideoTable row: update by id, and insert when nothing changed.
	 */
	private void saveArticleVideo(ArticuloVideo video) {
		long startTime = System.currentTimeMillis();
		ContentValues values = getBaseArticleValues(video);
		values.put("videoUrl", video.getUrlVideo());
		values.put("discoverUrl", video.getUrlDiscover());
		values.put("tipoVideo", video.getTipoVideo());

		String[] whereArgs = new String[]{String.valueOf(video.getId())};
		if (db.update("ArticleVideoTable", values, "id = ? ", whereArgs) == 0) {
			db.insert("ArticleVideoTable", null, values);
		}
		Log.v(P_METRICS, "saveArticleVideo() id:" + video.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Reads the photos from ImpresaFoto by IdGaleria, in Position order, into an array sized by
	 * the cursor's count. The array length therefore equals the stored photo count, and a gallery
	 * without photos gets a zero-length array. If reading fails, the error is logged and the
	 * photos are left as they were.
	 */
	private void buildArticleGallery(ArticuloGaleria gallery, Cursor cursor) {
		buildBaseArticle(gallery, cursor);
		String[] whereArgs = new String[]{String.valueOf(gallery.getId())};
		try (Cursor c = db.query("ImpresaFoto", null, "IdGaleria = ? ", whereArgs, null, null, "Position")) {
			int photoIndex = 0;
			Foto[] photos = new Foto[c.getCount()];
			while (c.moveToNext()) {
				Foto photo = new Foto();
				photo.setImageUrl(c.getString(c.getColumnIndex("UrlImgGdePrev")));
				photo.setTipowss(c.getString(c.getColumnIndex("tipowss")));
				photo.setPie(c.getString(c.getColumnIndex("Pie")));
				photo.setIt(c.getString(c.getColumnIndex("it")));
				photos[photoIndex] = photo;
				photoIndex++;
			}
			gallery.setFotos(photos);
		} catch (Exception ex) {
			Log.e(TAG, "buildArticleGallery() " + ex.getMessage());
		}
	}

	/**
	 * Looks the gallery up by id in ArticleGalleryTable; only a found row leads to loading its
	 * photos.
	 */
	private boolean fillArticleGallery(ArticuloGaleria gallery) {
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(gallery.getId())};
		boolean filled = false;
		try (Cursor cursorGalleries = db.query("ArticleGalleryTable", null, "id = ? ", whereArgs, null, null, null)) {
			filled = cursorGalleries.moveToNext();
			if (filled) {
				buildArticleGallery(gallery, cursorGalleries);
			}
		} catch (Exception ex) {
			Log.e(TAG, "fillArticleGallery() " + ex.getMessage());
		}
		Log.v(P_METRICS, "fillArticleGallery() id:" + gallery.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
		return filled;
	}

	/**
	 * Replaces the gallery's photos first and then upserts the gallery row. getFotos must be
	 * non-null, because the loop reads its length without a guard.
	 */
	private void saveArticleGallery(ArticuloGaleria a) {
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(a.getId())};
		db.delete("ImpresaFoto", "IdGaleria = ? ", whereArgs);

		for (int i = 0; i < a.getFotos().length; i++) {
			Foto foto = a.getFotos()[i];
			ContentValues contentFoto = new ContentValues();
			contentFoto.put("IdGaleria", a.getId());
			contentFoto.put("IdProducto", a.getIdProducto());
			// The loop index is stored as Position, so buildArticleGallery's ORDER BY restores the
			// original order.
			contentFoto.put("Position", i);
			contentFoto.put("UrlImgGdePrev", foto.getImageUrl());
			contentFoto.put("Pie", foto.getPie());
			contentFoto.put("it", foto.getIt());
			contentFoto.put("tipowss", foto.getTipowss());

			db.insert("ImpresaFoto", null, contentFoto);
		}

		ContentValues values = getBaseArticleValues(a);
		String[] whereArgsGallery = new String[]{String.valueOf(a.getId())};
		if (db.update("ArticleGalleryTable", values, "id = ? ", whereArgsGallery) == 0) {
			db.insert("ArticleGalleryTable", null, values);
		}
		Log.v(P_METRICS, "saveArticleGallery() id:" + a.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Members come from Rieles in position order. Each is created from its contentType and given
	 * the ids and style stored on its rail row. No exception is caught here, so a failure
	 * propagates to the caller.
	 */
	private void fillRiel(ArticuloRiel a) {
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(a.getId())};
		try (Cursor c = db.query("Rieles", null, "rielId = ? ", whereArgs, null, null, "position")) {
			List<ArticuloBase> lstInRiel = new ArrayList<>();
			while (c.moveToNext()) {
				ArticuloBase articulo = ArticuloBase.createArticle(c.getInt(c.getColumnIndex("contentType")));
				articulo.setId(c.getInt(c.getColumnIndex("newsId")));
				articulo.setIdProducto(c.getInt(c.getColumnIndex("productId")));
				//Puede cambiar por cada detalle interno del riel, pero no debe de propagarse como el resto
				HubInfo infoRiel = new HubInfo(articulo.getTipo());
				infoRiel.setStyleId(c.getInt(c.getColumnIndex("styleId")));
				infoRiel.setColor(c.getString(c.getColumnIndex("styleBkgColor")));
				infoRiel.setTextColor(c.getString(c.getColumnIndex("styleTxtColor")));
				articulo.setHubInfo(infoRiel);
				// A member is kept only if its own table has a row for it, so the rail lists only
				// members whose content is stored.
				if (fillBaseArticle(articulo))
					lstInRiel.add(articulo);
			}
			a.setChilds(lstInRiel);
		}
		Log.v(P_METRICS, "fillRiel() id:" + a.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Inserts one Rieles row per child, with its index as position, and then saves the child
	 * through saveBaseArticle. Existing rows for this rail are not deleted here; when the call
	 * comes from saveArticles, deletePortada has already removed the rows of rails listed on that
	 * page. Every child must carry a non-null HubInfo.
	 */
	private void saveRiel(ArticuloRiel a) {
		long startTime = System.currentTimeMillis();
		List<ArticuloBase> inBase = a.getChilds();
		for (int i = 0; i < inBase.size(); i++) {
			ArticuloBase inArt = inBase.get(i);
			ContentValues values = new ContentValues();
			values.put("rielId", a.getId());
			values.put("newsId", inArt.getId());
			values.put("productId", inArt.getIdProducto());
			values.put("contentType", inArt.getTipo());
			values.put("position", i);
			values.put("styleId", inArt.getHubInfo().getStyleId());
			values.put("styleBkgColor", inArt.getHubInfo().getColor());
			values.put("styleTxtColor", inArt.getHubInfo().getTextColor());
			db.insert("Rieles", null, values);
			saveBaseArticle(inArt);
		}
		Log.v(P_METRICS, "saveRiel() id:" + a.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * The cursor must be on an ArticleWebTable row; sourceUrl becomes the click URL.
	 */
	private void buildArticleWeb(ArticuloWeb web, Cursor cursor){
		buildBaseArticle(web, cursor);
		web.setClickUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
	}

	/**
	 * Same lookup pattern as the other fill methods, against ArticleWebTable.
	 */
	private boolean fillArticleWeb(ArticuloWeb web){
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{String.valueOf(web.getId())};
		boolean filled = false;
		try (Cursor cursorGalleries = db.query("ArticleWebTable", null, "id = ? ", whereArgs, null, null, null)) {
			filled = cursorGalleries.moveToNext();
			if (filled)
				buildArticleWeb(web, cursorGalleries);
		} catch (Exception ex) {
			Log.e(TAG, "fillArticleweb() " + ex.getMessage());
		}
		Log.v(P_METRICS, "fillArticleWeb() id:" + web.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
		return filled;
	}

	/**
	 * Upserts the web article row. addData is always written as 1 and is not read back by this
	 * class.
	 */
	private void saveArticleWeb(ArticuloWeb web) {
		long startTime = System.currentTimeMillis();
		ContentValues values = getBaseArticleValues(web);
		values.put("sourceUrl", web.getClickUrl());
		values.put("addData", 1);
		String[] whereArgs = new String[]{String.valueOf(web.getId())};
		if (db.update("ArticleWebTable", values, "id = ? ", whereArgs) == 0) {
			db.insert("ArticleWebTable", null, values);
		}
		Log.v(P_METRICS, "saveArticleWeb() id:" + web.getId() + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * The order of steps matters. Rail rows are deleted while NoticiasSeccion still lists the
	 * page's rails, because the subquery finds them through that table; deleting the
	 * NoticiasSeccion rows first would leave those rails behind. Only after both deletes does the
	 * orphan sweep see which articles lost their last reference.
	 */
	private void deletePortada(String idPortada) {
		long startTime = System.currentTimeMillis();

		//Rieles in portada: rielId
		String selectRielSecc = "SELECT "
				+ "rielId" + " FROM " + "Rieles"
				+ " LEFT JOIN " + "NoticiasSeccion" + " ON " + "rielId" + " = " + "NoticiasSeccion.newsId"
				+ " WHERE " + "NoticiasSeccion.sectionId" + " = ?"
				+ " GROUP BY " + "rielId";

		// idPortada is bound once to the subquery's placeholder, and the subquery returns each
		// rail id listed for this page.
		int deletedRiels = db.delete("Rieles","rielId IN (" + selectRielSecc + ")", new String[]{idPortada});

		//Relation NoticiasSeccion
		int deletedInPortada = db.delete("NoticiasSeccion", "sectionId = ? ", new String[]{idPortada});
		Log.w(TAG, "deletedRows:" + deletedInPortada);

		//Select all with no references in NoticiasSeccion Rieles Extras MyFolder
		String selectWhereId = "SELECT "
				+ NEWS_ID + " FROM " + "[tbl]" //notice tbl needs to be replaced
				+ " LEFT JOIN " + "NoticiasSeccion" + " ON " + NEWS_ID + " = " + "NoticiasSeccion.newsId"
				+ " LEFT JOIN " + "Rieles" + " ON " + NEWS_ID + " = " + "Rieles.newsId"
				+ " LEFT JOIN " + "Extras" + " ON " + NEWS_ID + " = " + "Extras.IdExtra"
				+ " LEFT JOIN " + "MyFolder" + " ON " + NEWS_ID + " = " + "MyFolder.idNews"
				+ " WHERE " + "sectionId" + " IS NULL "
				+ " AND " + "rielId" + " IS NULL "
				+ " AND " + "IdArticulo" + " IS NULL "
				+ " AND " + "MyFolder.contentType" + " IS NULL "
				+ " GROUP BY " + NEWS_ID;

		// The template keeps an id only when all four LEFT JOINs find nothing: it is on no page,
		// in no rail, not an extra and not in MyFolder. For example, an article that was only on
		// this page lost its NoticiasSeccion row above, so it now qualifies unless it is also an
		// extra or a favourite.
		int deletedArts = 0;
		int deletedPrime = 0;
		int deletedExtras = 0;
		int deletedInclude = 0;
		int deletedVideos = 0;
		int deletedGaleries = 0;
		int deletedWebs = 0;
		int deletedPhotos = 0;

		// ArticleTable ids are collected into a comma list first because the same set must also
		// clear PrimeTable, Extras and IncludeRsTable. For example, orphan ids 5 and 9 give " IN
		// (5,9)". A failure here is logged and skips only this group. Because the Extras rows of
		// the removed articles are deleted here, videos, galleries and web articles that were only
		// their extras count as unreferenced in the sweeps below.
		try {
			StringBuilder deleteWhereBuilder = new StringBuilder();
			String selectQuery = selectWhereId.replace("[tbl]", "ArticleTable");
			try (Cursor cursorWhere = db.rawQuery(selectQuery, null)) {
				while (cursorWhere.moveToNext()) {
					deleteWhereBuilder.append((deleteWhereBuilder.length() > 0) ? "," : "");
					deleteWhereBuilder.append(cursorWhere.getInt(cursorWhere.getColumnIndex(NEWS_ID)));
				}
				String newsIds = " IN (" + deleteWhereBuilder.toString() + ")";
				deletedArts = db.delete("ArticleTable", NEWS_ID + newsIds, null);
				deletedPrime = db.delete("PrimeTable", "NewsId" + newsIds, null);
				deletedExtras = db.delete("Extras", "IdArticulo" + newsIds, null);
				deletedInclude = db.delete("IncludeRsTable", "NewsId" + newsIds, null);
			}
		} catch (Exception ex) {
			Log.e(TAG, "deletePortada() Not deleting Article data: " + ex.getMessage());
		}

		//Deletes every Video not in use
		deletedVideos = db.delete("ArticleVideoTable", NEWS_ID + " IN (" + selectWhereId.replace("[tbl]", "ArticleVideoTable") + ")", null);


		// Gallery ids are collected the same way so that the gallery rows and their ImpresaFoto
		// photos are removed with one list. Videos and web articles have no child table, so they
		// are deleted directly through the subquery.
		try {
			StringBuilder deleteWhereBuilder = new StringBuilder();
			String selectQuery = selectWhereId.replace("[tbl]", "ArticleGalleryTable");
			try (Cursor cursorWhere = db.rawQuery(selectQuery, null)) {
				while (cursorWhere.moveToNext()) {
					deleteWhereBuilder.append((deleteWhereBuilder.length() > 0) ? "," : "");
					deleteWhereBuilder.append(cursorWhere.getInt(cursorWhere.getColumnIndex(NEWS_ID)));
				}
				deletedGaleries = db.delete("ArticleGalleryTable", NEWS_ID + " IN (" + deleteWhereBuilder.toString() + ")", null);
				deletedPhotos = db.delete("ImpresaFoto", "IdGaleria" + " IN (" + deleteWhereBuilder.toString() + ")", null);
			}
		} catch (Exception ex) {
			Log.e(TAG, "deletePortada() Not deleting Gallery data: " + ex.getMessage());
		}

		//Deletes every Web Article not in use
		deletedWebs = db.delete("ArticleWebTable", NEWS_ID + " IN (" + selectWhereId.replace("[tbl]", "ArticleWebTable") + ")", null);

		// The summary counts come from the deletes above; a counter stays 0 when its group was
		// skipped after an error.
		Log.w(TAG, "Deletion time " + (System.currentTimeMillis() - startTime) + "ms"
				+ " R:" + deletedRiels + ", A:" + deletedArts + ", Pr:" + deletedPrime + ", Ex:" + deletedExtras
				+ ", In:" + deletedInclude + ", V:" + deletedVideos + ", G:" + deletedGaleries + ", Ph:" + deletedPhotos + ", W:" + deletedWebs);
	}

	/**
	 * Replaces one portada: the old page's data is deleted and each new item is written as a
	 * NoticiasSeccion link plus its own content, all in one transaction. Any exception is logged
	 * and rolled back, which leaves the previous page intact. Every item must carry a non-null
	 * HubInfo, because its layout positions, sizes and style are copied from it.
	 */
	void saveArticles(List<ArticuloBase> base, String idPortada) {
		long startTime = System.currentTimeMillis();
		db.beginTransaction();
		try {
			deletePortada(idPortada); //Borramos portada y todas sus relaciones
			for (ArticuloBase b : base) {
				ContentValues valuesNoticiaSeccion = new ContentValues();
				valuesNoticiaSeccion.put("sectionId", idPortada);
				valuesNoticiaSeccion.put("newsId", b.getId());
				valuesNoticiaSeccion.put("productId", b.getIdProducto());
				valuesNoticiaSeccion.put("contentType", b.getTipo());

				valuesNoticiaSeccion.put("posDefault", b.getHubInfo().getPos());
				valuesNoticiaSeccion.put("posA", b.getHubInfo().getPosA());
				valuesNoticiaSeccion.put("posB", b.getHubInfo().getPosB());
				valuesNoticiaSeccion.put("posC", b.getHubInfo().getPosC());
				valuesNoticiaSeccion.put("posD", b.getHubInfo().getPosD());
				valuesNoticiaSeccion.put("sizeA", b.getHubInfo().getSizeA());
				valuesNoticiaSeccion.put("sizeB", b.getHubInfo().getSizeB());
				valuesNoticiaSeccion.put("sizeC", b.getHubInfo().getSizeC());
				valuesNoticiaSeccion.put("sizeD", b.getHubInfo().getSizeD());
				valuesNoticiaSeccion.put("styleId", b.getHubInfo().getStyleId());

				valuesNoticiaSeccion.put("styleName", b.getHubInfo().getStyleName());
				valuesNoticiaSeccion.put("rielColor", b.getHubInfo().getBorderColor());
				valuesNoticiaSeccion.put("color", b.getHubInfo().getColor());
				valuesNoticiaSeccion.put("borderColor", b.getHubInfo().getBorderColor());
				valuesNoticiaSeccion.put("textColor", b.getHubInfo().getTextColor());

				// The insert result is only logged; the item's content is saved even if its link
				// row failed.
				long insert = db.insert("NoticiasSeccion", null, valuesNoticiaSeccion);
				Log.i(TAG, "NST idPortada:" + idPortada + ", idNews:" + b.getId() + ", row:" + insert);
				saveBaseArticle(b);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG, "saveArticles()" + ex.getMessage());
		} finally {
			db.endTransaction();
		}
		Log.d("pMetrics", "saveArticles() portada:" + idPortada + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Rebuilds a portada from its NoticiasSeccion rows. There is no ORDER BY, so display order has
	 * to come from the HubInfo positions. Unlike fillRiel and getMyFolder, an item is added even
	 * when its own row is missing. An exception stops the loop, and the items built so far are
	 * returned.
	 */
	List<ArticuloBase> getArticulos(String idPortada) {
		long startTime = System.currentTimeMillis();
		String[] whereArgs = new String[]{idPortada};
		List<ArticuloBase> articulos = new ArrayList<>();
		try (Cursor c = db.query("NoticiasSeccion", null, "sectionId = ? ", whereArgs, null, null, null)) {
			while (c.moveToNext()) {
				int idArticulo = c.getInt(c.getColumnIndex("newsId"));
				String idP = c.getString(c.getColumnIndex("sectionId"));
				Log.i(TAG, "idP:" + idP + " , idNews:" + idArticulo);
				int type = c.getInt(c.getColumnIndex("contentType"));
				HubInfo h = new HubInfo(type);
				ArticuloBase a = ArticuloBase.createArticle(type);
				a.setId(c.getInt(c.getColumnIndex("newsId")));
				a.setIdProducto(c.getInt(c.getColumnIndex("productId")));
				h.setPos(c.getInt(c.getColumnIndex("posDefault")));
				h.setPosA(c.getInt(c.getColumnIndex("posA")));
				h.setPosB(c.getInt(c.getColumnIndex("posB")));
				h.setPosC(c.getInt(c.getColumnIndex("posC")));
				h.setPosD(c.getInt(c.getColumnIndex("posD")));

				h.setSizeA(c.getInt(c.getColumnIndex("sizeA")));
				h.setSizeB(c.getInt(c.getColumnIndex("sizeB")));
				h.setSizeC(c.getInt(c.getColumnIndex("sizeC")));
				h.setSizeD(c.getInt(c.getColumnIndex("sizeD")));
				h.setStyleId(c.getInt(c.getColumnIndex("styleId")));
				h.setStyleName(c.getString(c.getColumnIndex("styleName")));
				h.setColor(c.getString(c.getColumnIndex("color")));
				h.setBorderColor(c.getString(c.getColumnIndex("borderColor")));
				h.setTextColor(c.getString(c.getColumnIndex("textColor")));
				a.setHubInfo(h);
				fillBaseArticle(a);
				articulos.add(a);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getArticulos()" + ex.getMessage());
		}
		Log.d("pMetrics", "getArticles() portada:" + idPortada + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
		return articulos;
	}

	/**
	 * Name of the id column shared by the four article tables; deletePortada's sweeps and
	 * getArticle both key on it.
	 */
	final static String NEWS_ID = "id";

	/**
	 * getArticle searches these tables in this order, and the first table holding the id decides
	 * the article's class.
	 */
	private final static String[] TABLES = { "ArticleTable", "ArticleVideoTable", "ArticleGalleryTable", "ArticleWebTable" };

	/**
	 * Finds an article by id without knowing its type, building the subclass that matches the
	 * first table with a row. It returns null when no table has the id. An exception in one table
	 * is logged and the next table is still tried.
	 */
	ArticuloBase getArticle(int idArticle) {
		ArticuloBase base = null;
		String[] whereArgs = new String[]{String.valueOf(idArticle)};
		for (String tabla : TABLES) {
			try (Cursor c = db.query(tabla, null, NEWS_ID + " = ? ", whereArgs, null, null, null)) {
				if (c.moveToNext()) {
					if ("ArticleTable".equals(tabla)) {
						base = new Articulo();
						base.setId(idArticle);
						buildArticle((Articulo) base, c);
					} else if ("ArticleVideoTable".equals(tabla)) {
						base = new ArticuloVideo();
						base.setId(idArticle);
						buildArticleVideo((ArticuloVideo) base, c);
					} else if ("ArticleGalleryTable".equals(tabla)) {
						base = new ArticuloGaleria();
						base.setId(idArticle);
						buildArticleGallery((ArticuloGaleria) base, c);
					} else if ("ArticleWebTable".equals(tabla)) {
						base = new ArticuloWeb();
						base.setId(idArticle);
						buildArticleWeb((ArticuloWeb)base, c);
					}
					break;
				}
			} catch (Exception ex) {
				Log.e(TAG, "findArticle() " + ex.getMessage());
			}
		}
		return base;
	}

	/**
	 * Dispatches on the type to the table-specific save. Audio and TIPO_RIEL_TOPCINCO are not
	 * stored, and each cast requires the object to be the subclass that matches its type.
	 */
	void saveBaseArticle(ArticuloBase base) {
		switch (base.getTipo()) {
		case ArticuloBase.TIPO_NOTA:
		case ArticuloBase.TIPO_OPINION:
			saveArticle((Articulo) base);
			break;
		case ArticuloBase.TIPO_VIDEO:
			saveArticleVideo((ArticuloVideo) base);
			break;
		case ArticuloBase.TIPO_GALERIA:
			saveArticleGallery((ArticuloGaleria) base);
			break;
		case ArticuloBase.TIPO_AUDIO:
			break;
		case ArticuloBase.TIPO_RIEL:
			saveRiel((ArticuloRiel) base);
			break;
		case ArticuloBase.TIPO_WEB:
			saveArticleWeb((ArticuloWeb)base);
			break;
		case ArticuloBase.TIPO_RIEL_TOPCINCO:
			break;
		default:
			Log.e(TAG, "saveBaseArticle() Unknown type: " + base.getTipo());
			break;
		}
	}

	/**
	 * Builds the menu from every section, ordered by Posicion. Failures are logged and yield the
	 * items read so far.
	 */
	List<MenuItem> getMenuTR() {
		List<MenuItem> lstMenu = new ArrayList<>();
		try (Cursor c = db.query("Seccion", null, null, null, null, null, "Posicion")) {
			while (c.moveToNext()) {
				MenuItem item = new MenuItem();
				item.setId(Utils.coarseInt(c.getString(c.getColumnIndex("Id")), 0));
				item.setName(c.getString(c.getColumnIndex("Nombre")));
				item.setUrl(c.getString(c.getColumnIndex("UrlFeedTR")));
				lstMenu.add(item);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getMenuTR(): " + ex.getMessage());
		}

		return lstMenu;
	}

	/**
	 * Removes only the favourite link; the article's rows stay until a later deletePortada sweep
	 * finds them unreferenced.
	 */
	void deleteFromMyFolder(int idNews) {
		String[] whereArgs = new String[]{String.valueOf(idNews)};
		int affectedRows = db.delete("MyFolder", "idNews = ? ", whereArgs);
		Log.i(TAG, "deleteFromMyFolder() affectedRows:" + affectedRows);
	}

	/**
	 * Checks MyFolder for the id first. When a row exists, it returns STATUS_ALREADY_SAVED and
	 * leaves stored data untouched. Otherwise it inserts the link and saves the article's content.
	 */
	int saveToMyFolder(ArticuloBase base) {
		String[] whereArgs = new String[]{String.valueOf(base.getId())};
		int resultCode = ERROR;
		try (Cursor cursorMyFolder = db.query("MyFolder", null, "idNews = ? ", whereArgs, null, null, null)) {
			if (!cursorMyFolder.moveToNext()) {
				ContentValues valuesMyFolder = new ContentValues();
				valuesMyFolder.put("idNews", base.getId());
				valuesMyFolder.put("contentType", base.getTipo());
				valuesMyFolder.put("tipowss", base.getTipowss());

				long result = db.insert("MyFolder", null, valuesMyFolder);
				// An insert result of -1 gives ERROR, and any positive row id gives STATUS_SAVED.
				// The code reflects only this insert, not the saveBaseArticle call that follows.
				resultCode = result < 0 ? ERROR : STATUS_SAVED;

				//Guarda el articulo en la tabla correspondiente.
				saveBaseArticle(base);
			} else
				resultCode = STATUS_ALREADY_SAVED;
		} catch (Exception ex) {
			Log.e(TAG, "saveToMyFolder() " + ex.getMessage());
			resultCode = ERROR;
		}
		return resultCode;
	}

	/**
	 * There is no ORDER BY, and rails and audio items never appear because fillBaseArticle returns
	 * false for them. Favourites whose content is missing are dropped here; getMissingArts lists
	 * their tipowss.
	 */
	List<ArticuloBase> getMyFolder() {
		List<ArticuloBase> lstArticulos = new ArrayList<>();
		try (Cursor c = db.query("MyFolder", null, null, null, null, null, null)) {
			while (c.moveToNext()) {
				ArticuloBase articuloBase = ArticuloBase.createArticle(c.getInt(c.getColumnIndex("contentType")));
				articuloBase.setId(c.getInt(c.getColumnIndex("idNews")));
				articuloBase.setTipowss(c.getString(c.getColumnIndex("tipowss")));

				//Verifica si el registro corresponde a un articulo que se encuentra guardado en base de datos local.
				if (fillBaseArticle(articuloBase))
					lstArticulos.add(articuloBase);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getMyFolder(): " + ex.getMessage());
		}
		return lstArticulos;
	}

	/**
	 * Copies each MiCarpeta entry with a positive id and no MyFolder row into MyFolder, building
	 * tipowss from the content type, and then deletes the MiCarpeta entry. For example, type
	 * TIPO_GALERIA with id 42 gives "fotogaleria/42". Entries of any other type are only logged
	 * and stay in MiCarpeta. No transaction is used, so entries moved before a failure remain
	 * moved.
	 */
	void recoverFav() {
		String selectRaw = "SELECT * FROM MiCarpeta LEFT JOIN MyFolder ON id = idNews WHERE idNews IS NULL  AND id > 0 ";
		try (Cursor c = db.rawQuery(selectRaw, null)) {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				int idNews = c.getInt(c.getColumnIndex("id"));
				int contentType = c.getInt(c.getColumnIndex("tipocontenido"));
				String tipowss = null;
				switch (contentType) {
				case ArticuloBase.TIPO_NOTA:
					tipowss = "articulo/" + idNews;
					break;
				case ArticuloBase.TIPO_GALERIA:
					tipowss = "fotogaleria/" + idNews;
					break;
				case ArticuloBase.TIPO_VIDEO:
					tipowss = "videolocal/" + idNews;
					break;
				default:
					Log.w(TAG, "invalid contentType: " + contentType);
					break;
				}
				Log.w(TAG, "recoverFav() id:" + idNews + ", type:" + contentType + ", tipowss:" + tipowss);
				if (tipowss != null) {
					values.put("idNews", idNews);
					values.put("contentType", contentType);
					values.put("tipowss", tipowss);
					// Updating first and inserting only when nothing was updated keeps the write
					// from adding a second MyFolder row when one with this id already exists.
					int foundAndUpdated = db.update("MyFolder", values, "idNews = ? ", new String[] { String.valueOf(idNews) });
					if (foundAndUpdated == 0) {
						long row = db.insert("MyFolder", null, values);
						Log.w(TAG, "recoverFav() " + (row > 0 ? "correct " : "failed ") + row);
					}
					db.delete("MiCarpeta", "id = ? ", new String[]{String.valueOf(idNews)});
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "recoverFav() " + ex.getMessage());
		}
	}

	/**
	 * Returns the tipowss of each favourite whose id is in none of the four article tables. The
	 * array is sized by the row count and is empty when nothing is missing. No exception is
	 * caught, so query errors reach the caller.
	 */
	String[] getMissingArts() {
		String selectRaw = "SELECT MyFolder.tipowss FROM MyFolder LEFT JOIN ArticleTable ON MyFolder.idNews = ArticleTable.id "
				+ "LEFT JOIN ArticleVideoTable ON MyFolder.idNews = ArticleVideoTable.id LEFT JOIN ArticleGalleryTable ON MyFolder.idNews = ArticleGalleryTable.id "
				+ "LEFT JOIN ArticleWebTable ON MyFolder.idNews = ArticleWebTable.id WHERE ArticleTable.id IS NULL  "
				+ "AND ArticleVideoTable.id IS NULL  AND ArticleGalleryTable.id IS NULL  AND ArticleWebTable.id IS NULL ";
		try (Cursor cursor = db.rawQuery(selectRaw, null)) {
			String[] artsTipowss = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				artsTipowss[index] = cursor.getString(cursor.getColumnIndex("tipowss"));
				index++;
			}
			return artsTipowss;
		}
	}

    /**
     * Returns the number of links deleted; the article rows themselves are kept.
     */
    public int deleteAllOfMyFolder() {
        return db.delete("MyFolder", null, null);
    }

	/**
	 * Same replace-in-one-transaction pattern as saveCategorias. A null or empty list returns
	 * false, and a SQLException rolls back to the old menu.
	 */
	public boolean saveRightMenu(List<OpcionMenuTools> itemsMenu){
        boolean success = false;
        if(!Utils.isNullorEmptyList(itemsMenu)){
			db.beginTransaction();
			try {
				db.delete("RightMenu", null, null);
				for (OpcionMenuTools opcion : itemsMenu) {
					db.insert("RightMenu", null, getRightMenuContent(opcion));
				}
				db.setTransactionSuccessful();
				success = true;
			} catch (SQLException ex) {
				Log.e(TAG, "saveRightMenu(): " + ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		return success;
	}

	/**
	 * The Id written here is the column that getRightMenu filters on with its section argument.
	 */
	private ContentValues getRightMenuContent(OpcionMenuTools opcion) {
		ContentValues content = new ContentValues();
		content.put("Id", opcion.getId());
		content.put("Title", opcion.getTitle());
		content.put("ImageUrl", opcion.getImageURL());
		content.put("Url", opcion.getUrl());
		content.put("Ma", opcion.getMa());
		return content;
	}

	/**
	 * Returns the options whose Id equals the section argument. The list is empty when nothing
	 * matches or the query fails, and a failure is logged as a warning.
	 */
	public List<OpcionMenuTools> getRightMenu(String section){
		List<OpcionMenuTools> menu = new ArrayList<>();
		String sql = "Id = ?";
		try (Cursor c = db.query("RightMenu", null, sql, new String[]{section}, null, null, null)) {
			while (c.moveToNext())
				menu.add(buildRightMenu(c));
		} catch (Exception ex) {
			Log.w(TAG, "getRightMenu(): " + ex.getMessage());
		}
		return menu;
	}

	/**
	 * Inverse of getRightMenuContent; the cursor must be on a RightMenu row that has all five
	 * columns.
	 */
	private OpcionMenuTools buildRightMenu(Cursor cursor) {
		OpcionMenuTools menu = new OpcionMenuTools();
		menu.setId(cursor.getString(cursor.getColumnIndex("Id")));
		menu.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
		menu.setImageURL(cursor.getString(cursor.getColumnIndex("ImageUrl")));
		menu.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
		menu.setMa(cursor.getString(cursor.getColumnIndex("Ma")));
		return menu;
	}

}
