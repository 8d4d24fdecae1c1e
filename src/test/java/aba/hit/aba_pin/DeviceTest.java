package aba.hit.aba_pin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import hit.widgets.HITActivity;
import hit.widgets.HITApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app is created from the manifest on first use, so the battery state set
 * before that is what its start-up reads, as on a phone. Robolectric hands a sticky broadcast to a
 * receiver while it registers, where Android posts it after onCreate; so no test starts the app at
 * 100 percent, when HITApp's receiver would save a speed before the settings are read.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class DeviceTest {
    public static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    public static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    public static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    public static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    public static final int USB = BatteryManager.BATTERY_PLUGGED_USB;

    /**
     * The device's battery, as the sticky ACTION_BATTERY_CHANGED broadcast: sent by the system
     * before the app starts, by the app's context after.
     */
    public static void battery(int level, int status, int plugged) {
        Context context = RuntimeEnvironment.application != null
                ? RuntimeEnvironment.application : ActivityThread.currentActivityThread().getSystemContext();
        context.sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, level)
                        .putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_STATUS, status)
                        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        idle();
    }

    public static HITApp app() {
        return (HITApp) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void leaveApp() {
        HITActivity.isCurrentAppShowed = false;
    }
}
