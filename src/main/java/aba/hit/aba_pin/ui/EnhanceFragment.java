/*
 * Screen for an optimization mode: a master switch turns it on or off, while per-item switches and
 * a brightness slider record which settings it should use. onGetView binds the views and attaches
 * the per-item listeners, and onSetUpView relies on those bound views to load stored values
 * through SettingHelper before it attaches the master listeners. Turning the master on backs up
 * the current state and saves the chosen values; turning it off forces a restore. Each item
 * switch, and each release of the slider, writes its own key straight to SettingHelper.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;

import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import hit.widgets.HITFragment;

public class EnhanceFragment extends HITFragment {
    private SwitchCompat toggleSwitch;
    private TextView toggleTitle;
    private SwitchCompat gps, wifi, network, bluetooth, kill, notification;

    private SeekBar brightness;


    private TextView emptyContent;
    private View realContent;
    /**
     * The maximum becomes the slider's max, so its progress spans 0 to 255.
     */
    private static final int MINIMUM_BRIGHTNESS = 1, MAXIMUN_BRIGHTNESS = 255;


    @Override
    public void onGetView() {

        toggleSwitch = (SwitchCompat) findView(R.id.toggleSwitch);
        toggleTitle = (TextView) findView(R.id.toggleTitle);

        wifi = (SwitchCompat) findView(R.id.wifi);

        emptyContent = (TextView) findView(R.id.emptyContent);
        realContent = findView(R.id.realContent);

        network = (SwitchCompat) findView(R.id.network);
        gps = (SwitchCompat) findView(R.id.gps);
        bluetooth = (SwitchCompat) findView(R.id.bluetooth);
        kill = (SwitchCompat) findView(R.id.kill);
        notification = (SwitchCompat) findView(R.id.notifycation);

        brightness = (SeekBar) findView(R.id.brightness);


        // One shared listener serves all six switches and tells them apart by view id.
        wifi.setOnCheckedChangeListener(onCheckedChange);
        gps.setOnCheckedChangeListener(onCheckedChange);
        bluetooth.setOnCheckedChangeListener(onCheckedChange);
        network.setOnCheckedChangeListener(onCheckedChange);
        kill.setOnCheckedChangeListener(onCheckedChange);
        notification.setOnCheckedChangeListener(onCheckedChange);

        brightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        boolean enable = SettingHelper.isEnable(activity);


        // Set before the views are loaded, so that if applySettingToView sets the slider's
        // progress, a stored value such as 200 is not clamped to the SeekBar's default max of 100.
        brightness.setMax(MAXIMUN_BRIGHTNESS);

        SettingHelper.applySettingToView(activity.getApplicationContext(), null, wifi, network, gps,
                bluetooth, kill, notification, brightness);

        // Set before the listener is attached below, so this initial state does not call
        // toggleOptimize or back up settings.
        toggleSwitch.setChecked(enable);
        toggleTitle.setText(enable ? R.string.lbl_on : R.string.lbl_off);
        emptyContent.setVisibility(enable ? View.GONE : View.VISIBLE);
        realContent.setVisibility(enable ? View.VISIBLE : View.GONE);


        // Tapping the toggle view flips the switch, which then runs onCheckedChangeListener.
        findView(R.id.toggle).setOnClickListener(onClickListener);
        toggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_enhance;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSwitch.setChecked(!toggleSwitch.isChecked());
        }
    };
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            toggleTitle.setText(isChecked ? R.string.lbl_on : R.string.lbl_off);
            // The returned flag, not isChecked, decides the branch taken and the visibility set
            // below.
            boolean enable = SettingHelper.toggleOptimize(activity.getApplicationContext(), isChecked);
            if (enable) {
                int status = HITBatteryInfo.getInstance().getStatus();
                boolean chargingOrFull = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                // Saves the values the views hold at this moment, with brightness as raw progress
                // from 0 to 255.
                SettingHelper.backUpAndSaveNew(activity.getApplicationContext(), wifi.isChecked(), network.isChecked(), bluetooth.isChecked(), gps.isChecked(), kill.isChecked(),
                        notification.isChecked(), brightness.getProgress());
                // Apply the saved settings right away only while charging or full
                if (chargingOrFull) {
                    SettingHelper.apply(activity.getApplicationContext());
                }
            } else {
                // Turning the mode off restores the backed-up settings whatever the battery state.
                SettingHelper.restoreForce(activity.getApplicationContext());
            }
            // Shows the placeholder while the mode is off and the options while it is on.
            emptyContent.setVisibility(enable ? View.GONE : View.VISIBLE);
            realContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Brightness is stored only when the thumb is released, so a drag writes once rather than on
     * every step; nothing is applied to the screen here.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SettingHelper.set(activity.getApplicationContext(), SettingHelper.BRIGHTNESS, seekBar.getProgress());
        }
    };


    private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Default key; each of the six switches registered in onGetView matches one branch
            // below.
            String who = SettingHelper.WIFI;
            int id = buttonView.getId();
            if (id == R.id.wifi) {
                who = SettingHelper.WIFI;
            } else if (id == R.id.network) {
                who = SettingHelper.NETWORK3G;
            } else if (id == R.id.gps) {
                who = SettingHelper.GPS;
            } else if (id == R.id.bluetooth) {
                who = SettingHelper.BLUETOOTH;
            } else if (id == R.id.kill) {
                who = SettingHelper.KILL;
            } else if (id == R.id.notifycation) {
                who = SettingHelper.NOTIFICATION;
            }
            // Stores only this one item's flag; nothing is applied to the device here.
            SettingHelper.set(activity.getApplicationContext(), who, isChecked);
        }
    };
}
