package com.privelor.auramaster.newModel;

/**
 * An endpoint of the controller's appliances document as the endpoint list shows it: name, floor
 * and room name.
 */
public class EndpointsDetails {
    private final String name;
    private final String floor;
    private final String roomname;

    public EndpointsDetails(String name, String floor, String roomname) {
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
    }

    public String getName() {
        return name;
    }

    public String getFloor() {
        return floor;
    }

    public String getRoomname() {
        return roomname;
    }
}
