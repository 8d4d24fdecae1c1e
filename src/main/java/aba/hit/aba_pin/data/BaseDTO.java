/*
 * Base for helpers that map one model type to one SQLite table. Subclasses supply the table name,
 * the insert and the cursor-to-list conversion, and this class supplies the shared query,
 * delete-all and drop-table SQL.
 */
package aba.hit.aba_pin.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDTO<T> {
	public static final String COLUMN_NAME_NULLABLE = "null";
	public static final String TEXT_TYPE = " TEXT";
	public static final String COMMA_SEP = ",";

	public String getSql_Delete_Entries() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	public abstract String getTableName();

	public abstract long insert(SQLiteDatabase database, T report);

	protected abstract List<T> read(Cursor cursor);

	/**
	 * Returns null unless a subclass overrides it with its own projection.
	 */
	public List<T> read(SQLiteDatabase database) {
		return null;
	}

	public List<T> read(SQLiteDatabase db, String[] projection,
			String selection, String[] selectionArgs, String grouptBy,
			String having, String sortOrder) {
		Cursor cursor = db.query(getTableName(), projection, selection,
				selectionArgs, null, null, sortOrder);
		// The cursor is closed in finally, even when the subclass conversion throws.
		if (cursor != null)
			try {
				return read(cursor);
			} finally {
				cursor.close();
			}
		return null;
	}

	public void delete(SQLiteDatabase db) {
		db.delete(getTableName(), null, null);
	}
}
