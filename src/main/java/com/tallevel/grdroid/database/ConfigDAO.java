/*
 * Reads and writes name/value rows in the Configs table through a SQLiteDatabase supplied by the
 * caller. saveConfigs replaces every non-persistent row with a new batch in one transaction.
 * getConfig returns the values whose names start with a prefix. saveConfig updates a single row,
 * or inserts it under a new node group number. Each public method first checks the database for
 * null, and logs exceptions instead of throwing them.
 */
package com.tallevel.grdroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;

import java.util.List;

public class ConfigDAO {

    private static final String TAG = "ConfigDAO";
    private SQLiteDatabase db;

    public ConfigDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns true only when the delete and the insert loop were committed; with a null database
     * or list it returns false and does not touch the table. Rows saved with persist 1 are not
     * deleted, so they outlast each new batch.
     */
    public boolean saveConfigs(List<ContentValues> lstConfigs){
        boolean result = false;
        if (db != null && lstConfigs != null) {
            try {
                db.beginTransaction();
                // If an exception interrupts the batch, setTransactionSuccessful is skipped and
                // endTransaction rolls back this delete as well.
                db.delete(ConfigTable.TABLE_NAME, ConfigTable.COL_PERSIST + DAO.PRM_EQL, new String[]{"0"});
                for(int i = 0; i < lstConfigs.size(); i++){
                    db.insert(ConfigTable.TABLE_NAME, null, lstConfigs.get(i));
                }
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                Log.e(TAG, "Exception saving startup configs " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }



    /**
     * Returns null for a null database or an empty name. Otherwise it returns the values of rows
     * whose name matches configName followed by anything, ordered by name and then node group.
     * Example: rows "url1" and "url2" with the prefix "url" return both values. Any % or _ inside
     * configName also acts as a LIKE wildcard.
     */
    public String[] getConfig(String configName){
        String[] result = null;

        if(db != null && !Utilities.isNullorEmpty(configName)){
            try {
                Cursor c = db.query(ConfigTable.TABLE_NAME, new String[]{ConfigTable.COL_VALUE}
                        , ConfigTable.COL_CONFIGNAME + DAO.PRM_LIKE, new String[]{configName + "%"}, null, null, ConfigTable.COL_CONFIGNAME + ", " + ConfigTable.COL_GROUP);

                // With no matching rows, or after an exception, the result is a one-element array
                // holding an empty string, never an empty array.
                result = c.getCount() > 0 ? new String[c.getCount()] : new String[]{""};

                for(int i = 0; c.moveToNext(); i++){
                    result[i] = c.getString(0);
                }
                c.close();
            }catch (Exception e) {
                result = new String[]{""};
                Log.e(TAG, "Exception retrieving config " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns false in every case, including after a successful save.
     */
    public boolean saveConfig(String name, String value, boolean persist){
        int total = 0;

        if(db != null && !Utilities.isNullorEmpty(name)){
            try {
                Cursor c = db.query(ConfigTable.TABLE_NAME, new String[]{ConfigTable.COL_GROUP}
                        , ConfigTable.COL_CONFIGNAME + DAO.PRM_EQL, new String[]{name}, null, null, null);
                // The lookup query runs before the transaction begins; the update or the insert
                // below runs inside it.
                db.beginTransaction();
                if(c.getCount() > 0){
                    // Passing -1 leaves node group out of the values, so an existing row keeps its
                    // group number.
                    db.update(ConfigTable.TABLE_NAME, getConfigCV(name, value, -1, persist), ConfigTable.COL_CONFIGNAME + DAO.PRM_EQL, new String[]{name});
                }else{
                    c.close();
                    // si entra significa que es un valor que aun no habia sido insertado, debemos obtener el ultimo nodegroup
                    // para saber cual es el siguiente
                    c = db.rawQuery("SELECT MAX(" + ConfigTable.COL_GROUP +") as total FROM " + ConfigTable.TABLE_NAME, null);
                    c.moveToNext();
                    total = c.getInt(0) + 1;
                    // New groups are numbered from 1000 upward: a maximum of 5 gives 6, which is
                    // raised to 1006, while a maximum of 1004 gives 1005.
                    total = total >= 1000 ? total : 1000 + total;
                    db.insert(ConfigTable.TABLE_NAME, null, getConfigCV(name, value, total, persist));
                }
                db.setTransactionSuccessful();
                c.close();
            }catch (Exception e) {
                Log.e(TAG, "Exception saving config " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * A negative node group leaves the column out, which the update path relies on; persist is
     * stored as 1 or 0.
     */
    private ContentValues getConfigCV(String name, String value, int nodegroup, boolean persist){
        ContentValues cv = new ContentValues();
        cv.put(ConfigTable.COL_CONFIGNAME, name);
        cv.put(ConfigTable.COL_VALUE, value);
        if(nodegroup >= 0)
            cv.put(ConfigTable.COL_GROUP, nodegroup);
        cv.put(ConfigTable.COL_PERSIST, persist ? 1 : 0);
        return cv;
    }
}
