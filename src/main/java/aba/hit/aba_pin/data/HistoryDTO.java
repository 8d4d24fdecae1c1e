/*
 * Maps History objects to the REPORT table, whose columns are all TEXT except the integer _ID key.
 * Every numeric field is written as text and parsed back on read, so insert, update and read must
 * agree on each column's text format. Reads go through BaseDTO's query helper, which passes the
 * cursor to read(Cursor) to build the list. Deletes and updates select rows by the record's _id.
 */
package aba.hit.aba_pin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import hit.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class HistoryDTO extends BaseDTO<History> {

	public static final String TABLE_NAME = "REPORT";

	public static final String type = "type";
	public static final String speed = "speed";
	public static final String startTime = "startTime";
	public static final String duration = "duration";
	public static final String capacityEnd = "capacityEnd";

	public static final String capacityStart = "capacityStart";

	/**
	 * The resulting statement is CREATE TABLE REPORT (_id INTEGER PRIMARY KEY,type TEXT,speed
	 * TEXT,duration TEXT,capacityStart TEXT,capacityEnd TEXT,startTime TEXT ).
	 */
	public static final String SQL_CREATE_ENTRIES =

	"CREATE TABLE " + TABLE_NAME + " (" + History._ID + " INTEGER PRIMARY KEY,"
			+ type + TEXT_TYPE + COMMA_SEP + speed + TEXT_TYPE + COMMA_SEP
			+ duration + TEXT_TYPE + COMMA_SEP + capacityStart + TEXT_TYPE
			+ COMMA_SEP + capacityEnd + TEXT_TYPE + COMMA_SEP + startTime
			+ TEXT_TYPE + " )";

	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public long insert(SQLiteDatabase db, History report) {
		long id;

		try {

			ContentValues values = new ContentValues();
			values.put(type, String.valueOf(report.getType()));
			values.put(speed, String.valueOf(report.getSpeed()));
			values.put(duration, String.valueOf(report.getDuration()));
			// capacityStart is written as Gson JSON instead of String.valueOf. For a float such as
			// 42.5 both give the text 42.5, which Float.valueOf reads back.
			values.put(capacityStart,
					new Gson().toJson(report.getCapacityStart()));
			values.put(startTime, String.valueOf(report.getStartTime()));
			values.put(capacityEnd, String.valueOf(report.getCapacityEnd()));

			id = db.insert(TABLE_NAME, COLUMN_NAME_NULLABLE, values);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here is reported as -1, the same value SQLiteDatabase.insert returns
			// on failure, so callers check one sentinel.
			id = -1;
		}
		return id;
	}

	@Override
	public List<History> read(SQLiteDatabase db) {
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = { History._ID, type, speed, duration,
				capacityStart, capacityEnd, startTime };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = null;
		// With no selection and no sort order, this returns every row in whatever order SQLite
		// gives.
		return read(db, projection, null, null, null, null, sortOrder);
	}

	@Override
	protected List<History> read(Cursor cursor) {

		List<History> list = null;
		try {
			list = new ArrayList<History>();
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow(History._ID));
				String stype = cursor.getString(cursor
						.getColumnIndexOrThrow(type));
				String sspeed = cursor.getString(cursor
						.getColumnIndexOrThrow(speed));
				String sstartTime = cursor.getString(cursor
						.getColumnIndexOrThrow(startTime));
				String sduration = cursor.getString(cursor
						.getColumnIndexOrThrow(duration));
				String scapacityStart = cursor.getString(cursor
						.getColumnIndexOrThrow(capacityStart));
				String scapacityEnd = cursor.getString(cursor
						.getColumnIndexOrThrow(capacityEnd));

				// For example, a row holding type "2", speed "1.5" and duration "3600" becomes 2,
				// 1.5f and 3600. Text that does not parse throws NumberFormatException.
				int itype = Integer.valueOf(stype);
				float fspeed = Float.valueOf(sspeed);
				long lstartTime = Long.valueOf(sstartTime);

				long lduration = Long.valueOf(sduration);
				float fcapacityStart = Float.valueOf(scapacityStart);
				float fcapacityEnd = Float.valueOf(scapacityEnd);

				History item = new History(itype, fspeed, lstartTime,
						lduration, fcapacityStart, fcapacityEnd);

				item.set_id(id);
				list.add(item);

				cursor.moveToNext();
			}
			return list;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void delete(History data, SQLiteDatabase db) {
		db.delete(TABLE_NAME, History._ID + "=" + data.get_id(), null);
	}

	/**
	 * Builds one IN clause from all the ids, so ids 3, 7 and 9 give _id IN (3 ,7 ,9) in a single
	 * statement. The list must not be empty, because items.get(0) throws on an empty list.
	 */
	public void delete(List<History> items, SQLiteDatabase db) {
		String ids = "" + items.get(0).get_id();
		for (int i = 1; i < items.size(); i++)
			ids += " ," + items.get(i).get_id();
		DebugLog.i("delete ids: ", ids);
		db.delete(TABLE_NAME, History._ID + String.format(" IN (%s)", ids),
				null);
	}

	public void update(History data, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(type, String.valueOf(data.getType()));
		values.put(speed, String.valueOf(data.getSpeed()));
		values.put(startTime, String.valueOf(data.getStartTime()));
		values.put(duration, String.valueOf(data.getDuration()));
		values.put(capacityStart, String.valueOf(data.getCapacityStart()));
		values.put(capacityEnd, String.valueOf(data.getCapacityEnd()));

		// WHERE (_id = id)
		int result = db.update(TABLE_NAME, values, History._ID
				+ String.format(" = %s", data.get_id()), null);

		DebugLog.i("update id %d %s", data.get_id(),
				result > 0 ? "success" : "fail");
	}

}
