/*
 * Shows charging history rows together with the current charging speed, battery percent and plug
 * type. Each genInfo call refreshes HITBatteryInfo, fills the three header fields and makes
 * LogAdapter prepend one new row. genInfo runs on resume, on the refresh button and from a timer.
 * The timer is a self-rescheduling Runnable on a Handler, started from checkAutoRefresh and
 * stopped in onPause. A receiver registered in onGetView and unregistered in onDestroy closes the
 * screen when the charger is disconnected.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import hit.util.DebugLog;
import hit.util.HitBroadCast;
import hit.widgets.HITActivity;

public class LogActivity extends HITActivity {

    private TextView speed, type, percent;
    private RecyclerView list;
    private LogAdapter adapter;
    /**
     * One minute between automatic refreshes.
     */
    final int delayMillis = SettingHelper.MIN;

    @Override
    public void onGetView() {
        super.onGetView();
        speed = findView(R.id.speed);
        type = findView(R.id.type);
        percent = findView(R.id.percent);
        list = findView(R.id.list);
        toolbar = findView(R.id.toolbar);
        // A manual refresh adds a history row, just like a timed refresh.
        findView(R.id.refresh).setOnClickListener(onClickListener);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(new LinearLayoutManager(this));
        // The receiver is registered here and unregistered only in onDestroy, so a disconnect
        // closes the screen even while it is paused.
        HitBroadCast.registerNotify(this, broadcastReceiver,
                PowerConnectionReceiver.ACTION_UNCONNECTED);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // genInfo writes to this adapter, so the adapter must exist before the first
        // checkAutoRefresh call in onResume.
        adapter = new LogAdapter();
        list.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HitBroadCast.unregisterReceiver(this, broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAutoRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // removeCallbacks drops every pending post of the runnable, which ends the refresh
            // loop until onResume starts it again.
            handlerShowLoading.removeCallbacks(runnableShowLoading);

        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the info and, when auto refresh is on and the device is
     * charging, schedules periodic refreshes.
     */
    public void checkAutoRefresh() {
        boolean enable = SettingHelper.getInstance().isAutoRefresh();

        // Both conditions are read once per call. If charging stops later, the loop keeps going
        // until onPause, because the runnable does not check them again.
        if (enable && HITBatteryInfo.getInstance().isChargings()) {
            genInfo();
            // Each qualifying call posts one delayed run after the immediate refresh; from then on
            // the runnable reposts itself.
            handlerShowLoading.postDelayed(runnableShowLoading, delayMillis);

        } else {
            genInfo();
        }
    }

    private void genInfo() {
        HITBatteryInfo batteryInfo = HITBatteryInfo.getInstance();
        batteryInfo.refresh();
        // The speed is truncated to a whole number before formatting.
        int speedCharging = (int) SettingHelper.getInstance()
                .getCurrentSpeedCharging();
        speed.setText(SettingHelper.formatSpeed(speedCharging));
        // The percent is truncated as well, so 87.9 shows as 87%.
        String percentStr = (int) batteryInfo.getPercent() + "%";
        percent.setText(percentStr);
        type.setText(batteryInfo.getPlugInTypeFormated());

        adapter.genNewData();
    }

    /**
     * The Handler is created with the no-argument constructor, so it posts to the looper of the
     * thread that builds the activity.
     */
    private final Handler handlerShowLoading = new Handler();
    private final Runnable runnableShowLoading = new Runnable() {
        @Override
        public void run() {
            // If genInfo throws, the catch skips the repost below, so the periodic refresh stops
            // until the next onResume.
            try {
                DebugLog.i("run refresh:");
                genInfo();
                handlerShowLoading.postDelayed(runnableShowLoading,
                        delayMillis);
            } catch (Exception e) {
                DebugLog.e("error when gen info");
            }
        }
    };

    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            genInfo();
        }
    };
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            // The action is compared ignoring case, and any other action is ignored.
            if (PowerConnectionReceiver.ACTION_UNCONNECTED
                    .equalsIgnoreCase(ac)) {
                finish();
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_log;
    }
}
