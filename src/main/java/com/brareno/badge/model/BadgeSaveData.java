/*
 * Holds a scheduled badge count and its due time in epoch milliseconds, which PPBadgeImpl stores
 * as JSON and reads back on boot.
 */
package com.brareno.badge.model;

public class BadgeSaveData {
    private int count;
    private long aliveTime;

	public BadgeSaveData(int count, long aliveTime) {
		super();
		this.count = count;
		this.aliveTime = aliveTime;
	}

	public long getAliveTime() {
		return aliveTime;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return "BadgeSaveData{" +
				"count=" + count +
				", aliveTime=" + aliveTime +
				'}';
	}
}
