/*
 * Parcelable model of a controller identified by devicename and macid, which Gson also maps from
 * JSON keys of the same names. It can hold a map of Enddevice objects keyed by string, which is
 * set only through setEnddeviceMap.
 */
package com.privelor.auramaster.newModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class Controller implements Parcelable {
    @Expose
    @SerializedName("devicename")
    private String devicename;

    public Controller(String devicename) {
        this.devicename = devicename;
    }

    public Controller(String devicename, ArrayList<Enddevice> arrayList) {
        this.devicename = devicename;
    }

    public Map<String, Enddevice> getEnddeviceMap() {
        return enddeviceMap;
    }

    public void setEnddeviceMap(Map<String, Enddevice> enddeviceMap) {
        this.enddeviceMap = enddeviceMap;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    /**
     * Starts null, and neither public constructor fills it.
     */
    private Map<String, Enddevice> enddeviceMap=null;

    /**
     * Reads devicename and then macid, the same order writeToParcel writes them; changing one
     * order without the other swaps the two strings. enddeviceMap is not carried, so an
     * unparcelled copy has it null.
     */
    private Controller(Parcel in)
    {
        devicename=in.readString();
        macid=in.readString();
    }


    /**
     * Required by Parcelable so Android can rebuild Controller objects and arrays from a Parcel.
     */
    public static final Creator<Controller> CREATOR = new Creator<Controller>() {
        @Override
        public Controller createFromParcel(Parcel in) {
            return new Controller(in);
        }

        @Override
        public Controller[] newArray(int size) {
            return new Controller[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devicename);
        dest.writeString(this.macid);
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }
    @Expose
    @SerializedName("macid")
    private String macid;
}
