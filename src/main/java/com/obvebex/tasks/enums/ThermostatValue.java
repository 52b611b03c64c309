/*
 * Only SETPOINT exists, the value ThermostatPlotActivity requests.
 */
package com.obvebex.tasks.enums;

/**
 * Which thermostat value a history request asks for; the name is sent as it stands.
 */
public enum ThermostatValue {
    SETPOINT
}
