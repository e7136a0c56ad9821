/*
 * Holds a push topic name, given at construction, and an add-date string that stays null until
 * set; toString prints both for logging.
 */
package com.brareno.push.api.model;

public class PushTopic {
    private String addDt;
    private String topic;

    public PushTopic(String topic) {
        this.topic = topic;
    }

    public String getAddDt() {
        return addDt;
    }

    public String getTopic() {
        return topic;
    }

    public void setAddDt(String addDt) {
        this.addDt = addDt;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "PushTopic{" +
                "topic='" + topic + '\'' +
                ", addDt='" + addDt + '\'' +
                '}';
    }
}
