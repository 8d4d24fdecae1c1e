/*
 * Tests DBHelper and HistoryDTO, both on the app's database and on a bare in-memory one. They
 * cover storing, reading, updating, counting and deleting history rows, a read that fails on a bad
 * row, and that every read closes its cursor.
 */
package aba.hit.aba_pin.data;

import aba.hit.aba_pin.DeviceTest;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class DBHelperTest extends DeviceTest {

    @Test
    public void storesReadsUpdatesCountsAndDeletesHistory() {
        battery(40, DISCHARGING, 0);
        app();
        DBHelper db = DBHelper.getInstance();
        // The History arguments are type, speed, start time, duration, start capacity and end
        // capacity, in the order the getters below check them. The returned id is the row's own.
        long id = db.addHistory(new History(1, 250.5f, 1000, 60000, 300.25f, 550));
        db.addHistory(Arrays.asList(new History(2, 90, 2000, 120000, 100, 190),
                new History(2, 80, 3000, 180000, 200, 280)));
        assertEquals(3, db.count());
        List<History> all = db.getHistories();
        // Rows come back in insertion order, so the first is the single add.
        History first = all.get(0);
        assertEquals(id, first.get_id());
        assertEquals(1, first.getType());
        assertEquals(250.5f, first.getSpeed(), 0);
        assertEquals(1000, first.getStartTime());
        assertEquals(60000, first.getDuration());
        assertEquals(300.25f, first.getCapacityStart(), 0);
        assertEquals(550f, first.getCapacityEnd(), 0);

        History changed = new History(1, 260, 1000, 60000, 300, 560);
        // The update finds the row by this id.
        changed.set_id(id);
        db.update(changed);
        assertEquals(260f, db.getHistories().get(0).getSpeed(), 0);

        // Rows can be deleted one at a time or as a list, and deleteHistories empties the table.
        db.delete(all.get(1));
        assertEquals(2, db.count());
        db.delete(Arrays.asList(all.get(0), all.get(2)));
        assertEquals(0, db.count());
        db.addHistory(changed);
        db.deleteHistories();
        assertEquals(0, db.count());
    }

    @Test
    public void rowsThatCannotBeReadGiveNoList() {
        battery(40, DISCHARGING, 0);
        app();
        DBHelper db = DBHelper.getInstance();
        db.addHistory(new History(1, 250, 1000, 60000, 300, 550));
        // A row whose speed is text and whose other columns are empty makes the whole read return
        // null rather than skip that row.
        ContentValues broken = new ContentValues();
        broken.put(HistoryDTO.speed, "fast");
        db.getWritableDatabase().insert(HistoryDTO.TABLE_NAME, null, broken);
        assertNull(db.getHistories());
    }

    @Test
    public void eachReadClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // A cursor factory on an in-memory database records every cursor that the reads open.
        SQLiteDatabase db = SQLiteDatabase.create((database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        db.execSQL(HistoryDTO.SQL_CREATE_ENTRIES);
        HistoryDTO dto = new HistoryDTO();
        dto.insert(db, new History(1, 250, 1000, 60000, 300, 550));
        assertEquals(1, dto.read(db).size());
        ContentValues broken = new ContentValues();
        broken.put(HistoryDTO.speed, "fast");
        db.insert(HistoryDTO.TABLE_NAME, null, broken);
        // The second read fails on the bad row, yet its cursor must be closed too.
        assertNull(dto.read(db));
        assertTrue(cursors.get(0).isClosed());
        assertTrue(cursors.get(1).isClosed());
    }
}
