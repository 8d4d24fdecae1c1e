/*
 * Feeds a list from a cursor over charge reports and puts one extra row at position 0 for a banner
 * ad. Every later position is mapped onto a cursor row in reverse order, so the last cursor row is
 * shown first. Each bound row is parsed into a History object and passed to the holder.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.R;
import aba.hit.aba_pin.data.History;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder>{
    /**
     * The cursor is not closed here; HistoryFragment closes it in onDestroy, so binding must not
     * happen after that.
     */
    Cursor cursor;

    public HistoryAdapter(Cursor c) {
        this.cursor = c;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes only from position 0 and inflates the ad layout. Every other position
        // inflates a normal history row.
        return viewType == 1
                ? new HistoryAdvHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_history_adv, parent, false))
                : new HistoryHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.fragment_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        // Check is AdView, not bind history object
        int pos = position - 1;
        // For example, with 5 cursor rows, position 1 gives pos 0 and moves to row 4, while
        // position 5 gives pos 4 and moves to row 0.
        if(pos >= 0) {
            cursor.moveToPosition(cursor.getCount() - pos - 1);
            // getColumnIndexOrThrow throws if a column is missing from the query's projection, so
            // these names must match the columns HistoryFragment selects.
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String typeStr = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String speedStr = cursor.getString(cursor.getColumnIndexOrThrow("speed"));
            String startTimeStr = cursor.getString(cursor.getColumnIndexOrThrow("startTime"));
            String durationStr = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            String capacityStartStr = cursor.getString(cursor.getColumnIndexOrThrow("capacityStart"));
            String capacityEndStr = cursor.getString(cursor.getColumnIndexOrThrow("capacityEnd"));

            // Cells are read as text and then parsed, so a null or non-numeric value in any column
            // makes the parse throw during binding.
            History history = new History(
                    Integer.valueOf(typeStr),
                    Float.valueOf(speedStr),
                    Long.valueOf(startTimeStr),
                    Long.valueOf(durationStr),
                    Float.valueOf(capacityStartStr),
                    Float.valueOf(capacityEndStr));
            history.set_id(id);
            holder.bind(history);
        }
        else {
            // Only the ad row reaches this branch; HistoryAdvHolder ignores the null item.
            holder.bind(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one ad row, always first in the list.
        return position == 0 ? 1 : 2;
    }

    /**
     * With an empty cursor this still returns 1, which is the ad row alone.
     */
    @Override
    public int getItemCount() {
        // +1 for AdView
        return cursor.getCount() + 1;
    }
}
