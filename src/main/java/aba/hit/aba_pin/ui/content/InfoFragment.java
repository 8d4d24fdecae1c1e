/*
 * Shows a read-only snapshot of battery and device details and a banner ad. onGetView finds the
 * text views and starts loading the ad. onSetUpView then copies the values from the HITBatteryInfo
 * singleton into the text views, once. Nothing here updates the text afterwards, so the values are
 * whatever the singleton held at setup.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import hit.widgets.HITFragment;

public class InfoFragment extends HITFragment{

    private TextView model;
    private TextView level;
    private TextView voltage;
    private TextView temperature;
    private TextView health;
    private TextView status;
    private TextView technology;
    private TextView androidVersion;
    private TextView buildID;
    private TextView plugged;
    private AdView adView;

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
        adView = (AdView) findView(R.id.adview);

        // The ad request starts as soon as the views are found, before any text is filled in.
        AdHelper.loadAdBanner(adView);
    }

    @Override
    public void onSetUpView(Bundle bundleSavedInstance) {
        // Each getter's result goes straight into its matching view; the ones named Formated
        // return text ready for display.
        HITBatteryInfo batteryInfo = HITBatteryInfo.getInstance();

        status.setText(batteryInfo.getStatusFormated());
        plugged.setText(batteryInfo.getPlugInTypeFormated());
        level.setText(batteryInfo.getLevelFormated());
        health.setText(batteryInfo.getHealthFormated());
        technology.setText(batteryInfo.getTechnology());
        temperature.setText(batteryInfo.getTemparatureFormated());
        voltage.setText(batteryInfo.getVoltageFormated());
        model.setText(batteryInfo.getModel());
        androidVersion.setText(batteryInfo.getAndroidVersion());
        buildID.setText(batteryInfo.getBuildID());
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_info_v2;
    }
}
