/*
 * Three constructors fill separate fields: device types with the appliance list, the room name
 * alone, or the endpoint list alone; every field a constructor skips stays null. Serialization
 * works only when the Endpoint and DevicetypeAppliances elements are themselves serializable.
 */
package com.privelor.auramaster.newModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Rooms implements Serializable {

    private String roomname;
    private List<Endpoint> endpoints;
    private ArrayList<String> devicetypes;
    private ArrayList<DevicetypeAppliances> appliancelist;

    public ArrayList<String> getDevicetypes() {
        return devicetypes;
    }

    public ArrayList<DevicetypeAppliances> getAppliancelist() {
        return appliancelist;
    }

    public Rooms(ArrayList<String> devicetypes, ArrayList<DevicetypeAppliances> appliancelist) {
        this.devicetypes = devicetypes;
        this.appliancelist = appliancelist;
    }

    public Rooms(String roomname) {
        this.roomname = roomname;
    }

    public Rooms(List<Endpoint> endpoints) {

        this.endpoints = endpoints;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public String getRoomname() {

        return roomname;
    }
}
