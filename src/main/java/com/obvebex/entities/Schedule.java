/*
 * One timestamped value, with the timestamp as text and the value as a float.
 */
package com.obvebex.entities;

public class Schedule {
    private String timestamp;
    private float value;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
