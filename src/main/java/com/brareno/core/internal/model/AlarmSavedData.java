/*
 * Holds one alarm's id, two timestamps and its message JSON; every value is set only by the
 * constructor and read back through the getters.
 */
package com.brareno.core.internal.model;

/**
 * A registered local alarm, kept as JSON in the preferences so it can be registered again.
 */
public class AlarmSavedData {
	private int alarmId;
	private long aliveTime;
	private long lastTime;
	/**
	 * Kept as the raw JSON string; nothing in this class parses it.
	 */
	private String jsonMessage;

	public AlarmSavedData(int alarmId, long aliveTime, long lastTime, String jsonMessage) {
		this.alarmId = alarmId;
		this.aliveTime = aliveTime;
		this.lastTime = lastTime;
		this.jsonMessage = jsonMessage;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public long getAliveTime() {
		return aliveTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getJsonMessage() {
		return jsonMessage;
	}
}
