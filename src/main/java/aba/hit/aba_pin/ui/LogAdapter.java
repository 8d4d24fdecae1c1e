/*
 * Holds an in-memory list of charging History rows for a RecyclerView, newest first. genNewData
 * measures the capacity change since the start moment kept by SettingHelper, turns it into a rate
 * per SettingHelper.HOUR, and inserts the result at the top. LogHolder renders each row. The list
 * grows by one entry per call and is not trimmed in this class.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.History;
import aba.hit.aba_pin.data.MomentCapacity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogHolder> {

    List<History> data;

    public LogAdapter() {
        data = new ArrayList<>();
    }

    @Override
    public LogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_log_item, parent, false);
        return new LogHolder(view);
    }

    @Override
    public void onBindViewHolder(LogHolder holder, int position) {
        holder.bind(data.get(position));
    }

    public void genNewData() {
        HITBatteryInfo info = HITBatteryInfo.getInstance();
        info.refresh();
        MomentCapacity startMomentCapacity = SettingHelper.getInstance().getStartMomentCapacity();
        //calculate time
        long duration = System.currentTimeMillis() - startMomentCapacity.getTime();

        float currentCapacity = HITBatteryInfo.getInstance().getCurrentCapacityByRefresh();
        long currentTimeMillis = System.currentTimeMillis();
        // The elapsed time falls back to 1 when no time has passed, so the division below never
        // divides by zero. It comes from a separate clock read from duration above.
        float distanceTime = currentTimeMillis == startMomentCapacity.getTime() ? 1 : currentTimeMillis - startMomentCapacity.getTime();
        float distanceCapacity = currentCapacity - startMomentCapacity.getCapacity();
        // This is the capacity change scaled to one SettingHelper.HOUR. A rise of 150 over half an
        // HOUR gives 300, and a drop gives a negative speed.
        float speed = SettingHelper.HOUR * distanceCapacity / distanceTime;
        History item = new History(info.getPlugInType(), speed, startMomentCapacity.getTime(), duration, startMomentCapacity.getCapacity(), info.getCurrentCapacity());
        // Inserting at index 0 keeps the newest measurement at the top of the list.
        data.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
