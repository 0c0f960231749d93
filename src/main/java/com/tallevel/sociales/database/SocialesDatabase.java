/*
 * Opens the SQLite file Sociales.db with the app's version code as schema version, so the helper
 * runs onUpgrade whenever that code rises. onCreate builds the cache tables, the two legacy folder
 * tables and MyFolder. onUpgrade lets each cache table upgrade itself. It then drops and recreates
 * NoticiasSeccion, Riel, Styles and every content table, so their rows are always empty
 * afterwards. MyFolder is created with IF NOT EXISTS, so its rows survive upgrades.
 * createContentTables and createArticleTable hold the content table shapes that both paths share.
 */
package com.tallevel.sociales.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallevel.grdroid.ads.AdConfigTable;
import com.tallevel.grdroid.ads.DefaultKeywordsTable;
import com.tallevel.grdroid.ads.NexusCatalogTable;
import com.tallevel.grdroid.utilerias.InfoGR;
import com.tallevel.sociales.database.tables.BaseArticleTable;
import com.tallevel.sociales.database.tables.CategoriaSeccionTable;
import com.tallevel.sociales.database.tables.ConfigsTable;
import com.tallevel.sociales.database.tables.ExtrasTable;
import com.tallevel.sociales.database.tables.FotosTable;
import com.tallevel.sociales.database.tables.ImpresaGruposTable;
import com.tallevel.sociales.database.tables.ImpresaPaginaTable;
import com.tallevel.sociales.database.tables.IncludeRsTable;
import com.tallevel.sociales.database.tables.MCFotosTable;
import com.tallevel.sociales.database.tables.MiCarpetaTable;
import com.tallevel.sociales.database.tables.NoticiasSeccionTable;
import com.tallevel.sociales.database.tables.RielTable;
import com.tallevel.sociales.database.tables.RightMenuTable;
import com.tallevel.sociales.database.tables.SeccionesTable;
import com.tallevel.sociales.database.tables.StylesTable;

/**
 * Opens Sociales.db, versioned by the app's version code like GRDroid.db, so every app update
 * rebuilds the cached tables. The user's folder (MyFolder, and the legacy MiCarpeta and MCFotos
 * that recoverFav migrates from) is kept across upgrades; the content its entries point to is
 * fetched again through getMissingArts.
 */
