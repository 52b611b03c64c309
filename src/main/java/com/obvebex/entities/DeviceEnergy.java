/*
 * Plain data holder for one energy reading kept as strings, with a flag marking a fault result.
 */
package com.obvebex.entities;

public class DeviceEnergy {
    public String value;
    public String unit;
    public String timeStamp;
    public String uuid;
    public boolean isFault;

    public DeviceEnergy(){}

    public DeviceEnergy(boolean fault){
            this.isFault = fault;
    }

}
