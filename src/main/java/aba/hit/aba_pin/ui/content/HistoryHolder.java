/*
 * Renders one History record as a list row. The row shows a charger icon, the charge speed, the
 * capacity change over the session's duration, start and end battery percentages, an in or out
 * arrow, the end time, and a background that alternates by position. bind reads the record without
 * a null check, so it needs a non-null record; the adapter passes null only to the ad holder
 * subclass.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.History;

import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hit.util.ViewUtil;
import hit.widgets.HITApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * View holder for History
 */
public class HistoryHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView speed;
    private TextView time;
    private TextView percent;
    private TextView capacity;
    private ImageView usage;

    public HistoryHolder(View parent) {
        super(parent);
        time = (TextView) ViewUtil.findView(parent, R.id.time);
        icon = (ImageView) ViewUtil.findView(parent, R.id.icon);
        speed = (TextView) ViewUtil.findView(parent, R.id.speed);
        percent = (TextView) ViewUtil.findView(parent, R.id.percent);
        capacity = (TextView) ViewUtil.findView(parent, R.id.capacity);
        usage = (ImageView) ViewUtil.findView(parent, R.id.usage);
    }

    /*
     * Bind info to views
     */
    public void bind(History history) {
        // Recycled rows are made to show the icon again.
        icon.setVisibility(View.VISIBLE);

        // True for even positions (0, 2, ...); it only alternates the row background.
        boolean evenPos = getAdapterPosition() % 2 == 0;
        // AC shows the AC icon, and any other type shows USB.
        icon.setImageResource(history.getType() == BatteryManager.BATTERY_PLUGGED_AC
                ? R.drawable.ic_ac
                : R.drawable.ic_usb);
        // The speed is truncated to an int before it is formatted.
        speed.setText(SettingHelper.formatSpeed((int) history.getSpeed()));

        String duration = SettingHelper.getTimeRefreshFormat(HITApp.context, history.getDuration());
        float capacityEnd = history.getCapacityEnd();
        float capacityStart = history.getCapacityStart();
        float maxCapacity = HITBatteryInfo.getMaxCapacity(HITApp.context);

        // Percentages are measured against the current maximum capacity and truncated. For
        // example, a maximum of 3000 with a start of 1500 and an end of 2400 gives 50 and 80.
        int percentStartInt = (int) (100.0F * capacityStart / maxCapacity);
        int percentEndInt = (int) (100.0F * capacityEnd / maxCapacity);

        // An equal start and end count as not up, so they show the outgoing icon.
        boolean up = (capacityEnd - capacityStart) > 0;
        // With the values above, this renders a bold 900 followed by a small mA label, then a
        // slash and the duration in small italic text. A loss gives a negative number, truncated
        // toward zero.
        String capacityFormat = "<b>"
                + (int) (capacityEnd - capacityStart) // Capacity gain/ capacity lost
                + "</b><small><small>mA</small></small>"
                + "/<small><i>"
                + duration
                + "</i></small>";

        capacity.setText(Html.fromHtml(capacityFormat));

        String percentFormat =
                "<b>"
                        + percentStartInt // From percent
                        + "</b>% -> <b>"
                        + percentEndInt // To percent
                        + "</b>%";

        percent.setText(Html.fromHtml(percentFormat));

        usage.setImageResource(up
                ? R.drawable.ic_in
                : R.drawable.ic_out);

        // Format end time
        SimpleDateFormat sdf = new SimpleDateFormat("EEE hh:mm", Locale.US);
        // The end time is the start time plus the duration. It is formatted in the US locale as
        // day plus a 12-hour time with no AM/PM marker.
        Date date = new Date(history.getStartTime() + history.getDuration());

        time.setText(sdf.format(date));

        // Position 0 is the ad row, so the first history row, at position 1, gets
        // hit_background_light. A position of -1, when the holder is detached, also counts as odd.
        itemView.setBackgroundColor(HITApp.context.getResources()
                .getColor(evenPos
                        ? R.color.hit_background_light_front
                        : R.color.hit_background_light));
    }
}
