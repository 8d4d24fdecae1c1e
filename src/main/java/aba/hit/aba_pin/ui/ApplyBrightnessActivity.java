/*
 * Reads a brightness value from the launching intent, passes it to HITDeviceHelper.setBrightness,
 * and finishes at once without showing anything further.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.SettingHelper;

import android.app.Activity;
import android.os.Bundle;

import hit.util.HITDeviceHelper;

public class ApplyBrightnessActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 1 when the extra is absent.
        int brightness = getIntent().getIntExtra(SettingHelper.BRIGHTNESS, 1);

        HITDeviceHelper.setBrightness(this, brightness);

        finish();


    }
}
