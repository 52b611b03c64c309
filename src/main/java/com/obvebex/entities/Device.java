/*
 * Holds one metering device's identity, flags, meter reading and metering type, and passes it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must read
 * and write the fields in the same order and with the same encodings, so adding or reordering a
 * field means changing both together. CREATOR rebuilds objects through the Parcel constructor.
 * getType turns the meteringType string into a Type through the nested enum's lookup.
 */
package com.obvebex.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

    private String deviceId;
    private String hwModel;
    private boolean centerMeter;
    private boolean isDincRail;
    private boolean isLiveUsage;
    private boolean isOnline;
    private boolean isProducer;
    private boolean isSwitchable;
    private boolean isSwitchedOn;
    private float meterIndexValue;
    private String name;
    private String meteringType;

    private int orderKey;

    /**
     * Each constant carries the metering-type string it matches; PLUG's is empty, so an empty
     * string maps to PLUG directly.
     */
    public enum Type {
        THERMOSTAT("thermostat"), GAS("gas"), WATER("water"), ELECTRICITY("electricity"), PLUG("");

        private  String mTypeValue;

        Type(String value){
            this.mTypeValue = value;
        }

        // unknown metering types fall back to PLUG
        private static Type getTypeValue(String value){
            // Matching uses equals on the stored value, so it is case-sensitive, and a null
            // argument matches nothing and falls through to PLUG.
            for( Type type: Type.values()){
                if(type.mTypeValue.equals(value)) {
                   return type;
                }
            }
            return PLUG;
        }
    }


    /**
     * Leaves strings null, booleans false and numbers zero until the setters fill them.
     */
    public Device() {
    }

    public Device(Parcel in){
        // Fields are read back in exactly the order writeToParcel writes them; a mismatch would
        // shift every later value.
        deviceId = in.readString();
        hwModel = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any other byte reads as
        // false.
        centerMeter = (in.readByte() == 1);
        isDincRail = (in.readByte() == 1);
        isLiveUsage = (in.readByte() == 1);
        isOnline = (in.readByte() == 1);
        isProducer = (in.readByte() == 1);
        isSwitchable = (in.readByte() == 1);
        isSwitchedOn = (in.readByte() == 1);
        meterIndexValue = in.readFloat();
        name = in.readString();
        meteringType = in.readString();
        orderKey = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(hwModel);
        // Each boolean is written as a single byte to match the readByte() == 1 checks in the
        // Parcel constructor.
        dest.writeByte((byte) (centerMeter ? 1 : 0));
        dest.writeByte((byte) (isDincRail ? 1 : 0));
        dest.writeByte((byte) (isLiveUsage ? 1 : 0));
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isProducer ? 1 : 0));
        dest.writeByte((byte) (isSwitchable ? 1 : 0));
        dest.writeByte((byte) (isSwitchedOn ? 1 : 0));
        dest.writeFloat(meterIndexValue);
        dest.writeString(name);
        dest.writeString(meteringType);
        dest.writeInt(orderKey);
    }

    /**
     * Lets Parcel code rebuild Device objects and arrays of them; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHwModel() {
        return hwModel;
    }

    public void setHwModel(String hwModel) {
        this.hwModel = hwModel;
    }

    public boolean isCenterMeter() {
        return centerMeter;
    }

    public void setCenterMeter(boolean centerMeter) {
        this.centerMeter = centerMeter;
    }

    public boolean isDincRail() {
        return isDincRail;
    }

    public void setDincRail(boolean isDincRail) {
        this.isDincRail = isDincRail;
    }

    public boolean isLiveUsage() {
        return isLiveUsage;
    }

    public void setLiveUsage(boolean isLiveUsage) {
        this.isLiveUsage = isLiveUsage;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isProducer() {
        return isProducer;
    }

    public void setProducer(boolean isProducer) {
        this.isProducer = isProducer;
    }

    public boolean isSwitchable() {
        return isSwitchable;
    }

    public void setSwitchable(boolean isSwitchable) {
        this.isSwitchable = isSwitchable;
    }

    public boolean isSwitchedOn() {
        return isSwitchedOn;
    }

    public void setSwitchedOn(boolean isSwitchedOn) {
        this.isSwitchedOn = isSwitchedOn;
    }

    public float getMeterIndexValue() {
        return meterIndexValue;
    }

    public void setMeterIndexValue(float meterIndexValue) {
        this.meterIndexValue = meterIndexValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeteringType() {
        return meteringType;
    }

    public void setMeteringType(String meteringType) {
        this.meteringType = meteringType;
    }

    public int getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(int orderKey) {
        this.orderKey = orderKey;
    }

    // a plug acting as center meter counts as electricity
    public Type getType(){
        // For example, meteringType "gas" gives GAS, while "foo" gives PLUG, which becomes
        // ELECTRICITY when centerMeter is true.
        Type type = Type.getTypeValue(meteringType);
        return type ==  Type.PLUG?isCenterMeter() ? Type.ELECTRICITY : Type.PLUG:type;
    }

}
