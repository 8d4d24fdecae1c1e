package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.R;
import aba.hit.aba_pin.data.DBHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hit.widgets.HITFragment;

/**
 * Shows the stored charge history. It queries every REPORT row, then shows either an empty view or
 * a list backed by HistoryAdapter. The database and cursor are kept in fields and closed in
 * onDestroy, because the adapter reads the cursor while the list is shown.
 */
public class HistoryFragment extends HITFragment {
    private RecyclerView list;
    private HistoryAdapter adapter;
    private View empty;

    private SQLiteDatabase db;
    private Cursor c;

    @Override
    public void onGetView() {
        empty = findView(R.id.empty);
        list = (RecyclerView) findView(R.id.list);
        list.setItemAnimator(new DefaultItemAnimator());
        // The list stacks rows vertically and animates changes with the default item animator.
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void onSetUpView(Bundle bundleSavedInstance) {
        // The readable database comes from the DBHelper singleton and is closed again in
        // onDestroy.
        db = DBHelper.getInstance().getReadableDatabase();

        String[] projection = {
                "_id",
                "type",
                "speed",
                "duration",
                "capacityStart",
                "capacityEnd",
                "startTime"
        };

        // With no selection and no sort order, the query returns all rows in the table's own
        // order; the adapter then shows them last-first.
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        c = db.query(
                "REPORT",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // A missing or empty cursor shows the empty view, and no adapter is set in that case.
        if(c == null || c.getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        else {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // The adapter reads this cursor on every bind, so it stays open until onDestroy.
            adapter = new HistoryAdapter(c);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception is swallowed here, including a null cursor when setup never ran. If
        // closing the cursor throws, the database close is skipped.
        try {
            c.close();
            db.close();
        }
        catch (Exception ignored) {}
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_history;
    }
}
