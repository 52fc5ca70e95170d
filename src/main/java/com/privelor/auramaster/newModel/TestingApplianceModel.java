/*
 * Holds one appliance entry, built in one of three shapes: an error message alone, a control type
 * with an IP and an address, or floor, device, type and room names with an error. Entries sort by
 * the number in the third dash-separated part of their address.
 */
package com.privelor.auramaster.newModel;

import android.util.Log;

import com.privelor.auramaster.AuraApplication;

public class TestingApplianceModel implements Comparable<TestingApplianceModel> {

    public static final int POWER_TYPE = 0;
    public static final String POWER = "power";
    public static final int LEVEL_TYPE = 1;
    public static final String LEVEL = "level";
    public static final int RGBW_TYPE = 2;
    /**
     * Only the three-argument constructor sets type; the other constructors leave it at 0, which
     * equals POWER_TYPE.
     */
    public int type;
    public String ip;
    public String address;
    public String error;
    private String floor_no;
    private String device_name;
    private String device_type;
    private String room_name;

    public TestingApplianceModel(String error) {
        this.error = error;
    }
    public TestingApplianceModel(int type, String ip, String address) {
        this.type = type;
        this.ip = ip;
        this.address = address;
    }

    public TestingApplianceModel(String floor_no, String device_name, String device_type, String room_name, String error) {
        this.floor_no = floor_no;
        this.device_name = device_name;
        this.device_type = device_type;
        this.room_name = room_name;
        this.error = error;
    }

    public String getFloor_no() {
        return floor_no;
    }
    public String get_Error() {
        return error;
    }

    public void setFloor_no(String floor_no) {
        this.floor_no = floor_no;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    @Override
    public int compareTo(TestingApplianceModel o) {
        // Both values start at 0. If this address fails to parse, the catch skips parsing o's
        // address too, and the result is 0. If only o's address fails, the result is seq itself.
        int seq = 0, otherSeq = 0;
        try {
            // For "x-y-5" the split gives "5", so seq is 5. Against "x-y-12" the result is 5 - 12
            // = -7, which places this entry first.
            seq = Integer.parseInt(address.split("-")[2]);
            Log.i(AuraApplication.TAG, "compareTo: seq " + seq);
            otherSeq = Integer.parseInt(o.address.split("-")[2]);
            Log.i(AuraApplication.TAG, "compareTo: otherSeq " + otherSeq);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (seq - otherSeq);
    }
}
