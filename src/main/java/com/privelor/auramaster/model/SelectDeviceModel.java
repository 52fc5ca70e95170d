/*
 * Parcelable pair of an integer key and a selection flag, so a list of device choices can be
 * passed in an Intent or Bundle and rebuilt.
 */
package com.privelor.auramaster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectDeviceModel implements Parcelable {
    private int key;
    private boolean is_selected;


    public SelectDeviceModel(int key) {
        this.key = key;
    }
    /**
     * Leaves the key at 0 and the flag false.
     */
    public SelectDeviceModel() {
    }


    /**
     * Mirrors writeToParcel: the int key first, then one byte, where any non-zero value means
     * selected.
     */
    protected SelectDeviceModel(Parcel in) {
        key = in.readInt();
        is_selected = in.readByte() != 0;
    }

    public static final Creator<SelectDeviceModel> CREATOR = new Creator<SelectDeviceModel>() {
        @Override
        public SelectDeviceModel createFromParcel(Parcel in) {
            return new SelectDeviceModel(in);
        }

        @Override
        public SelectDeviceModel[] newArray(int size) {
            return new SelectDeviceModel[size];
        }
    };

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        // Stored as byte 1 for true and 0 for false to match the read side.
        dest.writeByte((byte) (is_selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
