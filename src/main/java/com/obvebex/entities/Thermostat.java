/*
 * Holds a thermostat's battery-low flag, room temperature, heatDemant value and its Setpoint. It
 * has only plain getters and setters with no checks. The Setpoint is kept by reference, so changes
 * made to that object show through getSetpoint.
 */
package com.obvebex.entities;

public class Thermostat {
    private boolean isBatteryLow;
    private float roomTemperature;
    private float heatDemant;
    private Setpoint setpoint;

    public boolean isBatteryLow() {
        return isBatteryLow;
    }

    public void setBatteryLow(boolean isBatteryLow) {
        this.isBatteryLow = isBatteryLow;
    }

    public float getRoomTemperature() {
        return roomTemperature;
    }

    public void setRoomTemperature(float roomTemperature) {
        this.roomTemperature = roomTemperature;
    }

    public float getHeatDemant() {
        return heatDemant;
    }

    public void setHeatDemant(float heatDemant) {
        this.heatDemant = heatDemant;
    }

    public Setpoint getSetpoint() {
        return setpoint;
    }

    public void setSetpoint(Setpoint setpoint) {
        this.setpoint = setpoint;
    }


}
