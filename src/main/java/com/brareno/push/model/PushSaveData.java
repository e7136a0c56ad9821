/*
 * Holds one stored push as a plain mutable record: an int id, a long named aliveTime and the raw
 * JSON message text, each readable through a getter and replaceable through a setter.
 */
package com.brareno.push.model;

public class PushSaveData {
    private int pushId;
    private long aliveTime;
    private String jsonMessage;

    public PushSaveData(int pushId, long aliveTime, String jsonMessage) {
        this.pushId = pushId;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }

    public long getAliveTime() {
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public void setAliveTime(long aliveTime) {
        this.aliveTime = aliveTime;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }

    @Override
    public String toString() {
        return "PushSaveData{" +
            "pushId=" + pushId +
            ", aliveTime=" + aliveTime +
            ", jsonMessage='" + jsonMessage + '\'' +
            '}';
    }
}
