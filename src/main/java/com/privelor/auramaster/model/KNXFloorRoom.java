/*
 * Parcelable record of a device name, an endpoint name, an integer floor, a room name and a list
 * of KNXEditModel entries, so the whole set can be put into an Intent or Bundle and rebuilt on the
 * other side. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.privelor.auramaster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class KNXFloorRoom implements Parcelable {
    String endpoint_name;
    String device_name;
    int floor;
    String room;
    ArrayList<KNXEditModel> knxEditModel;

    public int getFloor() {
        return floor;
    }
    /**
     * Takes the device name before the endpoint name, the reverse of the parcel order; swapping
     * the arguments silently swaps the two names.
     */
    public KNXFloorRoom(String device_name, String endpoint_name, int floor, String room, ArrayList<KNXEditModel> knxEditModel) {
        this.floor = floor;
        this.room = room;
        this.device_name = device_name;
        this.endpoint_name = endpoint_name;
        this.knxEditModel = knxEditModel;
    }

    /**
     * Reads the endpoint name, device name, floor, room and then the typed list; any change must
     * be mirrored in writeToParcel, or values land in the wrong fields.
     */
    protected KNXFloorRoom(Parcel in) {
        endpoint_name = in.readString();
        device_name = in.readString();
        floor = in.readInt();
        room = in.readString();
        // A list written as null comes back as null, and each element is rebuilt through
        // KNXEditModel.CREATOR.
        knxEditModel = in.createTypedArrayList(KNXEditModel.CREATOR);
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public ArrayList<KNXEditModel> getKnxEditModel() {
        return knxEditModel;
    }

    public void setKnxEditModel(ArrayList<KNXEditModel> knxEditModel) {
        this.knxEditModel = knxEditModel;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public void setEndpoint_name(String endpoint_name) {
        this.endpoint_name = endpoint_name;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }



    public static final Creator<KNXFloorRoom> CREATOR = new Creator<KNXFloorRoom>() {
        @Override
        public KNXFloorRoom createFromParcel(Parcel in) {
            return new KNXFloorRoom(in);
        }

        @Override
        public KNXFloorRoom[] newArray(int size) {
            return new KNXFloorRoom[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read by KNXFloorRoom(Parcel)
        dest.writeString(endpoint_name);
        dest.writeString(device_name);
        dest.writeInt(floor);
        dest.writeString(room);
        dest.writeTypedList(knxEditModel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }
}
