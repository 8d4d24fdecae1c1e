/*
 * Stores and applies device setting profiles and tracks how fast the battery charges. Two
 * preference files hold a user-chosen profile (NEW) and a snapshot of the device state taken just
 * before it is saved (BACKUP). Static methods write, read and apply those files through
 * HITDeviceHelper. A lazily created singleton holds a SaveData object that is written as JSON with
 * Gson to a third preference file on every commit. Charging speed is derived from a start capacity
 * snapshot, kept in capped newest-first lists per plug type and logged to history via DBHelper.
 * DeleteCache kills other background processes and requests storage to be freed off the main
 * thread, then toasts the result.
 */
package aba.hit.aba_pin;

import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.data.History;
import aba.hit.aba_pin.data.MomentCapacity;
import aba.hit.aba_pin.ui.ApplyBrightnessActivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;

import hit.util.DebugLog;
import hit.util.HITDeviceHelper;
import hit.util.ListUtil;
import hit.widgets.HITApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SettingHelper {

	/**
	 * Key names shared by the NEW and BACKUP files, so values written to one are read back from
	 * the other with the same key.
	 */
	public static final String GPS = "GPS";
	public static final String BLUETOOTH = "BLUETOOTH";
	public static final String NETWORK3G = "NETWORK3G";
	public static final String WIFI = "WIFI";
	public static final String KILL = "KILL";
	public static final String ENABLED = "ENABLED";
	/**
	 * Preference file for the chosen profile; besides the radio and brightness keys it alone holds
	 * the ENABLED, KILL and NOTIFICATION flags.
	 */
	private static final String NEW = "NewSetting";
	/**
	 * Preference file holding the device state captured by backUpAndSaveNew, read back by restore
	 * and restoreForce.
	 */
	private static final String BACKUP = "PreviousSetting";
	public static final String BRIGHTNESS = "BRIGHTNESS";
	public static final String NOTIFICATION = "NOTIFICATION";
	/**
	 * Holds the most recently started cleanup task; each deleteCache call replaces it.
	 */
	private static DeleteCache cleanCache;
	/**
	 * Cap on each speed list; once a list holds 50 entries the oldest is dropped before a new one
	 * is added.
	 */
	public static final int MAX_SIZE_SPEED = 50;
	private static final String NAME_SAVE = "Setting";
	private static final String SAVE_DATA = "Data";
	/**
	 * Both durations are in milliseconds: HOUR is 3,600,000 and MIN is 60,000.
	 */
	public static final int HOUR = 60 * 60 * 1000;
	public static final int MIN = 60000;
	/**
	 * checkSpeedValid rejects any speed whose absolute value is at or below this, so both tiny
	 * gains and tiny losses are discarded.
	 */
	public static final float MIN_SPEED_CAN_RECORD = 0.1f;

	/**
	 * Everything persisted by commit; Gson maps these field names to JSON keys, and init also
	 * looks for the literal "isShowPlugScreen" key, so renaming a field loses previously stored
	 * values.
	 */
	private class SaveData {
		private boolean isPlaySoundWhenFull;
		private long timeRefresh;
		private boolean isAutoRefresh;
		private boolean dontShowHelp;
		private List<Float> speedsACs;
		private List<Float> speedsUSBs;
		/**
		 * Starts null from the constructor; only init or saveStartChargingCapacity fills it, and
		 * the speed methods dereference it.
		 */
		private MomentCapacity startMomentCapacity;

		private boolean isShowPlugScreen;

		/**
		 * Defaults are auto refresh on, one-minute refresh and plug screen shown.
		 */
		public SaveData() {
			isAutoRefresh = true;
			timeRefresh = MIN;
			isShowPlugScreen = true;
		}
	}

	private SaveData data;

	/**
	 * Captures the live device state into BACKUP before writing the requested profile into NEW, so
	 * restore can later return to the state that existed before the profile. Writing NEW also
	 * marks it ENABLED.
	 */
	public static void backUpAndSaveNew(Context context, boolean wifi, boolean
			three,
	                                    boolean bluetooch, boolean gps, boolean
			killapp, boolean notifi, int brightness) {
		DebugLog.i("save backup");
		SharedPreferences editor = context.getSharedPreferences(BACKUP,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = editor.edit();
		saveSetting(ed, HITDeviceHelper.isWifiEnable(context),
				HITDeviceHelper.isCellularEnable(context), HITDeviceHelper
				.isBluetoothEnable
						(context), HITDeviceHelper.isGPSEnable(context), HITDeviceHelper
				.getBrightnessLevel(context));
		ed.apply();

		DebugLog.i("save new");
		editor = context.getSharedPreferences(NEW, Context.MODE_PRIVATE);
		ed = editor.edit();
		saveSetting(ed, wifi, three, bluetooch, gps, brightness);
		ed.putBoolean(NOTIFICATION, notifi);
		ed.putBoolean(KILL, killapp);
		ed.putBoolean(ENABLED, true);
		ed.apply();
	}

	private static void log(String prefix, boolean wifi, boolean network, boolean
			bluetooth, boolean gps, boolean kill, int brightness) {
		DebugLog.i("%s, wifi: %s, network: %s, blue: %s, gps: %s, brightness: %s",
				prefix, wifi, network, bluetooth, gps, brightness);
	}

	/**
	 * Writes the four radio flags and brightness into the given editor; the caller must call apply
	 * on it to persist.
	 */
	private static void saveSetting(SharedPreferences.Editor ed, boolean wifi,
	                                boolean network, boolean bluetooth, boolean
			                                gps, int brightness) {
		ed.putBoolean(WIFI, wifi);
		ed.putBoolean(NETWORK3G, network);
		ed.putBoolean(BLUETOOTH, bluetooth);
		ed.putBoolean(GPS, gps);
		ed.putInt(BRIGHTNESS, brightness);
		log("", wifi, network, bluetooth, gps, true, brightness);
	}

	/**
	 * Puts the backed-up state back only while the profile is enabled; with nothing backed up
	 * every radio is off and brightness is 1.
	 */
	public static void restore(Context context) {
		DebugLog.i("apply backup setting");

		//check save state new for apply
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		boolean enable = appSharedPrefs.getBoolean(ENABLED, false);
		if (enable) {
			appSharedPrefs = context.getSharedPreferences(BACKUP, Context.MODE_PRIVATE);
			boolean wifi = appSharedPrefs.getBoolean(WIFI, false);
			boolean network = appSharedPrefs.getBoolean(NETWORK3G, false);
			boolean bluetooch = appSharedPrefs.getBoolean(BLUETOOTH, false);
			boolean gps = appSharedPrefs.getBoolean(GPS, false);
			int brightness = appSharedPrefs.getInt(BRIGHTNESS, 1);
			apply(context, wifi, network, bluetooch, gps, brightness);
		}
	}

	/**
	 * Same restore as restore but without checking ENABLED.
	 */
	public static void restoreForce(Context context) {

		SharedPreferences appSharedPrefs = context.getSharedPreferences(BACKUP,
				Context.MODE_PRIVATE);
		boolean wifi = appSharedPrefs.getBoolean(WIFI, false);
		boolean network = appSharedPrefs.getBoolean(NETWORK3G, false);
		boolean bluetooch = appSharedPrefs.getBoolean(BLUETOOTH, false);
		boolean gps = appSharedPrefs.getBoolean(GPS, false);
		int brightness = appSharedPrefs.getInt(BRIGHTNESS, 1);
		apply(context, wifi, network, bluetooch, gps, brightness);
	}

	/**
	 * Each stored radio flag is negated before applying, so a stored true turns that radio off,
	 * while brightness is applied as stored. With KILL set, the cleanup task starts after the
	 * settings are sent.
	 */
	public static void apply(Context context) {
		//check save state new for apply
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		boolean enable = appSharedPrefs.getBoolean(ENABLED, false);
		if (enable) {
			DebugLog.i("apply new setting");
			boolean wifi = appSharedPrefs.getBoolean(WIFI, false);
			boolean network = appSharedPrefs.getBoolean(NETWORK3G, false);
			boolean bluetooch = appSharedPrefs.getBoolean(BLUETOOTH, false);
			boolean gps = appSharedPrefs.getBoolean(GPS, false);
			boolean killApp = appSharedPrefs.getBoolean(KILL, false);
			int brightness = appSharedPrefs.getInt(BRIGHTNESS, 1);
			apply(context, !wifi, !network, !bluetooch, !gps, brightness);
			if (killApp) {
				deleteCache(context);
			}
		}
	}

	/**
	 * Applies Wi-Fi, cellular, Bluetooth, GPS and then brightness; the brightness call gets the
	 * BRIGHTNESS key and ApplyBrightnessActivity.
	 */
	public static void apply(Context context, boolean wifi, boolean network,
	                         boolean bluetooch, boolean gps, int brightness) {
		log("apply setting", wifi, network, bluetooch, gps, true, brightness);
		HITDeviceHelper.turnWifi(context, wifi);
		HITDeviceHelper.turn3G(context, network);
		HITDeviceHelper.turnBluetouch(context, bluetooch);
		HITDeviceHelper.turnGPS(context, gps);
		HITDeviceHelper.setBrightness(context, brightness, BRIGHTNESS,
				ApplyBrightnessActivity.class);
	}

	/**
	 * Defaults here differ from apply: a fresh profile shows Wi-Fi, cellular, Bluetooth, kill and
	 * notification as on and GPS as off. The seek bar gets brightness 1. btnOptimize is not
	 * touched.
	 */
	public static void applySettingToView(Context context,
	                                      AppCompatButton btnOptimize, SwitchCompat swOnWifi,
	                                      final SwitchCompat swOn3G, SwitchCompat
			                                      swOnGPS,
	                                      SwitchCompat swOnBluetooth, SwitchCompat
			                                      swOnKillApp,
	                                      SwitchCompat swOnNotifi, SeekBar sbBright) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		swOnWifi.setChecked(appSharedPrefs.getBoolean(WIFI, true));
		swOn3G.setChecked(appSharedPrefs.getBoolean(NETWORK3G, true));
		swOnGPS.setChecked(appSharedPrefs.getBoolean(GPS, false));
		swOnBluetooth.setChecked(appSharedPrefs.getBoolean(BLUETOOTH, true));
		swOnKillApp.setChecked(appSharedPrefs.getBoolean(KILL, true));
		swOnNotifi.setChecked(appSharedPrefs.getBoolean
				(NOTIFICATION, true));
		int brightness = appSharedPrefs.getInt(BRIGHTNESS, 1);
		sbBright.setProgress(brightness);
	}

	/**
	 * Writes one key into NEW; use one of the key constants so apply and applySettingToView read
	 * it back.
	 */
	public static void set(Context context, String name, boolean state) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		SharedPreferences.Editor ed = appSharedPrefs.edit();
		ed.putBoolean(name, state);
		ed.apply();
	}

	public static void set(Context context, String name, int value) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		SharedPreferences.Editor ed = appSharedPrefs.edit();
		ed.putInt(name, value);
		ed.apply();
	}

	/**
	 * Returns the argument unchanged after queuing the write.
	 */
	public static boolean toggleOptimize(Context context, boolean enable) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		SharedPreferences.Editor ed = appSharedPrefs.edit();
		ed.putBoolean(ENABLED, enable);
		ed.apply();
		return enable;
	}

	public static boolean isEnable(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(ENABLED, false);
	}

	public static boolean isNotifi(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(NEW, Context
				.MODE_PRIVATE);
		return appSharedPrefs.getBoolean
				(NOTIFICATION, false);
	}

	/**
	 * Any health code not matched below, including cold and unknown, yields the lbl_cold text.
	 */
	public static String getHealth(Context context, int health) {
		int resHealth = R.string.lbl_cold;
		if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
			resHealth = R.string.lbl_dead;
		} else if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
			resHealth = R.string.lbl_good;
		} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			resHealth = R.string.lbl_overheat;
		} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			resHealth = R.string.lbl_over_voltage;
		}
		return context.getText(resHealth).toString();
	}

	/**
	 * A charging device with a start snapshot time of 0 has no baseline for speed, so one is taken
	 * now; data.startMomentCapacity must be non-null.
	 */
	public void checkMissingSomeThingTrollFace(Context context) {
		if (HITBatteryInfo.getInstance().isChargings() && 0 == data
				.startMomentCapacity.getTime()) {
			DebugLog.e("charging but not save start value being save start");
			saveStartChargingCapacity(context);
		}
	}


	public String getTimeRefreshFormat(Context context) {
		return getTimeRefreshFormat(context, data.timeRefresh);
	}

	/**
	 * timeRefresh is in milliseconds and minutes are truncated. For example, 0 gives the infinite
	 * label, 90,000 gives 1 minute, and 5,400,000 gives 1 hour plus the remaining 1,800,000 as 30
	 * minutes.
	 */
	public static String getTimeRefreshFormat(Context context, long
			timeRefresh) {
		String timeRefreshFormat;
		if (timeRefresh == 0) {
			timeRefreshFormat = context.getString
					(R.string.lbl_infinite);
		} else if (timeRefresh < HOUR) {
			timeRefreshFormat = context.getString(R.string.lbl_min,
					String.valueOf(timeRefresh / MIN));
		} else {
			long rest = timeRefresh % HOUR;
			timeRefreshFormat = context.getString(R.string.lbl_hour,
					(String.valueOf(timeRefresh / HOUR)));
			if (rest > 0) {
				timeRefreshFormat += " " + context.getString(R.string.lbl_min,
						String.valueOf(rest / MIN));
			}
		}
		return timeRefreshFormat;
	}

	/**
	 * Each speed getter returns 0 for an empty or missing list instead of letting Collections.min
	 * or max throw.
	 */
	public Float getMinUsbSpeed() {
		return ListUtil.isEmpty(data.speedsUSBs) ? 0f : Collections.min(data
				.speedsUSBs);
	}

	public Float getMinAcSpeed() {
		return ListUtil.isEmpty(data.speedsACs) ? 0f : Collections.min(data
				.speedsACs);
	}

	public Float getMaxAcSpeed() {
		return ListUtil.isEmpty(data.speedsACs) ? 0f : Collections.max(data
				.speedsACs);
	}

	public Float getMaxUsbSpeed() {
		return ListUtil.isEmpty(data.speedsUSBs) ? 0f : Collections.max(data
				.speedsUSBs);
	}

	public boolean isShowPlugScreen() {
		return data.isShowPlugScreen;
	}

	public void setShowPlugScreen(boolean showPlugScreen) {
		data.isShowPlugScreen = showPlugScreen;
		commit();
	}

	/**
	 * Runs the cleanup in the background; the context is kept by the task for the closing toast.
	 */
	public static void deleteCache(Context context) {
		cleanCache = new DeleteCache(context);
		cleanCache.execute();
	}

	private static class DeleteCache extends AsyncTask<Void, Void, Float> {

		private Context context;

		public DeleteCache(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Measures available memory before and after the cleanup. Every running process except
		 * this app's own package name is killed. freeStorageAndNotify is reached through
		 * reflection because it is not public API, and it is passed Long.MAX_VALUE. Any failure
		 * yields 0.
		 */
		@Override
		protected Float doInBackground(Void... param) {
			float size = 0;
			try {
				PackageManager pm = context.getPackageManager();
				ActivityManager am = (ActivityManager) context.getSystemService
						(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryinfo = new
						ActivityManager.MemoryInfo();
				am.getMemoryInfo(memoryinfo);
				Long first_memory = memoryinfo.availMem;
				final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
						= am
						.getRunningAppProcesses();
				for (int i = 0; i < runningAppProcesses.size(); i++) {
					ActivityManager.RunningAppProcessInfo runningAppProcessInfo =
							runningAppProcesses.get(i);
					String componentName = runningAppProcessInfo
							.processName;
					if (!context.getPackageName().equalsIgnoreCase
							(componentName)) {
						am.killBackgroundProcesses(componentName);
						DebugLog.i("kill component name : %s", componentName);
					} else {
						DebugLog.i("My compoent : %s", componentName);
					}
				}

				IPackageDataObserver.Stub mClearCacheObserver = new
						CachePackageDataObserver();
				Method freeStorageMethod = null;
				try {
					freeStorageMethod = pm.getClass().getMethod
							("freeStorageAndNotify", long.class, IPackageDataObserver.class);
					try {
						freeStorageMethod.setAccessible(true);
						DebugLog.i("" + freeStorageMethod.invoke(pm, Long.MAX_VALUE,
								mClearCacheObserver));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}

				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				am.getMemoryInfo(memoryinfo);
				Long last_memory = memoryinfo.availMem;
				// The long difference is integer-divided before becoming a float, so the result is
				// whole mebibytes: a gain of 314,572,800 bytes gives 300. A drop in free memory
				// gives a negative value.
				size = (last_memory - first_memory) / (1024 * 1024);

			} catch (Exception e) {
				// any failure reports no freed memory
				size = 0;
			}
			return size;
		}

		/**
		 * A nonzero result shows the freed amount; exactly 0, including failure, shows the plain
		 * kill message.
		 */
		@Override
		protected void onPostExecute(Float result) {
			String msg;
			if (result != 0) {
				msg = context.getString(R.string.lbl_delete_memory, String
						.valueOf
								(result));
			} else {
				msg = context.getString(R.string.lbl_kill);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Receives the reflective freeStorageAndNotify callback and only logs whether it succeeded.
	 */
	private static class CachePackageDataObserver extends IPackageDataObserver
			.Stub {
		@Override
		public void onRemoveCompleted(final String packageName, final boolean
				succeeded) {
			DebugLog.i("remove success: %b", succeeded);
		}
	}

	/**
	 * Created on first getInstance call without synchronization; its data holds defaults until
	 * init loads the stored JSON.
	 */
	private static SettingHelper instance;

	private SettingHelper() {
		this.data = new SaveData();
	}

	public static SettingHelper getInstance() {
		if (instance == null) {
			instance = new SettingHelper();
		}
		return instance;
	}

	public boolean isPlaySoundWhenFull() {
		return data.isPlaySoundWhenFull;
	}

	public void setIsPlaySoundWhenFull(boolean isPlaySoundWhenFull) {
		this.data.isPlaySoundWhenFull = isPlaySoundWhenFull;
		commit();
	}

	public long getTimeRefresh() {
		return data.timeRefresh;
	}

	/**
	 * Takes minutes but stores milliseconds, so 5 becomes 300,000; getTimeRefresh returns
	 * milliseconds.
	 */
	public void setTimeRefresh(long timeRefresh) {
		this.data.timeRefresh = timeRefresh * MIN;
		commit();
	}

	public boolean isAutoRefresh() {
		return data.isAutoRefresh;
	}

	public boolean isDontShowHelp() {
		return data.dontShowHelp;
	}

	public void setDontShowHelp(boolean dontShowHelp) {
		this.data.dontShowHelp = dontShowHelp;
		commit();
	}

	public void setAutoRefresh(boolean isAutoRefresh) {
		this.data.isAutoRefresh = isAutoRefresh;
		commit();
	}

	/**
	 * Loads the saved JSON into the singleton instance rather than this. Stored JSON without the
	 * isShowPlugScreen key gets true forced. An empty save builds defaults with an empty
	 * MomentCapacity. Null lists are replaced so size and add calls never see null.
	 */
	public void init(Context context) {
		SharedPreferences saved = context.getSharedPreferences(NAME_SAVE,
				Context.MODE_PRIVATE);
		String save_value = saved.getString(SAVE_DATA, "");
		if (!TextUtils.isEmpty(save_value)) {
			instance.data = new Gson().fromJson(save_value, SaveData.class);
			if (!save_value.contains("isShowPlugScreen")) {
				instance.data.isShowPlugScreen = true;
			}
		} else {
			instance.data = new SaveData();
			instance.data.startMomentCapacity = new MomentCapacity();
			instance.data.isAutoRefresh = true;
			instance.data.timeRefresh = MIN;
		}
		if (instance.data.speedsUSBs == null) {
			instance.data.speedsUSBs = new ArrayList<>();
		}
		if (instance.data.speedsACs == null) {
			instance.data.speedsACs = new ArrayList<>();
		}
	}

	/*
	 * Fills the history with fake entries built from the stored speeds
	 */
	private void fake() {
		for (int i = 0; i < instance.data.speedsACs.size(); i++) {
			DBHelper.getInstance().addHistory(new History(BatteryManager.BATTERY_PLUGGED_AC, instance.data
					.speedsACs.get(i), Calendar.getInstance().getTimeInMillis(),
					15 * 60 * 1000, 1230, 2300));
		}
		for (int i = 0; i < instance.data.speedsUSBs.size(); i++) {
			DBHelper.getInstance().addHistory(new History(BatteryManager.BATTERY_PLUGGED_USB, instance.data
					.speedsUSBs.get(i), Calendar.getInstance().getTimeInMillis(),
					15 * 60 * 1000, 1230, 2300));
		}
	}

	/**
	 * Same load using the application-wide context from HITApp.
	 */
	public void init() {
		init(HITApp.context);

	}

	public MomentCapacity getStartMomentCapacity() {
		return data.startMomentCapacity;
	}

	/**
	 * Computes the current speed without storing it and reports whether it passes the threshold.
	 */
	public boolean gotSpeedValid() {
		float speedCharging = getCurrentSpeedCharging();
		return checkSpeedValid(speedCharging);
	}

	public float getCurrentSpeedCharging() {
		return getCurrentSpeedCharging(false);
	}

	/**
	 * Speed is capacity gained per hour: HOUR times capacity difference divided by elapsed
	 * milliseconds. Start 1000, now 1100 after 1,800,000 ms gives 3,600,000 × 100 / 1,800,000 =
	 * 200. Equal timestamps use 1 ms to avoid dividing by zero. An invalid speed returns the
	 * latest stored valid speed for the snapshot's plug type instead.
	 */
	public float getCurrentSpeedCharging(boolean isSaved) {
		int chargingType = data.startMomentCapacity.getChargingType();
		float currentCapacity = HITBatteryInfo.getInstance()
				.getCurrentCapacityByRefresh();
		long currentTimeMillis = System.currentTimeMillis();
		float distanceTime = currentTimeMillis == data
				.startMomentCapacity
				.getTime() ?
				1 :
				currentTimeMillis - data.startMomentCapacity
						.getTime();
		float distanceCapacity = currentCapacity - data.startMomentCapacity
				.getCapacity
						();
		float speedCharging = HOUR * distanceCapacity /
				distanceTime;
		boolean isSpeedValid = checkSpeedValid(speedCharging);
		DebugLog.i("speed: %s, current capacity: %s, start capacity: %s, current time: %s, start time: %s"
				, speedCharging, currentCapacity, data.startMomentCapacity
				.getCapacity
						(), currentTimeMillis, data.startMomentCapacity
				.getTime());
		DebugLog.i("speed: %s, distance time: %s, distance capavity: %s",
				speedCharging, distanceTime, distanceCapacity);
		// Only AC and USB speeds go into the lists, and only when isSaved is true; other plug
		// types are logged and skipped.
		if (isSpeedValid) {
			if (chargingType == BatteryManager.BATTERY_PLUGGED_USB && isSaved) {
				addSpeedUsbs(speedCharging);
				DebugLog.i("save speed to usb");
			} else if (chargingType == BatteryManager.BATTERY_PLUGGED_AC && isSaved) {
				addSpeedAcs(speedCharging);
				DebugLog.i("save speed to ac");
			} else {
				DebugLog.e("Do not save data: type: %s, is save: %s",
						chargingType, isSaved);
			}
		}
		// History is written for any charging type once saved and valid, while the speed lists
		// only take AC and USB.
		if (isSaved && isSpeedValid) {
			// History is written for any charging type once saved and valid, while the speed lists
			// only take AC and USB.
			History history = new History(chargingType, speedCharging, data
					.startMomentCapacity
					.getTime(), (long) distanceTime, data.startMomentCapacity
					.getCapacity(), currentCapacity);
			DBHelper.getInstance().addHistory(history);
		}
		return isSpeedValid ? speedCharging :
				getLastSpeed(chargingType);
	}

	public int sizeAcs() {
		return data.speedsACs.size();
	}

	public int sizeUsbs() {
		return data.speedsUSBs.size();
	}

	/**
	 * Invalid speeds are ignored. At the cap, the last element (the oldest) is removed before the
	 * new speed is inserted at index 0, keeping the list newest first.
	 */
	public void addSpeedAcs(float speed) {
		if (checkSpeedValid(speed)) {
			if (data.speedsACs.size() >= MAX_SIZE_SPEED) {
				data.speedsACs.remove(data.speedsACs.size() - 1);
			}
			data.speedsACs.add(0, speed);
			commit();
		}
	}

	/**
	 * Same capped newest-first insertion as addSpeedAcs, for USB speeds.
	 */
	public void addSpeedUsbs(float speed) {
		if (checkSpeedValid(speed)) {
			if (data.speedsUSBs.size() >= MAX_SIZE_SPEED) {
				data.speedsUSBs.remove(data.speedsUSBs.size() - 1);
			}
			data.speedsUSBs.add(0, speed);
			commit();
		}
	}


	/**
	 * Lists are newest first, so the first valid entry is the latest one. A plug other than AC or USB
	 * returns 0.
	 */
	public float getLastSpeed(int plug) {
		float lastValid = 0;
		if (!ListUtil.isEmpty(data.speedsACs) || !ListUtil.isEmpty(data.speedsUSBs)) {
			if (plug == BatteryManager.BATTERY_PLUGGED_AC) {
				for (float acSpeedChargin : data.speedsACs) {
					if (checkSpeedValid(acSpeedChargin)) {
						lastValid = acSpeedChargin;
						break;
					}
				}
			} else if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
				for (float usbSpeedChargin : data.speedsUSBs) {
					if (checkSpeedValid(usbSpeedChargin)) {
						lastValid = usbSpeedChargin;
						break;
					}
				}
			}
		}
		return lastValid;
	}

	/**
	 * Records the speed since the start snapshot, then resets the snapshot to an empty
	 * MomentCapacity so the next session needs a new baseline.
	 */
	public void saveSpeedCharging(Context context) {
		getCurrentSpeedCharging(true);
		data.startMomentCapacity = new MomentCapacity();
		DebugLog.i("save speed & restore start valued");
		commit();
	}

	/**
	 * Baseline for later speed calculations: refreshed capacity, current time and plug type,
	 * persisted immediately.
	 */
	public void saveStartChargingCapacity(Context context) {
		float currentCapacity = HITBatteryInfo.getInstance()
				.getCurrentCapacityByRefresh();
		long time = System.currentTimeMillis();
		data.startMomentCapacity = new MomentCapacity(currentCapacity, time,
				HITBatteryInfo.getInstance().getPlugInType());
		DebugLog.i("Start valued capacity: %s, time:  %s", currentCapacity, time);
		commit();
	}


	/**
	 * Hours to full are remaining capacity divided by speed. Max 3000, current 2000 and speed 400
	 * give 2.5, shown as 2 hours after truncation. A ratio of 0.5 or exactly 1 is shown in minutes
	 * (30 or 60). A zero or negative ratio shows "--" hours. A non-positive speed shows infinite.
	 */
	public String getEstimateTimeFullBaseSpeed(Context context, float
			speedCharging) {
		String estimateTimeCharging;

		float currentCapacity = HITBatteryInfo.getInstance()
				.getCurrentCapacity();
		float restCapacity = HITBatteryInfo.getMaxCapacity(context) -
				currentCapacity;
		if (speedCharging <= 0) {
			estimateTimeCharging = context.getString(R.string.lbl_infinite);
		} else {
			float estimateTimeFullCharging = restCapacity / speedCharging;
			if (estimateTimeFullCharging > 1) {
				estimateTimeCharging = context.getString(R.string.lbl_hour,
						String.valueOf((int) estimateTimeFullCharging));
			} else if (estimateTimeFullCharging > 0) {
				estimateTimeCharging = context.getString(R.string.lbl_min,
						String.valueOf((int) (60f * restCapacity / speedCharging)));
			} else {
				estimateTimeCharging = context.getString(R.string.lbl_hour,
						"--");
			}
		}
		return estimateTimeCharging;
	}

	/**
	 * Serializes all of data and queues an asynchronous write; it relies on HITApp.context rather
	 * than a passed context.
	 */
	public void commit() {
		SharedPreferences saved = HITApp.context.getSharedPreferences
				(NAME_SAVE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saved.edit();
		editor.putString(SAVE_DATA, new Gson().toJson(data));
		editor.apply();
	}

	public boolean checkSpeedValid(float speed) {
		return Math.abs(speed) > MIN_SPEED_CAN_RECORD;
	}

	/**
	 * A speed of 0 shows the calculating label; otherwise the number is shown bold with a small
	 * mA/h suffix.
	 */
	public static Spanned formatSpeed(int speed) {
		String reformat = String.valueOf(speed);
		if (speed == 0) {
			reformat = HITApp.context.getString(R.string.lbl_calculating);
		}
		return Html.fromHtml(String.format(Locale.getDefault(), "<b> %s </b>" +
						"<small><small><small> mA/h</small></small></small>",
				reformat));
	}
}
