/*
 * Stores ad slot configurations in the adConfig table and resolves their ad placements from the
 * catalogo_nexus and default_keywords tables on the same SQLiteDatabase. A read builds an AdConfig
 * from the first row for a position. It then turns that row's comma-joined index list into a
 * Placement array, with one catalog query per index, and each placement carries the default
 * keywords overridden by its own. Writes replace the whole config table or the catalog inside
 * transactions, while saveTimestamp updates rows in place. The multiplaza flag, fixed at
 * construction, decides whether catalog and keyword reads and deletes are narrowed to one
 * id_plaza; the adConfig table itself is never filtered by plaza.
 */
package com.tallevel.grdroid.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AdConfigDAO {

    private static final String	LOG_TAG			= "AdConfigDAO";
    private static final String	SEPARATOR		= ",";
    /**
     * Used as given and never closed here; every method runs its statements directly on it.
     */
    private      SQLiteDatabase		db;
    /**
     * When true, keyword and catalog reads add an id_plaza = ? condition and catalog inserts carry
     * the plaza; when false, the plaza argument is ignored and the catalog is shared.
     */
    private      boolean			multiplaza;

    public AdConfigDAO(SQLiteDatabase db, boolean isMultiplaza) {
        this.db = db;
        multiplaza = isMultiplaza;
    }

    /**
     * Maps the current cursor row to an AdConfig, so the caller must already have moved the cursor
     * onto a row. Columns are looked up by name, so their order in the table does not matter.
     */
    private AdConfig buildAdConfig(Cursor cursor) {
        AdConfig adConfig = new AdConfig();
        adConfig.setPosicion(cursor.getString(cursor.getColumnIndex(AdConfigTable.POSICION)));
        adConfig.setUrl(cursor.getString(cursor.getColumnIndex(AdConfigTable.URL)));
        adConfig.setTiempo(cursor.getInt(cursor.getColumnIndex(AdConfigTable.TIEMPO)));
        adConfig.setCaducidad(cursor.getInt(cursor.getColumnIndex(AdConfigTable.CADUCIDAD)));
        adConfig.setCerrable(cursor.getInt(cursor.getColumnIndex(AdConfigTable.CERRABLE)));
        adConfig.setSiempreVisible(cursor.getInt(cursor.getColumnIndex(AdConfigTable.VISIBLE)));
        adConfig.setAnimacion(cursor.getInt(cursor.getColumnIndex(AdConfigTable.ANIMACION)));
        adConfig.setTimestamp(cursor.getLong(cursor.getColumnIndex(AdConfigTable.CIERRE_TST)));
        adConfig.setPosition(cursor.getInt(cursor.getColumnIndex(AdConfigTable.INDICE)));
        // ArrContainerHeight is stored as comma-joined text, as written by getConfigValues. A null
        // column leaves the heights unset, and each part goes through Utilities.coarseInt with 0
        // as its fallback argument.
        String arrHeights = cursor.getString(cursor.getColumnIndex(AdConfigTable.ARR_CONTAINER_HEIGHT));
        if (arrHeights != null) {
            int[] arrayHeights;
            String[] parts = arrHeights.split(SEPARATOR);
            arrayHeights = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                arrayHeights[i] = Utilities.coarseInt(parts[i], 0);
            }
            adConfig.setArrContainerHeight(arrayHeights);
        }
        // ArrNexusIndex is split the same way; e.g. stored "12,-1,7" becomes {"12","-1","7"},
        // which getConfig then resolves to placements.
        adConfig.setArrNexusIndex(cursor.getString(cursor.getColumnIndex(AdConfigTable.ARR_NEXUS_INDEX)).split(SEPARATOR));
        adConfig.setAdType(cursor.getInt(cursor.getColumnIndex(AdConfigTable.ADTYPE)));
        adConfig.setpSegmentation(cursor.getInt(cursor.getColumnIndex(AdConfigTable.P_SEGMENTATION)));
        return adConfig;
    }


    /**
     * Only the first row whose Posicion equals idPosition is used, and its stored nexus indexes
     * are resolved against the catalog for idPlaza. With no matching row or on SQLException a
     * fresh AdConfig is returned, so the result is not null.
     */
    public AdConfig getConfig(String idPosition, String idPlaza) {
        Cursor cursor = null;
        AdConfig adConfig = new AdConfig();
        try {
            cursor = db.query(AdConfigTable.TABLE_NAME, null,
                    AdConfigTable.POSICION + " = ?", new String[]{idPosition}, null, null, null);
            if (cursor.moveToFirst()) {
                adConfig = buildAdConfig(cursor);
                adConfig.setArrPlacements(getArrPlacements(adConfig.getArrNexusIndex(), idPlaza));
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Ex getting config " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return adConfig;
    }

    /**
     * On a multiplaza database this only logs the misuse and still runs with a null plaza, so the
     * id_plaza filters match no catalog row.
     */
    public AdConfig getConfig(String idPosition) {
        if (multiplaza) {
            Log.e(LOG_TAG, "use getConfig(String positionName, String idPlaza) method instead");
        }

        return getConfig(idPosition, null);
    }

    /**
     * The ad type comes from the lookup result: 1 if at least one index matched a catalog row,
     * otherwise 0. The placement array has one slot per index, and a slot is null when no catalog
     * row matched.
     */
    public AdConfig getConfig(String[] arrNexusIndex, String urlAd, String idPlaza, String idPosition) {
        AdConfig adConfig = null;
        if (idPosition != null) {
            // The stored config supplies the URL, heights and other settings; its placements are
            // then replaced by those for the given indexes.
            adConfig = getConfig(idPosition, idPlaza);
        }
        if (adConfig == null) {
            adConfig = new AdConfig();
        }
        adConfig.setArrPlacements(getArrPlacements(arrNexusIndex, idPlaza));
        adConfig.setArrNexusIndex(arrNexusIndex);
        if (hasAnyPlacement(adConfig.getArrPlacements())) {
            Log.i(LOG_TAG, " TYPE_NEXUS ");
            adConfig.setAdType(1);
        } else {
            Log.i(LOG_TAG, " Placements not found, TYPE_LEGACY ");
            adConfig.setAdType(0);
        }
        // A non-empty urlAd overrides the stored URL; null or empty keeps it.
        if (!Utilities.isNullorEmpty(urlAd)) {
            adConfig.setUrl(urlAd);
        }
        return adConfig;
    }

    /**
     * Works like the previous overload, but the caller's adType is stored as given instead of
     * being derived from whether any placement matched.
     */
    public AdConfig getConfig(String[] arrNexusIndex, String urlAd, int adType, String idPlaza, String idPosition) {
        AdConfig adConfig = null;
        if (idPosition != null) {
            adConfig = getConfig(idPosition, idPlaza);
        }
        if (adConfig == null) {
            adConfig = new AdConfig();
        }
        adConfig.setArrPlacements(getArrPlacements(arrNexusIndex, idPlaza));
        adConfig.setArrNexusIndex(arrNexusIndex);
        adConfig.setAdType(adType);
        if (!Utilities.isNullorEmpty(urlAd)) {
            adConfig.setUrl(urlAd);
        }
        return adConfig;
    }

    /**
     * Recomputes placements from the config's own nexus indexes and copies its per-slot top
     * padding onto them. Padding is applied only when both arrays have at least three entries;
     * e.g. three placements with topPadding {10, 20, 30} give the second placement 20, while a
     * two-entry padding array leaves all placements untouched. A null config becomes an empty
     * AdConfig first.
     */
    public AdConfig getConfig(AdConfig adConfig, String idPlaza) {
        if (adConfig == null)
            adConfig = new AdConfig();

        Placement[] placements = getArrPlacements(adConfig.getArrNexusIndex(), idPlaza);
        int[] topPadding = adConfig.getArrTopPadding();
        if (placements != null && placements.length > 2 && topPadding != null && topPadding.length > 2) {
            for (int i = 0; i < placements.length && i < topPadding.length; i++) {
                // Slots with no catalog match stay null and are skipped.
                if (placements[i] != null) {
                    placements[i].setTopPadding(topPadding[i]);
                }
            }
        }
        adConfig.setArrPlacements(placements);
        return adConfig;
    }

    /**
     * Passing a null position skips loading any stored config, so the result holds only the
     * placements, indexes, adType and the URL if one is given.
     */
    public AdConfig getConfig(String[] arrNexusIndex, String urlAd, int adType, String idPlaza) {
        return getConfig(arrNexusIndex, urlAd, adType, idPlaza, null);
    }

    /**
     * Returns true as soon as one non-null placement is found; a null or all-null array gives
     * false.
     */
    private static boolean hasAnyPlacement(Placement[] placements) {
        if (placements != null) {
            for (Placement placement : placements) {
                if (placement != null) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Always requests adType 1 with no plaza and never loads a stored config.
     */
    public AdConfig getConfig(String[] arrNexusIndex, String urlAd) {
        if (multiplaza) {
            Log.e(LOG_TAG, "use getConfig(String[] arrNexusIndex, String urlAd, String idPlaza) method instead");
        }

        return getConfig(arrNexusIndex, urlAd, 1, null);
    }


    /**
     * Counts all rows in adConfig; the count stays 0 and the result false when the query throws
     * SQLException.
     */
    public boolean hasAdConfigs() {
        Cursor cursor;
        int rowCount = 0;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + AdConfigTable.TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();

        } catch (SQLException e) {
            Log.e(LOG_TAG, "Ex counting nexus catalog " + e.getMessage());
        }
        return rowCount > 0;
    }

    /**
     * Replaces the whole adConfig table: all rows are deleted, then each config is inserted with
     * IdConfig equal to its list index, e.g. three configs get ids 0, 1 and 2. A null or empty
     * list changes nothing and returns false.
     */
    public boolean saveAdConfigs(List<AdConfig> lstAdConfigs) {
        boolean saved = false;
        if (!Utilities.isNullorEmptyList(lstAdConfigs)) {
            try {
                db.beginTransaction();

                db.delete(AdConfigTable.TABLE_NAME, null, null);

                for (int i = 0; i < lstAdConfigs.size(); i++) { //se insertan todas las posiciones
                    // db.insert reports a rejected row by returning -1 rather than throwing, so
                    // one bad config is skipped while the others are still committed.
                    db.insert(AdConfigTable.TABLE_NAME, null, getConfigValues(lstAdConfigs.get(i), i));
                }

                db.setTransactionSuccessful();
                saved = true;

            } catch (SQLException e) {
                Log.e(LOG_TAG, "Error guardando AdConfig : " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }

        return saved;
    }

    /**
     * Appends one row with IdConfig 0 without deleting any. db.insert returns -1 on failure, so
     * success means a positive row id came back.
     */
    private boolean saveAdConfig(AdConfig adConfig) {
        boolean success = false;
        if (adConfig != null) {
            try {
                long rowId = db.insert(AdConfigTable.TABLE_NAME, null, getConfigValues(adConfig, 0));
                success = rowId > 0;
            } catch (Exception e) {
                Log.e(LOG_TAG, "saveAdConfig(): " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Copies the settings stored for idPosition, swaps in the given indexes and saves the copy
     * under idPosition + placementSuffix, e.g. "top" and "_alt" give "top_alt". The lookup uses no
     * plaza, and a null index array saves nothing and returns false.
     */
    public boolean saveAdConfig(String[] arrNexusIndex, String idPosition, String placementSuffix) {
        boolean saved = false;
        if (arrNexusIndex != null) {
            AdConfig adConfig = getConfig(idPosition);
            if (adConfig == null) {
                adConfig = new AdConfig();
            }
            adConfig.setArrNexusIndex(arrNexusIndex);
            adConfig.setPosicion(idPosition + placementSuffix);
            saved = saveAdConfig(adConfig);
        }
        return saved;
    }

    /**
     * Sets the closure timestamp on every row with that Posicion. The result is true only when at
     * least one row changed, though the transaction is committed even when none matched.
     */
    public boolean saveTimestamp(String idPosicion, long timestamp) {
        boolean saved = false;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(AdConfigTable.CIERRE_TST, timestamp);
            int updated = db.update(AdConfigTable.TABLE_NAME, values,
                    AdConfigTable.POSICION + " = ?", new String[]{idPosicion});
            db.setTransactionSuccessful();
            if (updated > 0) {
                saved = true;
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Ex saving timestamp " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * Returns the first config whose Posicion equals posicion, ignoring case; gives null when
     * posicion is null or empty or when nothing matches.
     */
    private AdConfig findConfig(List<AdConfig> lstAdConfig, String posicion) {
        AdConfig adConfig = null;
        if (!Utilities.isNullorEmpty(posicion)) {
            for (AdConfig config : lstAdConfig) {
                if (posicion.equalsIgnoreCase(config.getPosicion())) {
                    adConfig = config;
                    break;
                }
            }
        }
        return adConfig;
    }

    /**
     * Builds the insert values for one config row. Heights and nexus indexes are joined with
     * commas in array order, which is the format buildAdConfig splits again; e.g. heights {50, 90,
     * 250} become "50,90,250". CierreTimestamp is not included, so a newly inserted row has no
     * closure timestamp until saveTimestamp sets it.
     */
    private ContentValues getConfigValues(AdConfig adConfig, int id) {
        ContentValues values = new ContentValues();
        values.put(AdConfigTable.ID, id);
        values.put(AdConfigTable.POSICION, adConfig.getPosicion());
        values.put(AdConfigTable.URL, adConfig.getUrl());
        values.put(AdConfigTable.TIEMPO, adConfig.getTiempo());
        values.put(AdConfigTable.CADUCIDAD, adConfig.getCaducidad());
        values.put(AdConfigTable.CERRABLE, adConfig.isCerrable());
        values.put(AdConfigTable.VISIBLE, adConfig.isSiempreVisible());
        values.put(AdConfigTable.ANIMACION, adConfig.getAnimacion());
        values.put(AdConfigTable.INDICE, adConfig.getPosition());

        int[] arrHeights = adConfig.getArrContainerHeight();
        // Null heights leave the column out, so it is stored as NULL and read back as unset.
        if (arrHeights != null) {
            StringBuilder heightsString = new StringBuilder();
            for (int i = 0; i < arrHeights.length; i++) {
                heightsString.append(i == 0 ? "" : SEPARATOR).append(arrHeights[i]);
            }
            values.put(AdConfigTable.ARR_CONTAINER_HEIGHT, heightsString.toString());
        }

        // The nexus index array must not be null here, because it is iterated without a check.
        String[] arrIndexes = adConfig.getArrNexusIndex();
        StringBuilder indexesString = new StringBuilder();
        for (int i = 0; i < arrIndexes.length; i++) {
            indexesString.append(i == 0 ? "" : SEPARATOR).append(arrIndexes[i]);
        }
        values.put(AdConfigTable.ARR_NEXUS_INDEX, indexesString.toString());

        values.put(AdConfigTable.ADTYPE, adConfig.getAdType());
        values.put(AdConfigTable.P_SEGMENTATION, adConfig.getpSegmentation());
        return values;
    }


    /**
     * In multiplaza mode only the rows of idPlaza are removed from both catalog tables; otherwise
     * both tables are emptied. Keywords and placements are then inserted in the same transaction.
     * A null or empty placement list leaves the tables untouched and returns false. The result is
     * true only when the transaction committed and at least one keyword row and one placement row
     * were inserted.
     */
    public boolean saveNexusCatalog(List<Keyword> lstDefaultKeywords, List<Placement> lstPlacements, String idPlaza) {
        boolean saved = false;
        int savedKeywords = 0;
        int savedPlacements = 0;

        db.beginTransaction();
        try {
            if (!Utilities.isNullorEmptyList(lstPlacements)) {
                if (multiplaza) { //borra catalogo solo para la plaza especificada
                    db.delete("default_keywords", "id_plaza = ?", new String[]{idPlaza});
                    db.delete("catalogo_nexus", "id_plaza = ?", new String[]{idPlaza});

                } else {
                    db.delete("default_keywords", null, null);
                    db.delete("catalogo_nexus", null, null);
                }

                for (Keyword keyword : lstDefaultKeywords) {
                    // A rejected insert returns -1, which counts as 0 here and does not end the
                    // transaction.
                    savedKeywords += db.insert("default_keywords", null, getKeywordValues(keyword, idPlaza)) > 0 ? 1 : 0;
                }

                for (Placement placement : lstPlacements) {
                    savedPlacements += db.insert("catalogo_nexus", null, getPlacementValues(placement, idPlaza)) > 0 ? 1 : 0;
                }

                db.setTransactionSuccessful();
                saved = true;
            }

        } catch (SQLException e) {
            Log.e(LOG_TAG, "Ex saving nexus catalog " + e.getMessage());
        } finally {
            db.endTransaction();
        }

        return savedKeywords > 0 && savedPlacements > 0 && saved;
    }

    /**
     * The success flag of the three-argument call is discarded, and no plaza is passed.
     */
    public void saveNexusCatalog(List<Keyword> lstDefaultKeywords, List<Placement> lstPlacements) {
        if (multiplaza) {
            Log.e(LOG_TAG, "use saveNexusCatalog(List<Placement> lstPlacements, String idGrupo)");
        }

        saveNexusCatalog(lstDefaultKeywords, lstPlacements, null);
    }


    /**
     * Keyword rows carry id_plaza only in multiplaza mode, so single-plaza rows are read back
     * without a plaza filter.
     */
    private ContentValues getKeywordValues(Keyword keyword, String idPlaza) {
        ContentValues values = new ContentValues();
        if (multiplaza) {
            values.put("id_plaza", idPlaza);
        }
        values.put("key", keyword.getKey());
        values.put("value", keyword.getValue());
        return values;
    }

    /**
     * Counts catalog rows across all plazas; the result is false when the table is empty or the
     * query throws SQLException.
     */
    public boolean hasPlacements() {
        Cursor cursor;
        int rowCount = 0;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM catalogo_nexus", null);
            if (cursor.moveToFirst()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();

        } catch (SQLException e) {
            Log.e(LOG_TAG, "Ex counting nexus catalog " + e.getMessage());
        }
        return rowCount > 0;
    }


    private Keyword buildKeyword(Cursor cursor) {
        Keyword keyword = new Keyword();
        keyword.setKey(cursor.getString(cursor.getColumnIndex("key")));
        keyword.setValue(cursor.getString(cursor.getColumnIndex("value")));
        return keyword;
    }

    /**
     * Custom keywords are stored as two parallel comma-joined columns, e.g. (k1, a) and (k2, b)
     * give kw_keys "k1,k2" and kw_values "a,b", and buildPlacement pairs them back by position. A
     * null keyword list leaves both columns NULL.
     */
    private ContentValues getPlacementValues(Placement placement, String idPlaza) {
        ContentValues values = new ContentValues();
        values.put("idx", placement.getIndex());
        values.put("placement_id", placement.getId());
        values.put("width", placement.getWidth());
        values.put("height", placement.getHeight());
        values.put("inventory_code", placement.getInventoryCode());

        List<Keyword> lstKeywords = placement.getLstCustomKeywords();
        StringBuilder keysString = new StringBuilder();
        StringBuilder valuesString = new StringBuilder();
        if (lstKeywords != null) {
            for (int i = 0; i < lstKeywords.size(); i++) {
                keysString.append(i == 0 ? "" : SEPARATOR).append(lstKeywords.get(i).getKey());
                valuesString.append(i == 0 ? "" : SEPARATOR).append(lstKeywords.get(i).getValue());
            }

            values.put("kw_keys", keysString.toString());
            values.put("kw_values", valuesString.toString());
        }

        // The plaza column is written only when both multiplaza mode is on and a plaza was given.
        if (multiplaza && idPlaza != null) {
            values.put("id_plaza", idPlaza);
        }

        return values;
    }

    /**
     * Builds a placement from the current catalog row with its own copy of the default keywords. A
     * custom value replaces the default whose key matches ignoring case, and custom keys absent
     * from the defaults are dropped; e.g. defaults (k1, a) and (k2, b) with kw_keys "K1" and
     * kw_values "x" yield k1 = x and k2 = b.
     */
    private Placement buildPlacement(Cursor cursor, List<Keyword> lstDefaultKeywords) {
        Placement placement = new Placement();
        placement.setIndex(cursor.getInt(cursor.getColumnIndex("idx")));
        placement.setId((cursor.getString(cursor.getColumnIndex("placement_id"))));
        placement.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        placement.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        placement.setInventoryCode(cursor.getString(cursor.getColumnIndex("inventory_code")));

        // Each default keyword is copied, so setValue does not change the caller's default list,
        // which is reused for every placement in getArrPlacements.
        List<Keyword> lstKeywords = new ArrayList<>();
        for (Keyword defaultKeyword : lstDefaultKeywords) {
            Keyword keyword = new Keyword();
            keyword.setKey(defaultKeyword.getKey());
            keyword.setValue(defaultKeyword.getValue());
            lstKeywords.add(keyword);
        }
        String keysString = cursor.getString(cursor.getColumnIndex("kw_keys"));
        String valuesString = cursor.getString(cursor.getColumnIndex("kw_values"));

        if (keysString != null) {
            String[] arrKeys = keysString.split(SEPARATOR);
            // kw_values must hold at least as many parts as kw_keys, since values are taken by the
            // same position j.
            String[] arrValues = valuesString.split(SEPARATOR);

            // placement specific values override the default keyword values
            for (Keyword key : lstKeywords) {
                for (int j = 0; j < arrKeys.length; j++) {
                    // If a key appears twice in kw_keys, the later value wins, because the loop
                    // does not stop at the first match.
                    if (key.getKey().equalsIgnoreCase(arrKeys[j])) {
                        key.setValue(arrValues[j]);
                    }
                }
            }
        }
        placement.setLstCustomKeywords(lstKeywords);

        return placement;
    }

    /**
     * Looks up the catalog row for one index, narrowed to idPlaza in multiplaza mode, and builds
     * only the first match; a null index or no match gives null.
     */
    private Placement getPlacement(String idxArg, List<Keyword> lstKeywords, String idPlaza) {
        Cursor cursor = null;
        Placement placement = null;
        if (idxArg != null) {
            try {
                cursor = db.query("catalogo_nexus", null,
                        "idx = ?" + (multiplaza ? " AND id_plaza = ?" : ""),
                        multiplaza ? new String[]{idxArg, idPlaza} : new String[]{idxArg}, null, null, null);
                if (cursor.moveToNext()) {
                    placement = buildPlacement(cursor, lstKeywords);
                }

            } catch (SQLiteException | IllegalArgumentException e) {
                // A null plaza on a multiplaza database cannot be bound, so that idx matches no row.
                Log.e(LOG_TAG, "getAdConfigByIndex(): " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return placement;
    }


    /**
     * Loads the default keywords once, filtered by plaza in multiplaza mode, and shares them
     * across one catalog lookup per index. The result has the same length and order as arrIndexes,
     * with null where an index has no catalog row, and a null arrIndexes gives null. If the
     * keyword query fails, the placements are still built, just without default keywords.
     */
    private Placement[] getArrPlacements(String[] arrIndexes, String idPlaza) {
        Cursor cursor = null;
        Placement[] arrPlacements = null;
        if (arrIndexes != null) {
            List<Keyword> lstDefaultKeywords = new ArrayList<>();

            try {
                cursor = db.query("default_keywords", null,
                        multiplaza ? "id_plaza = ?" : null,
                        multiplaza ? new String[]{idPlaza} : null, null, null, null);
                while (cursor.moveToNext()) {
                    lstDefaultKeywords.add(buildKeyword(cursor));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "getPlacements(): " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            arrPlacements = new Placement[arrIndexes.length];
            for (int i = 0; i < arrIndexes.length; i++) {
                arrPlacements[i] = getPlacement(arrIndexes[i], lstDefaultKeywords, idPlaza);
            }
        }
        return arrPlacements;
    }

}
