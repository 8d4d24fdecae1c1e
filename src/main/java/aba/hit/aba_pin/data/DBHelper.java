/*
 * Owns the History.db database and exposes operations on history records. Most of them open a
 * database handle, delegate to one shared HistoryDTO and close the handle again. A single
 * process-wide instance is created by init and fetched by getInstance, which returns null until
 * init has run.
 */
package aba.hit.aba_pin.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hit.util.DebugLog;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database
	// version.

	// If you add new column, you can use ALTER TABLE to modify the table.

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "History.db";

	private static DBHelper instance = null;

	public static synchronized DBHelper getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new DBHelper(context);
	}

	private HistoryDTO historyDTO = new HistoryDTO();

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(HistoryDTO.SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(HistoryDTO.SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	public long addHistory(History report) {
		SQLiteDatabase db = this.getWritableDatabase();
		long id = addHistory(report, db);
		db.close();
		return id;
	}

	/**
	 * Inserts every record through one shared writable handle instead of reopening it per item. A
	 * failed row (-1) is only logged and the loop continues.
	 */
	public void addHistory(List<History> reports) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (History item : reports) {
			long result = addHistory(item, db);
			if (result == -1)
				DebugLog.e("Move to db: %s", "fail");
			else
				DebugLog.i("Move to db: %s", "success");
		}
		db.close();
	}

	/**
	 * Leaves the handle open so that callers batching several inserts can close it once.
	 */
	public long addHistory(History report, SQLiteDatabase db) {
		return historyDTO.insert(db, report);
	}

	public List<History> getHistories() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<History> list = historyDTO.read(db);
		db.close();
		return list;
	}

	/**
	 * Removes every row but keeps the table itself.
	 */
	public void deleteHistories(SQLiteDatabase db) {
		historyDTO.delete(db);
	}
	
	public void deleteHistories() {
		SQLiteDatabase db = this.getWritableDatabase();
		deleteHistories(db);
	}
	public void delete(History item) {
		SQLiteDatabase db = getWritableDatabase();
		historyDTO.delete(item, db);
		db.close();
	}

	public void delete(List<History> items) {
		SQLiteDatabase db = getWritableDatabase();
		historyDTO.delete(items, db);
		db.close();
	}

	public void update(History report) {
		SQLiteDatabase db = getWritableDatabase();
		historyDTO.update(report, db);

		db.close();
	}

	public long count() {
		SQLiteDatabase db = getReadableDatabase();
		// Counts rows with a COUNT query instead of loading the records.
		long count = DatabaseUtils.queryNumEntries(db, HistoryDTO.TABLE_NAME);
		db.close();
		return count;
	}

}
