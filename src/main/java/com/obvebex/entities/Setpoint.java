/*
 * Pairs a mode string with a float setpoint value, using plain getters and setters with no
 * validation.
 */
package com.obvebex.entities;

public class Setpoint {
    private String mode;
    private float setpoint;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public float getSetpoint() {
        return setpoint;
    }

    public void setSetpoint(float setpoint) {
        this.setpoint = setpoint;
    }
}
