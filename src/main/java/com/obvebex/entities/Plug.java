/*
 * Plug data passed between components as a Parcelable of five strings. Its fields can be set, but
 * they are read only when the object is written to a parcel.
 */
package com.obvebex.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Plug implements Parcelable {

    private String id;
    private String name;
    private String serialNumber;
    private String online;
    private String status;

    public Plug() {
    }

    public Plug(Parcel in) {
        // Must read in the order writeToParcel writes: id, name, serial number, online, status. A
        // change to one needs the same change to the other.
        id = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        online = in.readString();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeString(online);
        dest.writeString(status);
    }

    /**
     * Readers of a parcel find this raw-typed creator by the name CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Plug createFromParcel(Parcel in) {
            return new Plug(in);
        }

        public Plug[] newArray(int size) {
            return new Plug[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
