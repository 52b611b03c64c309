/*
 * Lists the three metered commodities: electricity, gas and water.
 */
package com.obvebex.entities;

public enum DeviceType {
    ELECTRICITY, GAS, WATER;
}
