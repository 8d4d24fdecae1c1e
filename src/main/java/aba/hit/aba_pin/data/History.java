/*
 * Record of one stored session: its type, speed, start time, duration and the capacity at start
 * and end, plus the database row id. It implements Serializable and BaseColumns, whose _ID
 * constant HistoryDTO uses as the primary key column.
 */
package aba.hit.aba_pin.data;

import android.provider.BaseColumns;

import java.io.Serializable;

public class History implements Serializable, BaseColumns {

	private int type;
	private long startTime;
	private long duration;
	private float capacityStart;
	private float capacityEnd;
	private float speed;
	/**
	 * Zero until set_id is called. HistoryDTO.read sets it from the _ID column, and delete and
	 * update match rows on it.
	 */
	private long _id;

	public History(int type, float speed, long startTime, long duration,
			float capacityStart, float capacityEnd) {
		this.type = type;
		this.speed = speed;
		this.startTime = startTime;
		this.duration = duration;
		this.capacityStart = capacityStart;
		this.capacityEnd = capacityEnd;
	}

	public int getType() {
		return type;
	}

	public float getSpeed() {
		return speed;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}

	public float getCapacityStart() {
		return capacityStart;
	}

	public float getCapacityEnd() {
		return capacityEnd;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

}
