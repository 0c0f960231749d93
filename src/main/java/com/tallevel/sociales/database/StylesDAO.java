/*
 * Stores styles in the Styles table by flattening each Style into one row per property. The
 * style's name, id, group and layout repeat on every row. saveStyles replaces all rows inside one
 * transaction. getStyleList regroups the rows of one group back into Style objects keyed by name.
 * hasStyles tells whether any row is stored. The caller supplies the database and owns its
 * lifetime.
 */
package com.tallevel.sociales.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.database.tables.StylesTable;
import com.tallevel.sociales.objects.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the Styles table, one row per property of each style. Errors are logged and
 * give false or an empty map.
 */
class StylesDAO {

	private static final String TAG = "StylesDAO";

	/**
	 * Supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db;

	StylesDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Booleans are stored as 1 or 0. Style-level values are copied onto every property row so that
	 * any row alone can rebuild the style.
	 */
	private ContentValues getStyleContent(Style style, String property, Style.Property prop) {
		ContentValues values = new ContentValues();
		values.put(StylesTable.COL_STYLE, style.getName());
		values.put(StylesTable.COL_STYLE_ID, style.getId());
		values.put(StylesTable.COL_PROPERTY, property);
		values.put(StylesTable.COL_GROUP, style.getGroup());
		values.put(StylesTable.COL_COLOR, prop.getColor());
		values.put(StylesTable.COL_BGCOLOR, prop.getBgColor());
		values.put(StylesTable.COL_SIZE, prop.getSize());
		values.put(StylesTable.COL_MARGIN, prop.getMaring());
		values.put(StylesTable.COL_RADIUS, prop.getRadius());
		values.put(StylesTable.COL_LAYOUT, style.getLayout());
		values.put(StylesTable.COL_BOLD, prop.isBold() ? 1 : 0);
		values.put(StylesTable.COL_SCALE, prop.getScale());
		values.put(StylesTable.COL_ALWAYS, prop.isAlways() ? 1 : 0);
		return values;
	}

	/**
	 * Replaces every stored style in one transaction. A null or empty list leaves the table as it
	 * is and returns false.
	 */
	boolean saveStyles(List<Style> styles) {
		boolean saved = false;
		if (!Utilities.isNullorEmptyList(styles)) {
			db.beginTransaction();
			try {
				// The delete runs inside the transaction. If an SQLException is thrown,
				// endTransaction runs without success and the old rows come back with the
				// rollback.
				db.delete(StylesTable.TABLE_NAME, null, null);
				for (Style style : styles) {
					// A style whose properties map is empty writes no rows and so is not stored.
					for (Map.Entry<String, Style.Property> entry : style.getProperties().entrySet()) {
						db.insert(StylesTable.TABLE_NAME, null, getStyleContent(style, entry.getKey(), entry.getValue()));
					}
				}
				db.setTransactionSuccessful();
				// Set only after setTransactionSuccessful, so false also covers a thrown
				// SQLException.
				saved = true;
			} catch (SQLException ex) {
				Log.e(TAG, "saveStyles(): " + ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		return saved;
	}

	/**
	 * Styles of one group, keyed by style name, rebuilt property by property.
	 */
	Map<String, Style> getStyleList(int tipoSeccion) {
		Map<String, Style> styles = new HashMap<>();
		// Rows come ordered by style id. For example, rows ("title", color) and ("title", size)
		// rebuild one Style "title" holding two properties.
		try (Cursor c = db.query(StylesTable.TABLE_NAME, null, StylesTable.COL_GROUP + " = ?",
				new String[]{String.valueOf(tipoSeccion)}, null, null, StylesTable.COL_STYLE_ID)) {
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex(StylesTable.COL_STYLE));
				Style style = styles.get(name);
				// Only the first row of each name sets id, group and layout; later rows of that
				// name only fill in another property.
				if (style == null) {
					style = Style.getStyle(null, name);
					style.setId(c.getInt(c.getColumnIndex(StylesTable.COL_STYLE_ID)));
					style.setGroup(c.getInt(c.getColumnIndex(StylesTable.COL_GROUP)));
					style.setLayout(c.getInt(c.getColumnIndex(StylesTable.COL_LAYOUT)));
					styles.put(name, style);
				}
				Style.Property prop = style.getProperty(c.getString(c.getColumnIndex(StylesTable.COL_PROPERTY)));
				prop.setColor(c.getInt(c.getColumnIndex(StylesTable.COL_COLOR)));
				prop.setBgColor(c.getInt(c.getColumnIndex(StylesTable.COL_BGCOLOR)));
				prop.setSize(c.getInt(c.getColumnIndex(StylesTable.COL_SIZE)));
				prop.setMaring(c.getInt(c.getColumnIndex(StylesTable.COL_MARGIN)));
				prop.setRadius(c.getInt(c.getColumnIndex(StylesTable.COL_RADIUS)));
				// Bold and always come back as the stored 1 or 0 ints.
				prop.setBold(c.getInt(c.getColumnIndex(StylesTable.COL_BOLD)));
				prop.setScale(c.getInt(c.getColumnIndex(StylesTable.COL_SCALE)));
				prop.setAlways(c.getInt(c.getColumnIndex(StylesTable.COL_ALWAYS)));
			}
		} catch (SQLException ex) {
			Log.e(TAG, "getStyleList(): " + ex.getMessage());
		}
		return styles;
	}

	boolean hasStyles() {
		int rowCount = 0;
		// COUNT(*) always returns one row; on an SQLException rowCount stays 0, so the result is
		// false.
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + StylesTable.TABLE_NAME, null)) {
			if (c.moveToFirst()) {
				rowCount = c.getInt(0);
			}
		} catch (SQLException ex) {
			Log.e(TAG, "hasStyles(): " + ex.getMessage());
		}
		return rowCount > 0;
	}
}
