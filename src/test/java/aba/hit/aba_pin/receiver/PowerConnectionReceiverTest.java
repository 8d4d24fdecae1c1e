/*
 * Tests what PowerConnectionReceiver does on power connected and disconnected broadcasts. This
 * covers applying and restoring the optimize profile, recording the start capacity and saving the
 * speed, the notification with id 100, the plug-in and full-charge screens, and local broadcasts.
 * The helpers send a broadcast and run the main looper, drain the started activities, and collect
 * local broadcast actions through a receiver registered before the send.
 */
package aba.hit.aba_pin.receiver;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.data.MomentCapacity;
import aba.hit.aba_pin.ui.ApplyBrightnessActivity;
import aba.hit.aba_pin.ui.PlugInActivity;
import aba.hit.aba_pin.ui.ReminderFullActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import hit.widgets.HITActivity;
import hit.widgets.HITApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PowerConnectionReceiverTest extends DeviceTest {

    private static void send(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    private static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        // Draining the queue means each call sees only the activities started since the previous
        // call.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's notification is expected under id 100, and null means none is shown.
        return shadowOf(manager).getNotification(100);
    }

    /** The actions of the app's local broadcasts of these kinds, in the order they arrive. */
    private static List<String> localBroadcasts(String... kinds) {
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String kind : kinds) filter.addAction(kind);
        // Must be registered before the broadcast is sent, since only deliveries after that are
        // collected.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        return actions;
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void connectedAppliesTheProfileRecordsTheStartAndShowsThePlugInScreen() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        SettingHelper.backUpAndSaveNew(app, true, false, false, false, false, true, 30);
        send(Intent.ACTION_POWER_CONNECTED);
        assertFalse(wifi().isWifiEnabled());
        MomentCapacity start = SettingHelper.getInstance().getStartMomentCapacity();
        // At 40 percent, the recorded start capacity is 400 mA.
        assertEquals(400f, start.getCapacity(), 0);
        assertEquals(app.getString(R.string.lbl_notification_optimize), shadowOf(notification()).getContentTitle());
        List<String> started = startedActivities();
        // Both the brightness screen from the profile and the plug-in screen are started.
        assertTrue(started.contains(ApplyBrightnessActivity.class.getName()));
        assertTrue(started.contains(PlugInActivity.class.getName()));
    }

    @Test
    public void connectedShowsNoPlugInScreenOverTheAppOrWhenTurnedOff() {
        battery(40, CHARGING, AC);
        app();
        // While the app's own screen is showing, connecting starts no screen and posts no
        // notification.
        HITActivity.isCurrentAppShowed = true;
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(startedActivities().isEmpty());
        assertNull(notification());
        HITActivity.isCurrentAppShowed = false;
        SettingHelper.getInstance().setShowPlugScreen(false);
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(startedActivities().isEmpty());
    }

    @Test
    public void connectedWhenFullRemindsWithSoundOrNotifies() {
        // Starting at 99 rather than 100 keeps start-up from saving a speed, as DeviceTest
        // explains. The battery becomes full only afterwards.
        battery(99, CHARGING, AC);
        HITApp app = app();
        battery(100, FULL, AC);
        List<String> actions = localBroadcasts(PowerConnectionReceiver.ACTION_FULL);
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(app.getString(R.string.lbl_notification_full), shadowOf(notification()).getContentText());
        // Exactly one ACTION_FULL local broadcast is sent, and without the sound setting no
        // reminder screen starts.
        assertEquals(1, actions.size());
        assertTrue(startedActivities().isEmpty());

        SettingHelper.getInstance().setIsPlaySoundWhenFull(true);
        send(Intent.ACTION_POWER_CONNECTED);
        // With the sound setting on, the reminder screen is the only activity started.
        assertEquals(List.of(ReminderFullActivity.class.getName()), startedActivities());
    }

    @Test
    public void disconnectedSavesTheSpeedRestoresTheBackupAndCancelsTheNotification() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        SettingHelper.backUpAndSaveNew(app, true, false, false, false, false, true, 30);
        wifi().setWifiEnabled(false);
        // A full notification is posted first, so the test can see disconnecting cancel it.
        PowerConnectionReceiver.fireFullNotification(app);
        MomentCapacity start = SettingHelper.getInstance().getStartMomentCapacity();
        start.setCapacity(300);
        // 300 mA half an hour ago against 400 mA now means 200 mA/h is expected to be saved.
        start.setTime(System.currentTimeMillis() - SettingHelper.HOUR / 2);
        List<String> actions = localBroadcasts(PowerConnectionReceiver.ACTION_UPDATE,
                PowerConnectionReceiver.ACTION_UNCONNECTED);

        // The battery is set unplugged before the broadcast, so the sticky state the receiver
        // reads is the unplugged one.
        battery(40, DISCHARGING, 0);
        send(Intent.ACTION_POWER_DISCONNECTED);
        // The speed still lands in the AC list and one history row is written, and the start time
        // is reset to 0.
        assertEquals(1, SettingHelper.getInstance().sizeAcs());
        assertEquals(200f, SettingHelper.getInstance().getLastSpeed(AC), 1f);
        assertEquals(1, DBHelper.getInstance().count());
        assertEquals(0, SettingHelper.getInstance().getStartMomentCapacity().getTime());
        // ACTION_UPDATE arrives before ACTION_UNCONNECTED.
        assertEquals(List.of(PowerConnectionReceiver.ACTION_UPDATE, PowerConnectionReceiver.ACTION_UNCONNECTED), actions);
        assertTrue(wifi().isWifiEnabled());
        assertNull(notification());
    }
}
