/*
 * Tests EnhanceActivity, the screen for the optimize profile. Choices made before turning it on
 * are saved to the NewSetting preferences. Turning it on backs up the current state in
 * PreviousSetting and applies the profile only while charging, and turning it off restores the
 * backup.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EnhanceActivityTest extends DeviceTest {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static SharedPreferences saved(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void turningOnWhileChargingBacksUpSavesAndAppliesTheProfileAndOffRestores() {
        battery(50, CHARGING, AC);
        wifi().setWifiEnabled(true);
        EnhanceActivity enhance = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
        assertEquals(View.VISIBLE, enhance.findView(R.id.emptyContent).getVisibility());
        // Choices made while the profile is off are saved at once, and the brightness is saved
        // when the seek bar is released.
        enhance.findView(R.id.gps).performClick();
        SeekBar brightness = enhance.findView(R.id.brightness);
        brightness.setProgress(120);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertTrue(saved("NewSetting").getBoolean(SettingHelper.GPS, false));

        // Turning on backs up Wi-Fi as on and keeps brightness 120. Because the battery is
        // charging, it also turns Wi-Fi off and starts the brightness activity.
        enhance.findView(R.id.toggle).performClick();
        assertEquals(View.VISIBLE, enhance.findView(R.id.realContent).getVisibility());
        assertTrue(SettingHelper.isEnable(enhance));
        assertTrue(saved("PreviousSetting").getBoolean(SettingHelper.WIFI, false));
        assertEquals(120, saved("NewSetting").getInt(SettingHelper.BRIGHTNESS, 0));
        assertFalse(wifi().isWifiEnabled());
        assertEquals(120, shadowOf(app()).getNextStartedActivity().getIntExtra(SettingHelper.BRIGHTNESS, 0));

        // Turning off restores Wi-Fi and hides the settings again.
        enhance.findView(R.id.toggleSwitch).performClick();
        assertFalse(SettingHelper.isEnable(enhance));
        assertTrue(wifi().isWifiEnabled());
        assertEquals(View.GONE, enhance.findView(R.id.realContent).getVisibility());
    }

    @Test
    public void turningOnUnpluggedAtTwoPercentOnlySaves() {
        // a level equal to the charging status code, which the level must not be taken for
        battery(2, DISCHARGING, 0);
        wifi().setWifiEnabled(true);
        EnhanceActivity enhance = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
        enhance.findView(R.id.toggle).performClick();
        assertTrue(SettingHelper.isEnable(enhance));
        assertTrue(wifi().isWifiEnabled());
        // Enabled but unplugged: Wi-Fi stays on and no brightness activity starts.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
