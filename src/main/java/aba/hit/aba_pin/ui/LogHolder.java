/*
 * Renders one History row: a direction icon, the speed, an estimated time to full or to empty, and
 * the battery percent at the end of the row's period. The estimate divides the capacity still to
 * gain, or still left, by the absolute speed, using the maximum capacity from HITBatteryInfo. A
 * speed that SettingHelper rejects shows a zero estimate.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.History;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hit.util.ViewUtil;
import hit.widgets.HITApp;

import java.util.Locale;

public class LogHolder extends RecyclerView.ViewHolder {
    private TextView percent, duration, capacity;
    private ImageView usage;

    public LogHolder(View itemView) {
        super(itemView);
        percent = (TextView) ViewUtil.findView(itemView, R.id.percent);
        duration = (TextView) ViewUtil.findView(itemView, R.id.duration);
        capacity = (TextView) ViewUtil.findView(itemView, R.id.capacity);
        usage = (ImageView) ViewUtil.findView(itemView, R.id.usage);
    }

    public void bind(History history) {
        // Even adapter positions get the front background colour and odd positions the plain one,
        // which gives alternating stripes.
        boolean isDark = getAdapterPosition() % 2 == 0;
        int currentSpeedCharging = (int) history.getSpeed();
        // A speed that truncates to 0 counts as discharging, so it gets the out icon and the
        // empty-in label.
        boolean isIn = currentSpeedCharging > 0;

        Context context = HITApp.context;
        float maxCapacity = HITBatteryInfo.getMaxCapacity(context);
        float target;
        // When charging, the target is the room left up to max capacity; when discharging, it is
        // the capacity left. With max 3000, end 2000 and speed 500, the target is 1000 and timeUp
        // is two HOUR. At speed −500, the target is 2000 and timeUp is four HOUR.
        if (isIn) {
            target = maxCapacity - history.getCapacityEnd();
        } else {
            target = history.getCapacityEnd();
        }

        long timeUp;
        if (SettingHelper.getInstance().checkSpeedValid(currentSpeedCharging)) {
            timeUp = (long) (SettingHelper.HOUR * target / Math.abs(currentSpeedCharging));
        } else {
            timeUp = 0;
        }
        String timePreFormat = context.getResources().getString(currentSpeedCharging > 0 ? R.string.lbl_full_in : R.string.lbl_empty_in) + " " + SettingHelper.getTimeRefreshFormat(context, timeUp);

        duration.setText(timePreFormat);

        usage.setImageResource(isIn ? R.drawable.ic_in : R.drawable.ic_out);

        // The integer speed is shown in bold, followed by a small mA/h unit rendered through
        // Html.fromHtml.
        String speed = context.getResources().getString(R.string.lbl_speed) + " " + String.format(Locale.getDefault(), "<b> %s </b><small><small><small> mA/h</small></small></small>", currentSpeedCharging);
        capacity.setText(Html.fromHtml(speed));

        itemView.setBackgroundColor(context.getResources().getColor(isDark ? R.color.hit_background_light_front : R.color.hit_background_light));
        try {

            // The percent is the end capacity over the max capacity, truncated, so 1500 of 3000
            // shows as 50%.
            percent.setText((int) (history.getCapacityEnd() * 100 / maxCapacity) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
