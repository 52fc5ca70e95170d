/*
 * Carries a KNX endpoint and its controller between screens as one value with final fields. The
 * public constructor takes all fifteen fields, and the Parcel constructor rebuilds them from
 * writeToParcel's output in the same order. The JSONObject of group addresses is written as its
 * text and parsed back. It comes out null when it was null or when its text does not parse.
 */
package com.privelor.auramaster.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One KNX endpoint of final.json with its controller: the endpoint's fields, the controller's
 * name and ip, and the endpoint's "group_addresses" object from the controller's properties.
 * Parcelable (group_add travels as its JSON text).
 */
public class KNXEditModel implements Parcelable {

    private final String id;
    private final String name;
    private final int floor;
    private final String roomname;
    private final String manufacturer;
    private final String model;
    private final String type;
    private final String owner;
    private final int permissions;
    private final String master;
    private final String[] capabilities;
    private final String macid;
    private final String devicename;
    private final String ip;
    /**
     * Held by reference, not copied, and the getter hands out the same object, so changes a caller
     * makes show in this model; only a parcelled copy is separate.
     */
    private final JSONObject group_add;

    public KNXEditModel(String id, String name, int floor, String roomname, String manufacturer, String model,
                        String type, String owner, int permissions, String master, String[] capabilities,
                        String macid, String devicename, String ip, JSONObject group_add) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.ip = ip;
        this.group_add = group_add;
    }

    /**
     * Reads must follow writeToParcel's order and types field for field; a reordered or missing
     * read shifts every later value.
     */
    protected KNXEditModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        floor = in.readInt();
        roomname = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        type = in.readString();
        owner = in.readString();
        permissions = in.readInt();
        master = in.readString();
        // createStringArray mirrors writeStringArray, so a null array written comes back as null.
        capabilities = in.createStringArray();
        macid = in.readString();
        devicename = in.readString();
        ip = in.readString();
        // The text written by writeToParcel; null here means the model had no group addresses.
        String groups = in.readString();
        JSONObject parsed = null;
        if (groups != null) {
            try {
                parsed = new JSONObject(groups);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        group_add = parsed;
    }

    public static final Creator<KNXEditModel> CREATOR = new Creator<KNXEditModel>() {
        @Override
        public KNXEditModel createFromParcel(Parcel in) {
            return new KNXEditModel(in);
        }

        @Override
        public KNXEditModel[] newArray(int size) {
            return new KNXEditModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(floor);
        dest.writeString(roomname);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(type);
        dest.writeString(owner);
        dest.writeInt(permissions);
        dest.writeString(master);
        dest.writeStringArray(capabilities);
        dest.writeString(macid);
        dest.writeString(devicename);
        dest.writeString(ip);
        // JSONObject.toString gives the JSON text that the Parcel constructor parses back; a null
        // object is written as a null string.
        dest.writeString(group_add != null ? group_add.toString() : null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFloor() {
        return floor;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getType() {
        return type;
    }

    public String getMaster() {
        return master;
    }

    /**
     * Returns the held array itself, so a caller's changes to it change this model.
     */
    public String[] getCapabilities() {
        return capabilities;
    }

    public String getDevicename() {
        return devicename;
    }

    public JSONObject getGroup_add() {
        return group_add;
    }
}
