/*
 * Reads and writes name/value rows in the Configs table of a shared SQLiteDatabase, where each row
 * also carries a nodegroup and a persist flag. Most readers select rows by a name prefix, sort
 * them by nodegroup and name, and rebuild objects by walking the cursor in that order. They
 * therefore depend on related rows sitting next to each other within that ordering. Writers either
 * update or insert one entry inside a transaction, or replace every non-persistent row in one
 * batch. Caught read failures are logged and yield an empty or default result instead of
 * propagating.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.objects.FototiendaSuburbana;
import com.tallevel.sociales.objects.MensajeInicio;
import com.tallevel.sociales.objects.OpcionMenuTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ConfigsDAO {

	/**
	 * Handle passed in by the owner and shared by every query here; it is never opened or closed
	 * in this class.
	 */
	private SQLiteDatabase db;
	
	private static final String TAG = "GR_SCDAO";

	/**
	 * Column-name fragments searched by findTag; each TAG_ constant below is the position of its
	 * fragment in this array.
	 */
	private static final String[] CHANNEL_TAGS = {"idsub","idcanal","nombre","iconon","iconoff","website","visible"};

	private static final int TAG_IDSUB = 0;
	private static final int TAG_IDCANAL = 1;
	private static final int TAG_NOMBRE = 2;
	private static final int TAG_ICONON = 3;
	private static final int TAG_ICONOFF = 4;
	private static final int TAG_WEBSITE = 5;
	private static final int TAG_VISIBLE = 6;

	/**
	 * Appended to a search term so that the LIKE clause treats the term as a prefix.
	 */
	private static final String WC = "%";
	protected static final String LIKE_QM = " LIKE ? ";

	ConfigsDAO(SQLiteDatabase db){
		this.db = db;
	}
	
	private void buildOpciones(List<OpcionMenuTools> list, Cursor cursor){
	}

	/**
	 * Rows arrive sorted by name and then nodegroup, so rows named exactly "version" sort ahead of
	 * longer names that begin with it. All messages are therefore created first, and the rows of
	 * each field kind follow in nodegroup order.
	 */
	private void buildMensajes(List<MensajeInicio> list, Cursor cursor){
		MensajeInicio mensaje = new MensajeInicio();
		// idVs is the next insert slot, while i, idTp, idUr and idDs each count the rows already
		// applied for their kind, so the nth row of a kind goes to the nth message.
		int idVs = 0, idTp = 0, idDs = 0, idUr = 0, i = 0;
		String columnName, value;

		// Each "version" row opens a new message; the following rows fill its fields in order
		while(cursor.moveToNext()){
			columnName = cursor.getString(cursor.getColumnIndex("name"));
			value = cursor.getString(cursor.getColumnIndex("value"));

			if(columnName.equalsIgnoreCase("version")){
				mensaje = new MensajeInicio();
				// The value of the version row becomes the message text; the version number comes
				// later from a row whose name contains "num".
				mensaje.setMensaje(value);
				list.add(idVs++, mensaje);
				continue;
			}

			if(columnName.contains("num")){
				// A field row with no message at its index makes list.get throw
				// IndexOutOfBoundsException, which getMensajes catches, keeping the messages built
				// so far.
				list.get(i++).setVersion(value);
			}else if(columnName.contains("tipo")){
				list.get(idTp++).setTipo(value);
			}else if(columnName.contains("url")){
				list.get(idUr++).setUrl(value);
			}else if(columnName.contains("dias")){
				list.get(idDs++).setDias(value);
			}
		}
	}

	/**
	 * Returns the index of the first tag that occurs anywhere in column, or -1 when none does;
	 * because the match is by substring, array order decides ties, for example "x_iconon" gives 3.
	 */
	private int findTag(String[] tags, String column){
		int i;

		for(i = 0; i < tags.length; i++){
			if(column.contains(tags[i]))
				return i;
		}

		return -1;		
	}

	/**
	 * Builds one Configs row; persist is stored as 1 or 0, and saveConfigs deletes the rows stored
	 * with 0.
	 */
	private ContentValues getConfigContent(String name, String value, int nodegroup, boolean persist){
		ContentValues cValues = new ContentValues();
		cValues.put("name", name);
		cValues.put("value", value);

		// A negative nodegroup leaves the column out, so an update keeps the nodegroup the row
		// already has.
		if(nodegroup >= 0)
			cValues.put("nodegroup", nodegroup);

		cValues.put("persist", persist ? 1 : 0);

		return cValues;
	}

	/**
	 * Exact name match; with several rows of that name, the one with the lowest nodegroup wins,
	 * and any exception returns defaultValue.
	 */
	String getConfig(String name, String defaultValue) {
		Cursor cursor;
		String value;

		try {
			cursor = db.query("Configs", new String[]{"value"}, "name = ?", new String[] {name}, null, null, "name, nodegroup");

			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			} else {
				value = defaultValue;
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception retrieving config " + ex.getMessage());
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Prefix match: "ads" matches both "ads" and "ads_x", and sorting by name returns the shorter
	 * one first. Returns "" when db is null, name is empty or no row matches.
	 */
	String getConfig(String name){
		Cursor cursor;
		String config = "";

		if (db == null || Utilities.isNullorEmpty(name)) {
			return config;
		}

		try {
			// In LIKE, any '%' or '_' inside name also acts as a wildcard.
			cursor = db.query("Configs", new String[]{"value"}, "name" + LIKE_QM, new String[]{name + WC}, null, null, "name");

			if(cursor.moveToNext()){
				config = cursor.getString(0);
			}

			cursor.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "Exception retrieving config " + ex.getMessage());
		}

		return config;
	}
	
	HashMap<String, String> getIdfps(){
		Cursor cursor;
		HashMap<String, String> config = new HashMap<>();
		int index;
		String previous = null;

		try {
			cursor = db.query("Configs", new String[]{"name", "value"}, "name Like ?", new String[]{"idfpIS%"}, null, null, "nodegroup, name");
			index = cursor.getColumnIndex("value");
			
			// Rows come in pairs: the first value becomes the map value, the second its key
			while(cursor.moveToNext()){
				if(previous != null){
					// Example: values "A" then "B" store B→A. A trailing unpaired row is dropped,
					// and a repeated key keeps the last pair.
					config.put(cursor.getString(index), previous);
					previous = null;
				}else{
					previous = cursor.getString(index);
				}
			}
			
			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Ex getting config modules "+ ex.getMessage());
		}

		return config;
	}

	List<MensajeInicio> getMensajes(){
		Cursor cursor;
		ArrayList<MensajeInicio> list = new ArrayList<>();

		try {
			cursor = db.query("Configs", new String[]{"name", "value"}, "name Like ?", new String[]{"version%"}, null, null, "name, nodegroup");
			buildMensajes(list, cursor);
			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception retrieving config " + ex.getMessage());
		}

		return list;
	}

	List<OpcionMenuTools> getMenuTV(){
		List<OpcionMenuTools> list = new ArrayList<>();

		return list;
	}
	
	/**
	 * Rebuilds options from rows under "fototienda_sub". A row named exactly that becomes its own
	 * option holding only a name. A name containing "id" starts a new option, and a name
	 * containing "nombre" names the current option and adds it.
	 */
	List<FototiendaSuburbana> getOpcionesFototienda(){
		List<FototiendaSuburbana> list = new ArrayList<>();
		Cursor cursor;
		FototiendaSuburbana opcion;
		String name, value;

		try {
			cursor = db.query("Configs", null, "name Like ?", new String[]{"fototienda_sub%"}, null, null, "nodegroup, name");
			opcion = new FototiendaSuburbana();
			
			while(cursor.moveToNext()){
				name = cursor.getString(cursor.getColumnIndex("name"));
				value = cursor.getString(cursor.getColumnIndex("value"));
				
				if("fototienda_sub".equalsIgnoreCase(name)){
					opcion = new FototiendaSuburbana();
					opcion.setName(value);
					list.add(opcion);
				}else if(name.contains("id")){
					opcion = new FototiendaSuburbana();
					opcion.setId(value);
				}else if(name.contains("nombre")){
					opcion.setName(value);
					list.add(opcion);
				}
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception retrieving opciones fototienda." + ex.getMessage());
		}

		return list;
	}
	
	/**
	 * Pairs an "idprograma" value with the value of an exact "programa" row, in either order, and
	 * stores the pair once both are present.
	 */
	SparseArray<String> getProgramLabels(){
		SparseArray<String> labels = new SparseArray<>();
		Cursor cursor;
		int id = 0;
		String name, previous = null;
		
		try {
			cursor = db.query("Configs", null, "name like ?", new String[]{"programa%"}, null, null, "nodegroup, name");

			while(cursor.moveToNext()){
				name = cursor.getString(cursor.getColumnIndex("name"));

				if(name.contains("idprograma")){
					id = cursor.getInt(cursor.getColumnIndex("value"));
				}else if("programa".equalsIgnoreCase(name)){
					previous = cursor.getString(cursor.getColumnIndex("value"));
				}
				
				// Resetting both after storing means a lone id or label is replaced by the next
				// one seen; ids of 0 or less are never stored.
				if(id > 0 && previous != null){
					labels.put(id, previous);
					previous = null;
					id = 0;
				}
			}
			
			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception retrieving labels " + ex.getMessage());
		}
		
		return labels;
	}
	
	/**
	 * Two-step lookup: the first query finds the nodegroup of the "indice" row whose value equals
	 * name. The second reads a row in that group whose name matches "indice_%group". Returns "0"
	 * when nothing matches.
	 */
	private String getSuburbanaGroup(String name){
		Cursor cursor;
		String search = "0";

		try {
			cursor = db.query("Configs", new String[]{"nodegroup"}, "value = ? AND name = ?", new String[]{name, "indice"}, null, null, null);

			if (cursor.moveToNext()) {
				name = cursor.getString(0);
			} else {
				name = "";
			}

			cursor.close();
			// When the first lookup misses, nodegroup is compared with "".
			cursor = db.query("Configs", new String[]{"value"}, "nodegroup = ? AND name like ?", new String[]{name, "indice_%group"}, null, null, null);

			if (cursor.moveToNext()) {
				search = cursor.getString(0);
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception getting suburbana group " + ex.getMessage());
		}

		return search;
	}

	/**
	 * Returns false without touching the table when db is null or closed, or when name is empty;
	 * otherwise it reports whether the transaction was marked successful.
	 */
	boolean saveConfig(String name, String value, boolean persist){
		Cursor cursor;
		int count;
		boolean done = false;

		if(db == null || !db.isOpen() || Utilities.isNullorEmpty(name)){
			return done;
		}
		
		try {
			cursor = db.query("Configs", new String[]{"nodegroup"}, "name = ?", new String[]{name}, null, null, null);
			db.beginTransaction();

			if(cursor.getCount() > 0){
				// Updates every row with this name and keeps each row's nodegroup.
				db.update("Configs", getConfigContent(name, value, -1, persist), "name = ?", new String[]{name});
			}else{
				cursor.close();
				cursor = db.rawQuery("SELECT MAX(nodegroup) as total FROM Configs", null);
				cursor.moveToNext();
				// New configs get a nodegroup of at least 1000
				count = cursor.getInt(0) + 1;
				count = count < 1000 ? count + 1000 : count;
				db.insert("Configs", null, getConfigContent(name, value, count, persist));
			}

			db.setTransactionSuccessful();
			done = true;
			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception saving config " + ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return done;
	}

	/**
	 * Inside one transaction, deletes all rows with persist 0 and inserts the given rows, so rows
	 * with persist 1 survive. A null or empty list returns false and leaves the table as it is.
	 */
	boolean saveConfigs(List<ContentValues> cValues){
		boolean done = false;

		if(db == null || cValues == null || cValues.size() < 1){
			return done;
		}

		try {
			db.beginTransaction();
			db.delete("Configs", "persist = ?", new String[]{"0"});

			for (int i = 0; i < cValues.size(); i++) {
				db.insert("Configs", null, cValues.get(i));
			}

			db.setTransactionSuccessful();
			done = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception saving startup configs " + ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return done;
	}

	/**
	 * Scans the rows under "sitesid" and returns the value of the first "idcx" row met after a row
	 * whose value equals plazaid, or "" when none is found.
	 */
	public String getCXSitesId(String plazaid) {
		Cursor cursor;
		String search = "", name, value;
		boolean isPlaza = false;

		try {
			cursor = db.query("Configs", null, "name Like ?", new String[]{"sitesid%"}, null, null, "nodegroup, name");

			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				value = cursor.getString(cursor.getColumnIndex("value"));

				// The "idcx" test must come first because that name also contains "id".
				if (name.contains("idcx")) {
					Log.i(TAG, " getCXSitesId() idcx: " + value);

					if (isPlaza) {
						search = value;
						break;
					}
				} else if (name.contains("id")) {
					Log.i(TAG, " getCXSitesId() plazaid: " + value);

					if (value.equals(plazaid)) {
						isPlaza = true;
					}
				}
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception retrieving getCXSitesId(): " + ex.getMessage());
		}

		return search;
	}
}
