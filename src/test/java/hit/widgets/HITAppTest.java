/*
 * Starts the application through the DeviceTest app helper and checks what start-up leaves behind:
 * settings, battery figures, the charge start point, the battery receiver and an analytics log
 * line. Other tests restart it over a hand-written settings string. They also drive a charge to
 * full to check the saved speed, the history row and the notification.
 */
package hit.widgets;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.data.MomentCapacity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HITAppTest extends DeviceTest {

    @Test
    public void startOpensTheStoreReadsTheBatteryAndRecordsTheChargeStart() {
        battery(40, CHARGING, AC);
        HITApp app = app();
        assertEquals(0, DBHelper.getInstance().count());
        assertTrue(SettingHelper.getInstance().isAutoRefresh());
        assertEquals(40f, HITBatteryInfo.getInstance().getPercent(), 0);
        MomentCapacity start = SettingHelper.getInstance().getStartMomentCapacity();
        assertEquals(400f, start.getCapacity(), 0);
        assertEquals(AC, start.getChargingType());
        assertTrue(start.getTime() > 0);
        // Exactly one receiver for battery changes shows that start-up registers it once.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("Start Application")));
    }

    @Test
    public void startRecordsNoChargeStartWhileUnplugged() {
        battery(40, DISCHARGING, 0);
        app();
        // While unplugged, the start time stays 0, so no charge start was recorded.
        assertEquals(0, SettingHelper.getInstance().getStartMomentCapacity().getTime());
    }

    @Test
    public void restartReadsTheSavedSettings() {
        battery(40, DISCHARGING, 0);
        HITApp app = app();
        // saved before the plug-in screen setting and the speed lists existed
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
                .putString("Data", "{\"isAutoRefresh\":false,\"timeRefresh\":300000,\"startMomentCapacity\":{}}").commit();
        // onCreate is called again so start-up reads the edited preferences; fields missing from
        // that string come back as defaults, with the plug-in screen on and no AC speeds.
        app.onCreate();
        assertFalse(SettingHelper.getInstance().isAutoRefresh());
        assertEquals(300000, SettingHelper.getInstance().getTimeRefresh());
        assertTrue(SettingHelper.getInstance().isShowPlugScreen());
        assertEquals(0, SettingHelper.getInstance().sizeAcs());
    }

    @Test
    public void fullBatterySavesTheSpeedAndNotifiesOnlyWhenOptimiseAndNotificationAreOn() {
        battery(90, CHARGING, AC);
        HITApp app = app();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start was recorded at 90 %, which is 900 on the same scale that gives 400 at 40 %,
        // and is backdated one hour. Reaching 100 % is therefore a rise of 100 in one hour,
        // matching the expected AC speed.
        SettingHelper.getInstance().getStartMomentCapacity().setTime(System.currentTimeMillis() - SettingHelper.HOUR);
        battery(100, FULL, AC);
        // With default settings, the full event saves a speed and a history row but posts no
        // notification.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, SettingHelper.getInstance().sizeAcs());
        assertEquals(100f, SettingHelper.getInstance().getLastSpeed(AC), 0.1f);
        assertEquals(1, DBHelper.getInstance().count());

        SettingHelper.toggleOptimize(app, true);
        SettingHelper.set(app, SettingHelper.NOTIFICATION, true);
        // Only after optimise and notification are both on does a full event post notification 100
        // with the full-battery text.
        battery(100, FULL, AC);
        assertEquals(app.getString(aba.hit.aba_pin.R.string.lbl_notification_full),
                shadowOf(shadowOf(notifications).getNotification(100)).getContentText());
    }
}
