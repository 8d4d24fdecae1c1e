/*
 * Holds shared string key constants and one mutable static int, DELAY_ESTIMATE, that other classes
 * can read or change at runtime.
 */
package aba.hit.aba_pin;

public class ConstantKey {
	public static final String STATUS_BATTERY_PREFERENCE_START = "STATUS_BATTERY_PREFERENCE_START";
	public static final String STATUS_BATTERY_PREFERENCE_END = "STATUS_BATTERY_PREFERENCE_END";

	public static final String NAME_VALUE = "VALUE";
	public static final String NAME_TIME = "TIME";
	public static final String NAME_SPEED = "NAME_SPEED";
	public static int DELAY_ESTIMATE = 3000;
}
