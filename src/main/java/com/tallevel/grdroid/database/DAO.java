/*
 * SQL fragments shared by the table and the DAO: column type suffixes with a trailing comma for
 * CREATE TABLE, and where-clause tails ending in a ? whose argument the caller supplies.
 */
package com.tallevel.grdroid.database;

public final class DAO {
    public static final String PRM_TXTNN = " TEXT NOT NULL, ";
    public static final String PRM_TXT = " TEXT, ";
    public static final String PRM_INTEGERNN = " INTEGER NOT NULL, ";
    public static final String PRM_INTEGER = " INTEGER, ";
    public static final String PRM_LIKE = " Like ?";
    public static final String PRM_EQL = " = ?";
    public static final String PRM_EQLAND = " = ? AND ";
    public static final String PRM_DIFF = " != ?";
    public static final String PRM_LIKEOR = " Like ? OR ";

    private DAO() {
    }
}
