/*
 * Calls HITDeviceHelper's static switches on the Robolectric application and reads the results
 * back. It reads them through the helper's own getters or directly from the shadowed system
 * services, system settings, recorded broadcasts and started activities. The tests cover wifi,
 * bluetooth, GPS, mobile data, sound and ringer modes, brightness, airplane mode, the soft
 * keyboard and the keyguard.
 */
package hit.util;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.ui.ApplyBrightnessActivity;
import aba.hit.aba_pin.ui.LogActivity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import hit.widgets.HITApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HITDeviceHelperTest extends DeviceTest {

    @Test
    public void radiosSwitchOnAndOff() {
        battery(40, DISCHARGING, 0);
        HITApp app = app();
        // Each switch is checked in both directions, so a getter that always returns one answer
        // would fail.
        HITDeviceHelper.turnWifi(app, false);
        assertFalse(HITDeviceHelper.isWifiEnable(app));
        HITDeviceHelper.turnWifi(app, true);
        assertTrue(HITDeviceHelper.isWifiEnable(app));
        HITDeviceHelper.turnBluetouch(app, true);
        assertTrue(HITDeviceHelper.isBluetoothEnable(app));
        HITDeviceHelper.turnBluetouch(app, false);
        assertFalse(HITDeviceHelper.isBluetoothEnable(app));

        // GPS is turned on through the LocationManager shadow, so the read and the later
        // switch-off both start from a known enabled provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(HITDeviceHelper.isGPSEnable(app));
        HITDeviceHelper.turnGPS(app, false);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Switching GPS off leaves two broadcasts at the end of the list; the second from last
        // carries an "enabled" extra of false.
        assertFalse(sent.get(sent.size() - 2).getBooleanExtra("enabled", true));
        // the provider still on, so the settings widget is poked too
        assertEquals("com.android.settings.widget.SettingsAppWidgetProvider",
                sent.get(sent.size() - 1).getComponent().getClassName());

        // this host's connectivity service has no mobile data switch: nothing changes
        HITDeviceHelper.turn3G(app, true);
        assertFalse(HITDeviceHelper.isCellularEnable(app));
    }

    @Test
    public void soundMutesAndRingerModesChange() {
        battery(40, DISCHARGING, 0);
        HITApp app = app();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        HITDeviceHelper.mute(app);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        HITDeviceHelper.unmute(app);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The boolean picks the mode: false gives silent here and normal in turnVibrateOrNormal,
        // while true gives vibrate.
        HITDeviceHelper.turnVibrateOrSilent(app, false);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        HITDeviceHelper.turnVibrateOrSilent(app, true);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        HITDeviceHelper.turnVibrateOrNormal(app, false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void brightnessAndAirplaneSettings() {
        battery(40, DISCHARGING, 0);
        HITApp app = app();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals(120, HITDeviceHelper.getBrightnessLevel(app));
        // setBrightness hands the level to the given activity class under the given extra key.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an activity.
        HITDeviceHelper.setBrightness(app, 80, SettingHelper.BRIGHTNESS, ApplyBrightnessActivity.class);
        Intent brightness = shadowOf(app).getNextStartedActivity();
        assertEquals(80, brightness.getIntExtra(SettingHelper.BRIGHTNESS, 0));
        assertTrue((brightness.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        HITDeviceHelper.turnAirPlaneMode(app, true);
        // The airplane switch writes the setting as 1 and also broadcasts a change whose "state"
        // extra is true.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
    }

    @Test
    public void keyboardHidesAndLockIsRead() {
        battery(40, DISCHARGING, 0);
        Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft input is shown first, so hideKeyBoard has something to hide.
        input.showSoftInput(edit, 0);
        HITDeviceHelper.hideKeyBoard(activity, edit);
        assertFalse(shadowOf(input).isSoftInputVisible());
        HITDeviceHelper.hideKeyBoardWhenStartActivity(activity.getWindow());
        // Only the state bits of softInputMode are compared, since adjust bits can also be set.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        // A null context returns false instead of throwing.
        assertFalse(HITDeviceHelper.isScreenLock(null));
        assertFalse(HITDeviceHelper.isScreenLock(activity));
        // Restricted input mode on the keyguard shadow is what the helper reads as a locked
        // screen.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(HITDeviceHelper.isScreenLock(activity));
    }
}
