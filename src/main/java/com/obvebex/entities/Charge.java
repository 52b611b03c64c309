/*
 * Plain holder for one history or total entry. Value, average, timestamp and cost are kept as the
 * answer's text, unconverted, and cost can be set but has no getter.
 */
package com.obvebex.entities;

public class Charge {
    private String value;
    private String average;
    private String timestamp;
    private String cost;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