public class SocialesDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Sociales.db";

	/**
	 * Names dropped on every upgrade before createContentTables runs; its CREATE TABLE statements
	 * have no IF NOT EXISTS, so a table added there but missing here would make onUpgrade throw.
	 */
	private static final String[] CONTENT_TABLES = {"ArticleTable", "ArticleVideoTable", "ArticleGalleryTable", "ArticleWebTable", "PrimeTable"};

	public SocialesDatabase(Context context) {
		// A lower stored version triggers onUpgrade with the old and new version codes.
		super(context, DATABASE_NAME, null, InfoGR.getVersionCode(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createCacheTables(db);
		// MiCarpetaTable and MCFotosTable are created only on a fresh install; onUpgrade never
		// touches them.
		MiCarpetaTable.create(db);
		MCFotosTable.create(db);
		createMyFolder(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables that take the version pair upgrade by their own rules; RightMenuTable.onUpgrade
		// gets only the database.
		ConfigsTable.onUpgrade(db, oldVersion, newVersion);
		SeccionesTable.onUpgrade(db, oldVersion, newVersion);
		CategoriaSeccionTable.onUpgrade(db, oldVersion, newVersion);
		RightMenuTable.onUpgrade(db);
		ExtrasTable.onUpgrade(db, oldVersion, newVersion);
		IncludeRsTable.onUpgrade(db, oldVersion, newVersion);
		FotosTable.onUpgrade(db, oldVersion, newVersion);
		ImpresaGruposTable.onUpgrade(db, oldVersion, newVersion);
		ImpresaPaginaTable.onUpgrade(db, oldVersion, newVersion);
		AdConfigTable.onUpgrade(db, oldVersion, newVersion);
		NexusCatalogTable.onUpgrade(db, oldVersion, newVersion, false);
		DefaultKeywordsTable.onUpgrade(db, oldVersion, newVersion, false);
		// These three tables are always rebuilt empty with delete followed by create, whatever the
		// versions.
		NoticiasSeccionTable.delete(db);
		NoticiasSeccionTable.create(db);
		RielTable.delete(db);
		RielTable.create(db);
		StylesTable.delete(db);
		StylesTable.create(db);
		for (String table : CONTENT_TABLES) {
			// IF EXISTS keeps the upgrade from failing when one of these tables is absent.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		createContentTables(db);
		// Creates MyFolder only when it does not exist yet, keeping the saved rows.
		createMyFolder(db);
	}

	private static void createCacheTables(SQLiteDatabase db) {
		ConfigsTable.create(db);
		SeccionesTable.onCreate(db);
		CategoriaSeccionTable.onCreate(db);
		RightMenuTable.onCreate(db);
		ExtrasTable.create(db);
		IncludeRsTable.create(db);
		FotosTable.create(db);
		ImpresaGruposTable.create(db);
		ImpresaPaginaTable.create(db);
		AdConfigTable.onCreate(db);
		// AdConfigDAO is opened with multiplaza off, so the catalog tables carry no id_plaza.
		NexusCatalogTable.onCreate(db, false);
		DefaultKeywordsTable.onCreate(db, false);
		NoticiasSeccionTable.create(db);
		RielTable.create(db);
		StylesTable.create(db);
		// Shared with onUpgrade, which calls createContentTables directly after dropping
		// CONTENT_TABLES.
		createContentTables(db);
	}

	/**
	 * Content tables of NoticiasDAO, shaped by its queries.
	 */
	private static void createContentTables(SQLiteDatabase db) {
		// Extra columns are appended after the common BaseArticleTable columns.
		createArticleTable(db, "ArticleTable", "modoFg INTEGER, totalFg INTEGER, tituloDetalle TEXT, autor TEXT, "
				+ "ciudad TEXT, fechaHora TEXT, imagenUrlDetalle TEXT, idProducto INTEGER, idPlaza INTEGER, texto TEXT, "
				+ "audioSherePath TEXT, audioUrl TEXT, esOpinion INTEGER, portadaOpinion TEXT, extrasTitulo TEXT, extrasIndex INTEGER");
		createArticleTable(db, "ArticleVideoTable", "videoUrl TEXT, discoverUrl TEXT, tipoVideo INTEGER");
		// Null adds no extra columns, so the gallery table has only the common columns.
		createArticleTable(db, "ArticleGalleryTable", null);
		createArticleTable(db, "ArticleWebTable", "sourceUrl TEXT, addData INTEGER");
		// PrimeTable has its own layout and does not reuse the BaseArticleTable columns; NewsId,
		// ProductId and MediaType must not be null.
		db.execSQL("CREATE TABLE PrimeTable (NewsId INTEGER NOT NULL, ProductId INTEGER NOT NULL, MediaType INTEGER NOT NULL, "
				+ "Id INTEGER, ImagenUrl TEXT, Pie TEXT, SharePath TEXT, Is3idfp TEXT, Is3fechapub TEXT, Titulo TEXT, "
				+ "Categoria TEXT, Resumen TEXT, VideoUrl TEXT, ProviderIdVideo TEXT, DiscoverUrl TEXT, TipoVideo INTEGER, "
				+ "idCatPrograma INTEGER, idPrograma INTEGER, feedUrl TEXT);");
	}

	/**
	 * Article tables share the columns of BaseArticleTable, followed by their own.
	 */
	private static void createArticleTable(SQLiteDatabase db, String table, String columns) {
		// For example, ("ArticleWebTable", "sourceUrl TEXT, addData INTEGER") gives the twelve
		// common columns, then ", sourceUrl TEXT, addData INTEGER" and ");". With null, the
		// statement ends right after the C_TIPOWSS column.
		db.execSQL("CREATE TABLE " + table + " ("
				+ BaseArticleTable.C_ID + " INTEGER NOT NULL, "
				+ BaseArticleTable.C_IMAGEN_URL + " TEXT, "
				+ BaseArticleTable.C_TITULO + " TEXT, "
				+ BaseArticleTable.C_CATEGORIA + " TEXT, "
				+ BaseArticleTable.C_RESUMEN + " TEXT, "
				+ BaseArticleTable.C_FECHA_PUBLICACION + " TEXT, "
				+ BaseArticleTable.C_TIPO_FORMATO + " TEXT, "
				+ BaseArticleTable.C_URL_CANONICA + " TEXT, "
				+ BaseArticleTable.C_LIBRE + " INTEGER, "
				+ BaseArticleTable.C_IS3IDFP + " TEXT, "
				+ BaseArticleTable.C_IS3FECHAPUB + " TEXT, "
				+ BaseArticleTable.C_TIPOWSS + " TEXT"
				+ (columns != null ? ", " + columns : "") + ");");
	}

	private static void createMyFolder(SQLiteDatabase db) {
		// IF NOT EXISTS is what lets onUpgrade call this without losing rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS MyFolder (idNews INTEGER NOT NULL, contentType INTEGER NOT NULL, tipowss TEXT);");
	}
}
