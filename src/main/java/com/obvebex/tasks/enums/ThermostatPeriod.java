/*
 * Only TODAY exists, the period ThermostatPlotActivity requests.
 */
package com.obvebex.tasks.enums;

/**
 * Which period a thermostat history request covers; the name is sent as it stands.
 */
public enum ThermostatPeriod {
    TODAY
}
