/*
 * Tests SettingHelper, the singleton the app sets up at start-up. They cover speed validity and
 * the bounded AC and USB speed lists, the current charging speed and its saving to history, time
 * texts, and the optimize profile with its backup, apply, restore and process killing. Each test
 * sets the battery before app(), so start-up reads that state. The figures rest on the app reading
 * 40 percent as 400 mA of charge.
 */
package aba.hit.aba_pin;

import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.data.MomentCapacity;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import hit.widgets.HITApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingHelperTest extends DeviceTest {

    /**
     * Called only after app(), so the helper is used after the app's start-up has run.
     */
    private static SettingHelper settings() {
        return SettingHelper.getInstance();
    }

    @Test
    public void onlySpeedsAboveATenthCount() {
        battery(40, DISCHARGING, 0);
        // Creates the app so that its start-up reads the battery state just set.
        app();
        // The boundary itself fails, since a speed must be above 0.1. A negative value passes the
        // check.
        assertFalse(settings().checkSpeedValid(0.1f));
        assertTrue(settings().checkSpeedValid(0.11f));
        assertTrue(settings().checkSpeedValid(-5f));
        // A speed that fails the check is not added to the list.
        settings().addSpeedAcs(0.05f);
        assertEquals(0, settings().sizeAcs());
    }

    @Test
    public void speedListsKeepTheNewestFiftyFirst() {
        battery(40, DISCHARGING, 0);
        app();
        // Fifty-one AC speeds go into a list capped at MAX_SIZE_SPEED. The first, 1, is dropped,
        // so the minimum becomes 2 and the newest, 51, is the last.
        for (int speed = 1; speed <= 51; speed++) settings().addSpeedAcs(speed);
        settings().addSpeedUsbs(7);
        assertEquals(SettingHelper.MAX_SIZE_SPEED, settings().sizeAcs());
        assertEquals(51f, settings().getLastSpeed(AC), 0);
        assertEquals(2f, settings().getMinAcSpeed(), 0);
        assertEquals(7f, settings().getLastSpeed(USB), 0);
        // 4 is neither the AC nor the USB plug value, so no last speed is found and 0 comes back.
        assertEquals(0f, settings().getLastSpeed(4), 0);
        // With a single USB speed, 7 is both the maximum and the minimum.
        assertEquals(0f, settings().getMaxUsbSpeed() - settings().getMinUsbSpeed(), 0);
    }

    @Test
    public void currentSpeedIsCapacityGainedPerHourOrTheLastValidSpeed() {
        battery(40, CHARGING, AC);
        app();
        // No valid speed has been measured yet right after start-up.
        assertFalse(settings().gotSpeedValid());
        settings().addSpeedAcs(150);
        // Without a valid measured speed, the current speed falls back to the last AC speed,
        // because the battery is on AC.
        assertEquals(150f, settings().getCurrentSpeedCharging(), 0);

        // The start is moved to 300 mA half an hour ago. The 400 mA now makes 100 mA in 0.5 h,
        // which is 200 mA/h. The tolerance of 1 allows for the clock moving during the test.
        MomentCapacity start = settings().getStartMomentCapacity();
        start.setCapacity(300);
        start.setTime(System.currentTimeMillis() - SettingHelper.HOUR / 2);
        assertEquals(200f, settings().getCurrentSpeedCharging(), 1f);
        assertTrue(settings().gotSpeedValid());
        // Reading the current speed neither adds it to the AC list nor writes a history row.
        assertEquals(1, settings().sizeAcs());
        assertEquals(0, DBHelper.getInstance().count());
    }

    @Test
    public void savedUsbSpeedGoesToItsListAndHistoryAndResetsTheStart() {
        battery(40, CHARGING, USB);
        app();
        // 300 mA an hour ago and 400 mA now give 100 mA/h, which is saved to the USB list because
        // the plug is USB.
        MomentCapacity start = settings().getStartMomentCapacity();
        start.setCapacity(300);
        start.setTime(System.currentTimeMillis() - SettingHelper.HOUR);
        settings().saveSpeedCharging(app());
        assertEquals(100f, settings().getLastSpeed(USB), 0.1f);
        assertEquals(0, settings().sizeAcs());
        assertEquals(1, DBHelper.getInstance().getHistories().size());
        // Saving resets the start time to 0.
        assertEquals(0, settings().getStartMomentCapacity().getTime());
    }

    @Test
    public void timesShowInHoursAndMinutes() {
        battery(40, DISCHARGING, 0);
        HITApp app = app();
        // A time of 0 reads as Infinite.
        assertEquals("Infinite", SettingHelper.getTimeRefreshFormat(app, 0));
        // 59 min 59.999 s reads as 59 min, so the seconds are dropped rather than rounded.
        assertEquals("59 min", SettingHelper.getTimeRefreshFormat(app, 59 * SettingHelper.MIN + 59999));
        assertEquals("2 h", SettingHelper.getTimeRefreshFormat(app, 2 * SettingHelper.HOUR));
        // Whole hours and the leftover minutes are joined, so 90 min reads as 1 h 30 min.
        assertEquals("1 h 30 min", SettingHelper.getTimeRefreshFormat(app, 90 * SettingHelper.MIN));
        // The instance form is expected to read 1 min right after start-up.
        assertEquals("1 min", settings().getTimeRefreshFormat(app));
    }

    @Test
    public void timeToFullFromTheRestCapacityAndSpeed() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        // 600 mA to go
        assertEquals("Infinite", settings().getEstimateTimeFullBaseSpeed(app, 0));
        assertEquals("Infinite", settings().getEstimateTimeFullBaseSpeed(app, -50));
        // 600 / 250 = 2.4 h is expected as 2 h, 600 / 600 = 1 h as 60 min, and 600 / 1200 = 0.5 h
        // as 30 min.
        assertEquals("2 h", settings().getEstimateTimeFullBaseSpeed(app, 250));
        assertEquals("60 min", settings().getEstimateTimeFullBaseSpeed(app, 600));
        assertEquals("30 min", settings().getEstimateTimeFullBaseSpeed(app, 1200));
        // Once the battery is full, the estimate shows -- h whatever the speed.
        battery(100, FULL, AC);
        assertEquals("-- h", settings().getEstimateTimeFullBaseSpeed(app, 100));
    }

    @Test
    public void profileIsBackedUpAppliedNegatedAndRestored() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Wi-Fi is on and Bluetooth off beforehand, so applying the profile switches both and
        // restore must switch them back.
        wifi.setWifiEnabled(true);
        bluetooth.disable();
        SettingHelper.backUpAndSaveNew(app, true, false, false, false, false, true, 30);
        // Applying is expected to turn Wi-Fi off and Bluetooth on, and to start an activity
        // carrying brightness 30.
        SettingHelper.apply(app);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        Intent brightness = shadowOf(app).getNextStartedActivity();
        assertEquals(30, brightness.getIntExtra(SettingHelper.BRIGHTNESS, -1));

        SettingHelper.restore(app);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());

        // With optimizing off, restore leaves Wi-Fi as it is, while restoreForce still puts back
        // the backed-up Wi-Fi on.
        SettingHelper.toggleOptimize(app, false);
        wifi.setWifiEnabled(false);
        SettingHelper.apply(app);
        SettingHelper.restore(app);
        assertFalse(wifi.isWifiEnabled());
        SettingHelper.restoreForce(app);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void killingAsksOtherProcessesToStop() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = app.getPackageName();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.other";
        // The own process is listed last. The shadow keeps only the last package asked to stop, so
        // finding the other one there shows the own process was skipped.
        shadowOf(manager).setProcesses(Arrays.asList(other, own));
        // Runs AsyncTask work on the calling thread, so the kill finishes within apply.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingHelper.set(app, SettingHelper.KILL, true);
        SettingHelper.toggleOptimize(app, true);
        SettingHelper.apply(app);
        idle();
        assertEquals("com.example.other", shadowOf(manager).getBackgroundPackage());
        // A toast reports the kill.
        assertEquals(app.getString(R.string.lbl_kill), ShadowToast.getTextOfLatestToast());
    }
}
