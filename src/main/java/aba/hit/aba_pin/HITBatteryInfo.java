/*
 * Keeps one shared snapshot of the device's battery state and build details, and notifies
 * java.util.Observable observers each time it is re-read. init stores the Context and takes the
 * first snapshot. Each later refresh re-reads the sticky battery broadcast, overwrites the fields,
 * then notifies observers. Getters return raw values from the last refresh. The ...Formated
 * methods turn them into localized labels or small HTML strings. The capacity methods combine the
 * percentage with a maximum read by reflection and cached in a static field.
 */
package aba.hit.aba_pin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.Observable;

public class HITBatteryInfo extends Observable {
	private static HITBatteryInfo instance;
	private String model;
	private String androidVersion;
	private String buildID;
	private int status;
	private int plugInType;
	private int level;
	private int scale;
	private int health;
	private int voltage;
	private String technology;
	private int temparature;
	private float percent;
	private Context context;

	private HITBatteryInfo() {
	}

	/**
	 * Lazily creates the single instance on first call, so all callers share the same fields and
	 * observer list.
	 */
	public static HITBatteryInfo getInstance() {
		return instance == null ? instance = new HITBatteryInfo() : instance;
	}

	public void init(Context context) {
		this.context = context;
		refresh();

	}

	public void refresh() {
		// Without a Context from init there is nothing to query, so the previous values stay and
		// observers are not notified.
		if (context == null)
			return;

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		// Passing a null receiver registers nothing and just returns the last sticky
		// ACTION_BATTERY_CHANGED intent, or null if there is none.
		Intent batteryStatus = context.getApplicationContext()
				.registerReceiver(null, ifilter);
		if (batteryStatus == null)
			return;
		// get Model name
		model = Build.MODEL;
		// get Android version
		androidVersion = Build.VERSION.RELEASE;
		// get Build ID
		buildID = Build.ID;

		// current status code
		status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		// plug in type
		plugInType = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				-1);
		level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// A missing scale defaults to 1 rather than 0, so the percentage below does not divide by
		// zero in that case.
		scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		temparature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
				0);
		technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		
		// level * 100 is integer math, then divided as float: level 45 with scale 50 gives 4500 /
		// 50.0 = 90.0.
		percent = level * 100 / (float) scale;
		// setChanged must come first, otherwise notifyObservers skips every observer.
		setChanged();
		notifyObservers();
	}

	public String getModel() {
		return model;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public String getBuildID() {
		return buildID;
	}

	public String getTechnology() {
		return technology;
	}

	public int getPlugInType() {
		return plugInType;
	}

	public int getTemparature() {
		return temparature;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getStatus() {
		return status;
	}

	public int getLevel() {
		return level;
	}

	public int getHealth() {
		return health;
	}

	public int getScale() {
		return scale;
	}

	public float getPercent() {
		return percent;
	}

	public String getStatusFormated() {
		// Any status other than charging or full, including the -1 default, gets the unplugged
		// label.
		return getString(status == BatteryManager.BATTERY_STATUS_CHARGING ? R.string.lbl_charging
				: (status == BatteryManager.BATTERY_STATUS_FULL ? R.string.lbl_full
						: R.string.lbl_unplug));
	}

	public String getPlugInTypeFormated() {
		return getString((plugInType == BatteryManager.BATTERY_PLUGGED_USB ? R.string.lbl_usb
				: ((plugInType == BatteryManager.BATTERY_PLUGGED_AC) ? R.string.lbl_ac
						: R.string.lbl_empty)));
	}

	public String getLevelFormated() {
		// The cast truncates, so 89.9 percent prints as 89%.
		return (int) percent + "%";
	}

	public String getHealthFormated() {
		return getString(health == BatteryManager.BATTERY_HEALTH_COLD ? R.string.lbl_cold
				: (health == BatteryManager.BATTERY_HEALTH_DEAD ? R.string.lbl_dead
						: health == BatteryManager.BATTERY_HEALTH_GOOD ? R.string.lbl_good
								: (health == BatteryManager.BATTERY_HEALTH_OVERHEAT ? R.string.lbl_overheat
										: (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ? R.string.lbl_over_voltage
												: R.string.lbl_empty))));
	}

	public Spanned getVoltageFormated() {
		// Voltage arrives in millivolts, so 3850 becomes 3.85V.
		return Html.fromHtml(voltage / 1000f + "V");

	}

	public Spanned getTemparatureFormated() {
		return Html
				.fromHtml(temparature / 10f + "<small><sup>o</sup></small>");
	}

	private String getString(int stringID) {
		// Returns an empty string instead of failing when init has not supplied a Context.
		return context == null ? "" : context.getString(stringID);
	}

	private String getString(int stringID, String... formater) {
		return context == null ? "" : context.getString(stringID, formater);
	}

	/**
	 * get current capacity of battery, mAh
	 * @return
	 * a negative value if the max capacity of the device is unknown
	 */
	public float getCurrentCapacityByRefresh() {
		// Refreshing first also notifies observers as a side effect.
		refresh();
		return getCurrentCapacity();
	}
	/**
	 * get current capacity without refresh, use value of last 'refresh'
	 * @return
	 * a negative value if the max capacity of the device is unknown
	 */
	public float getCurrentCapacity() {
		// getMaxCapacity returns -1 when the maximum is unavailable, so the result turns negative
		// for any positive percent: 50 percent gives 50 * -1 / 100 = -0.5.
		return getPercent() * getMaxCapacity(context) / 100.0f;
	}

	/**
	 * get max capacity of the device, read once through PowerProfile
	 * @param context
	 * @return
	 * max capacity in mAh, or -1 if it can't be read
	 */
	public static float getMaxCapacity(Context context) {
		// 0 means not yet read. A successful read is cached here for later calls, but a failure
		// returns -1 without caching, so the next call tries again.
		if (MaxCapacity == 0) {
			Object powerProfile = null;
			try {
				powerProfile = Class
						.forName("com.android.internal.os.PowerProfile")
						.getConstructor(Context.class).newInstance(
								context);
			} catch (Exception e1) {

				e1.printStackTrace();
			}

			try {
				// If the constructor failed, powerProfile is null and invoking the instance method
				// throws, which lands in the catch below. The boxed Double result is unboxed, then
				// narrowed to float.
				MaxCapacity = (float) (double) Class
						.forName("com.android.internal.os.PowerProfile")
						.getMethod("getAveragePower", java.lang.String.class)
						.invoke(powerProfile, "battery.capacity");
				return MaxCapacity;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		return MaxCapacity;
	}
	/**
	 * Cached maximum capacity of the device, 0 until read
	 */
	public static float MaxCapacity=0f;
	/**
	 * indicator that whether the battery is chargings
	 * @return
	 * true if battery is chargings
	 */
	public boolean isChargings(){
		// Only the charging status counts, so a full battery still on the charger returns false.
		return status== BatteryManager.BATTERY_STATUS_CHARGING;
	}
}
