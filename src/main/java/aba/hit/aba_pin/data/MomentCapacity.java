/*
 * Serializable snapshot of a capacity reading at a point in time, together with a charging type.
 * Capacity and time can be changed later, but the charging type only through the constructor, and
 * it defaults to -1.
 */
package aba.hit.aba_pin.data;

import java.io.Serializable;

public class MomentCapacity implements Serializable {

	private float capacity = 0;
	private long time = 0;
	private int chargingType = -1;

	public MomentCapacity() {

	}

	public MomentCapacity(float capacity, long time, int chargingType) {
		this.capacity = capacity;
		this.time = time;
		this.chargingType = chargingType;
	}

	public float getCapacity() {
		return capacity;
	}

	public void setCapacity(float capacity) {
		this.capacity = capacity;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getChargingType() {
		return chargingType;
	}
}
