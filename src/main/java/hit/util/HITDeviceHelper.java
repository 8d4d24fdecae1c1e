package hit.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static helpers that read or change device state through system services. Unless a method checks
 * for it, a null context throws.
 */
public class HITDeviceHelper {

    /**
     * @return true if device enter password | face pattern | false if in other steps
     */
    public static boolean isScreenLock(Context context) {
        // A null context is reported as unlocked instead of throwing.
        if (context == null)
            return false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is restricting input.
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Hide soft keyboard,use in common function.
     * Example:
     * mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
     * mComposeText.requestFocus();
     * mImm.hideSoftInputFromWindow(mComposeText.getWindowToken(), 0);
     */
    public static void hideKeyBoard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field must be attached to a window to have a token. Flags of 0 hide the keyboard
        // however it was opened.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Hide soft keyboard when started activity
     * Example: getWindow()
     */
    public static void hideKeyBoardWhenStartActivity(Window window) {
        // Applies when the window next gains focus, so call it before the content is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Turn on/off 3G mode
     * Example: HITDeviceHelper.turn3G(getApplicationContext(), true)
     *
     * @param isOn    : true if turn on, false if turn off
     */
    public static void turn3G(Context context, boolean isOn) {
        // Any lookup or invoke failure is printed and swallowed, so the data state is then left
        // unchanged.
        try {

            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The setter lives on the internal connectivity service, not on the manager itself
            Field serviceField = Class.forName(dataManager.getClass().getName())
                    .getDeclaredField("mService");
            // The field is not public, so it cannot be read without this.
            serviceField.setAccessible(true);
            Object service = serviceField.get(dataManager);

            // getDeclaredMethod only sees methods declared on the runtime class itself, not
            // inherited ones.
            Method dataMtd = Class.forName(service.getClass().getName())
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);

            dataMtd.setAccessible(true);
            dataMtd.invoke(service, isOn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if device turn on bluetooth connection, otherwise return false
     */
    public static boolean isBluetoothEnable(Context context) {
        // A device with no adapter, or any exception while reading it, reports false.
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null)
                return btAdapter.isEnabled();
        } catch (Exception er) {
        }
        return false;
    }

    /**
     * @return: true if device turn on gps, otherwise return false
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location is ignored.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Turn on/off wifi mode
     *
     * @param isOn : true if turn on, false if turn off
     */
    public static void turnWifi(Context context, boolean isOn) {
        // Failures are printed and swallowed, leaving wifi as it was.
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(isOn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turn on/off GPS mode
     *
     * @param isOn : true if turn on, false if turn off
     */
    public static void turnGPS(Context context, boolean isOn) {
        try {
            Intent gpsIntent = new Intent(
                    "android.settings.LOCATION_SOURCE_SETTINGS");
            gpsIntent.putExtra("enabled", isOn);
            context.sendBroadcast(gpsIntent);

            String gpsProvider = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // The second broadcast is sent only when the allowed providers disagree with isOn. For
            // example, isOn true with no "gps" in the list sends it. If the setting is null,
            // contains() throws and the empty catch ends the call silently.
            if ((!gpsProvider.contains("gps") && isOn) || (gpsProvider.contains("gps") && !isOn)) {
                Intent poke = new Intent();
                poke.setClassName("com.android.settings",
                        "com.android.settings.widget.SettingsAppWidgetProvider");
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                poke.setData(Uri.parse("3"));
                context.sendBroadcast(poke);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Turn on/off Bluetouch mode
     *
     * @param isOn : true if turn on, false if turn off
     */
    public static void turnBluetouch(Context context, boolean isOn) {
        // Unlike isBluetoothEnable, there is no null check or catch here, so a device without an
        // adapter throws to the caller.
        if (isOn)
            BluetoothAdapter.getDefaultAdapter().enable();
        else
            BluetoothAdapter.getDefaultAdapter().disable();
    }

    public static void mute(Context context){
        setSound(context, true);
    }

    public static void unmute(Context context){
        setSound(context, false);
    }

    /**
     * Notification, alarm, music, ring and system streams change together. Voice call volume is
     * not touched.
     */
    private static void setSound(Context context, boolean isMute){
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setSoundType(amanager, AudioManager.STREAM_NOTIFICATION, isMute);
        setSoundType(amanager, AudioManager.STREAM_ALARM, isMute);
        setSoundType(amanager, AudioManager.STREAM_MUSIC, isMute);
        setSoundType(amanager, AudioManager.STREAM_RING, isMute);
        setSoundType(amanager, AudioManager.STREAM_SYSTEM, isMute);
    }

    private static void setSoundType(AudioManager amanager, int type, boolean isMute){
        // From M on, mute goes through adjustStreamVolume. Flags of 0 mean no volume UI is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            amanager.adjustStreamVolume(type, isMute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        else
            amanager.setStreamMute(type, isMute);
    }

    /**
     * Get screen brightness level
     */
    public static int getBrightnessLevel(Context context) {

        // Returns -1 when the setting cannot be read as an int.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * Set brightness level for activity
     */
    public static void setBrightness(Activity activity, int brightLevel) {
        ContentResolver resolver = activity.getContentResolver();
        // The system setting persists beyond this activity. The window attribute below applies to
        // this activity right away.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                brightLevel);
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // Maps 0..255 onto the 0..1 window scale, e.g. 128 gives about 0.50. The float cast
        // matters: integer division would give 0 for every level below 255.
        layoutpars.screenBrightness = brightLevel / (float) 255;
        window.setAttributes(layoutpars);
    }

    /**
     * Set up vibrate or Silent mode
     * Example: HITDeviceHelper.turnVibrateOrSilent(getApplicationContext(), true)
     *
     * @param enable : true if turn on vibrate mode, false if turn on Silent mode
     */
    public static void turnVibrateOrSilent(Context context, boolean enable) {
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Differs from turnVibrateOrNormal only in the mode used for false.
        am.setRingerMode(enable ? AudioManager.RINGER_MODE_VIBRATE: AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Set up Normal or Vibrate mode
     * Example: HITDeviceHelper.turnVibrateOrNormal(getApplicationContext(), true)
     *
     * @param enable : true if turn on vibrate mode, false if turn on normal mode
     */
    public static void turnVibrateOrNormal(Context context, boolean enable) {
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(enable ? AudioManager.RINGER_MODE_VIBRATE: AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * @return: true if device turn on wifi, otherwise - return false
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mainWifi.isWifiEnabled();
    }

    /**
     * @return: true if device turn on 3G, otherwise - return false
     */
    public static boolean isCellularEnable(Context context) {
        // Stays false when the reflective call fails.
        boolean mobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> c = Class.forName(cm.getClass().getName());
            // Must be declared on the runtime class of the manager, or the lookup throws and false
            // is returned.
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            mobile = (Boolean) m.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mobile;
    }

    /**
     * Turn on/off Air plane mode
     *
     * @param enable : true if turn on Airplane, false otherwise
     */
    public static void turnAirPlaneMode(Context context, boolean enable) {
        // The setting is written before the broadcast, so receivers that read it see the new
        // value.
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Start the given activity in a new task, passing the level as an extra under the given name
     */
    public static void setBrightness(Context context, int level, String name, Class clazz) {
        Intent i = new Intent(context, clazz);
        // Needed so a non-Activity context, such as the application context, can start the
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(name, level);
        context.startActivity(i);
    }

}
