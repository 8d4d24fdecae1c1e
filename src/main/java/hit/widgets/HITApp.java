/*
 * Application subclass that, at start, sets up the database, settings and battery singletons,
 * starts Flurry and logs the saved USB and AC charging speeds. A battery-change receiver is
 * registered for the app's life and unregistered in onTerminate.
 */
package hit.widgets;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.flurry.android.FlurryAgent;

import hit.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class HITApp extends HITAppLib {
    @Override
    public void onCreate() {
        DebugLog.DEBUGABLE = false;
        super.onCreate();
        // Relies on the static context set by super.onCreate; battery-change broadcasts are
        // sticky, so the current state arrives at once after registering.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        DBHelper.init(context);
        SettingHelper.getInstance().init();
        HITBatteryInfo.getInstance().init(context);
        SettingHelper.getInstance().checkMissingSomeThingTrollFace(context);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        // Runs after SettingHelper is initialised, since it reads the saved speeds.
        logSpeedEvent();
    }

    /**
     * Any failure while reading speeds or logging is swallowed, so startup goes on.
     */
    private void logSpeedEvent() {
        try {
            Map<String, String> object = new HashMap<>();
            object.put("USB Speed", String.valueOf(SettingHelper.getInstance().getLastSpeed(BatteryManager.BATTERY_PLUGGED_USB)));
            object.put("AC Speed", String.valueOf(SettingHelper.getInstance().getLastSpeed(BatteryManager.BATTERY_PLUGGED_AC)));
            FlurryAgent.logEvent("Start Application", object);
        } catch (Exception e) {

        }
    }


    @Override
    public String getApplicationID() {
        return "aba.amperebattery.livecharging";
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            HITBatteryInfo batteryInfo = HITBatteryInfo.getInstance();
            // Re-initialised on each broadcast before its percent and level are read.
            batteryInfo.init(context);
            DebugLog.i("batteryPercent: %s level: %s", batteryInfo.getPercent(), batteryInfo.getLevel());
            // Needs both settings on and percent at least 100.0; a 99.5 percent reading does not
            // notify.
            if (SettingHelper.isEnable(context) && SettingHelper.isNotifi(context) && batteryInfo.getPercent() >= 100.F)
                PowerConnectionReceiver.fireFullNotification(context);
            // Not gated by the settings: with notifications off, a 100 percent reading still saves
            // the speed.
            if (batteryInfo.getPercent() >= 100.F) {
                SettingHelper.getInstance().saveSpeedCharging(context);
            }
        }
    };

    @Override
    public void onTerminate() {
        try {
            // Any exception, such as a receiver that is no longer registered, is ignored so
            // super.onTerminate still runs.
            if (context != null) context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onTerminate();
    }
}
