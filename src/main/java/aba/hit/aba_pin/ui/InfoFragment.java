/*
 * Shows a battery and device information screen and lets the user change three settings from it:
 * the alert sound when full, auto refresh on or off, and the auto refresh interval. onGetView
 * looks up every view and starts the banner ad load. onSetUpView then fills the text from one
 * HITBatteryInfo snapshot, sets the switches from SettingHelper, and only afterwards attaches the
 * listeners. The two shared listeners route by view id: switch changes are written straight to
 * SettingHelper, while row clicks open the enhance screen, flip the alert switch or open the
 * interval picker. The interval dialog is kept in a field so it is built at most once per fragment
 * instance.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import hit.util.ViewUtil;
import hit.widgets.HITFragment;

public class InfoFragment extends HITFragment {

    /**
     * These labels are filled once in onSetUpView, and nothing in this class updates them
     * afterwards.
     */
    private TextView status, plugged, level, health, technology,
            temperature, voltage, model, androidVersion, buildID;

    private SwitchCompat autoRefresh, alertFull;
    private TextView autoRefreshTime;
    private Dialog dialog;
    private View autoRefreshParent, enhance, alertFullParent;
    private AdView adView;

    /**
     * Both switches share this listener, and the view id decides which setting is written. It
     * fires for direct switch taps and also for alertFull.toggle() from the row click, so every
     * change to a switch is saved here.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView.getId() == R.id.alertFull) {
                SettingHelper.getInstance().setIsPlaySoundWhenFull(isChecked);

            } else if (buttonView.getId() == R.id.autoRefresh) {
                SettingHelper.getInstance().setAutoRefresh(isChecked);
                // The interval label is greyed out together with the switch, matching whether a
                // click on the interval row opens the picker.
                ViewUtil.setEnabled(autoRefreshTime, isChecked);

                // The instanceof test already rules out null, so any other host activity simply
                // skips the checkAutoRefresh call.
                if (activity != null && activity instanceof HomeActivity) {
                    ((HomeActivity) activity).checkAutoRefresh();
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int idView = v.getId();
            if (idView == R.id.enhance) {
                Intent intent = new Intent(activity, EnhanceActivity.class);
                // Hands this fragment's arguments bundle to EnhanceActivity under the key "data"
                // without reading it here.
                intent.putExtra("data", getArguments());
                startActivity(intent);

            } else if (idView == R.id.alertFullParent) {
                // Tapping the row flips the switch, which in turn triggers onCheckedChangeListener
                // and stores the new value.
                alertFull.toggle();

            } else if (idView == R.id.autoRefreshParent) {

                // The interval can only be changed while auto refresh is on; otherwise a click on
                // this row does nothing.
                if (autoRefresh.isChecked()) {
                    showTimePicker();
                }
            }
        }
    };

    @Override
    public void onGetView() {
        status = (TextView) findView(R.id.status);
        plugged = (TextView) findView(R.id.plugged);
        level = (TextView) findView(R.id.level);
        health = (TextView) findView(R.id.health);
        technology = (TextView) findView(R.id.technology);
        temperature = (TextView) findView(R.id.temperature);
        voltage = (TextView) findView(R.id.voltage);
        model = (TextView) findView(R.id.model);
        androidVersion = (TextView) findView(R.id.androidVersion);
        buildID = (TextView) findView(R.id.buildID);
        alertFull = (SwitchCompat) findView(R.id.alertFull);
        autoRefreshParent = findView(R.id.autoRefreshParent);
        enhance = findView(R.id.enhance);
        alertFullParent = findView(R.id.alertFullParent);

        autoRefresh = (SwitchCompat) findView(R.id.autoRefresh);
        autoRefreshTime = (TextView) findView(R.id.autoRefreshTime);
        adView = (AdView) findView(R.id.adview);
        // The ad request starts as soon as the view is found, before the rest of the screen is set
        // up.
        AdHelper.loadAdBanner(adView);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        boolean isAutoRefresh = SettingHelper.getInstance().isAutoRefresh();
        String refreshTime = SettingHelper.getInstance().getTimeRefreshFormat(
                activity);

        HITBatteryInfo iBatteryInfo = HITBatteryInfo.getInstance();
        status.setText(iBatteryInfo.getStatusFormated());
        plugged.setText(iBatteryInfo.getPlugInTypeFormated());
        level.setText(iBatteryInfo.getLevelFormated());
        health.setText(iBatteryInfo.getHealthFormated());
        technology.setText(iBatteryInfo.getTechnology());
        temperature.setText(iBatteryInfo.getTemparatureFormated());
        voltage.setText(iBatteryInfo.getVoltageFormated());

        model.setText(iBatteryInfo.getModel());
        androidVersion.setText(iBatteryInfo.getAndroidVersion());
        buildID.setText(iBatteryInfo.getBuildID());

        // Initial values are applied before the listeners are attached below, so restoring them
        // does not write the same settings back or call checkAutoRefresh.
        autoRefreshTime.setText(refreshTime);
        autoRefresh.setChecked(isAutoRefresh);
        alertFull.setChecked(SettingHelper.getInstance().isPlaySoundWhenFull());
        ViewUtil.setEnabled(autoRefreshTime, isAutoRefresh);

        enhance.setOnClickListener(onClickListener);
        autoRefreshParent.setOnClickListener(onClickListener);

        alertFullParent.setOnClickListener(onClickListener);

        alertFull.setOnCheckedChangeListener(onCheckedChangeListener);
        autoRefresh.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    /**
     * The dialog is built once, with the picker at the stored interval, and then reused. Later
     * calls only show it again, so the picker keeps the last value chosen in it rather than
     * rereading the stored setting.
     */
    public void showTimePicker() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setTitle(R.string.lbl_dialog_time_refresh);
            dialog.setContentView(R.layout.dialog_time_refresh);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button okay = (Button) dialog.findViewById(R.id.okay);
            final NumberPicker np = (NumberPicker) dialog
                    .findViewById(R.id.numberPicker);
            // The picker runs from 1 to 120 in multiples of SettingHelper.MIN. The stored interval
            // is divided by MIN and truncated, so an interval of 5 × MIN shows as 5, and so does
            // 5.5 × MIN.
            np.setMaxValue(120);
            np.setMinValue(1);
            np.setValue((int) (SettingHelper.getInstance().getTimeRefresh() / SettingHelper.MIN));

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Okay saves the picked value and rereads the label from SettingHelper, so the
                    // label shows the value in the form the setter stored it. Cancel only closes
                    // the dialog, leaving both the setting and the label unchanged, though the
                    // picker keeps the scrolled value for the next show.
                    if (v.getId() == R.id.okay) {
                        SettingHelper sh = SettingHelper.getInstance();
                        sh.setTimeRefresh(np.getValue());
                        autoRefreshTime.setText(sh
                                .getTimeRefreshFormat(activity));
                        dialog.dismiss();

                    } else {
                        dialog.dismiss();
                    }
                }
            };

            cancel.setOnClickListener(onClickListener);
            okay.setOnClickListener(onClickListener);

            dialog.show();
        } else {
            dialog.show();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_info;
    }
}
