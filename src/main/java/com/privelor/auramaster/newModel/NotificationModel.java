package com.privelor.auramaster.newModel;

/**
 * One row of the notification table as the notification list shows it: the appliance's name, the
 * message, and the floor and room it is in.
 */
public class NotificationModel {
    private final String name;
    private final String message;
    private final int floor;
    private final String room;

    public NotificationModel(String name, String message, int floor, String room) {
        this.name = name;
        this.message = message;
        this.floor = floor;
        this.room = room;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getFloor() {
        return floor;
    }

    public String getRoom() {
        return room;
    }
}
