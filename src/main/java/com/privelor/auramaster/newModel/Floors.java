/*
 * Serializable holder of a floor name and its Rooms; the one-argument constructor leaves rooms
 * null, so callers of getRooms must handle null.
 */
package com.privelor.auramaster.newModel;

import java.io.Serializable;
import java.util.List;

public class Floors implements Serializable {

    private String floorname;
    private List<Rooms> rooms;

    public Floors(String floorname, List<Rooms> rooms) {
        this.floorname = floorname;
        this.rooms = rooms;
    }

    public Floors(String floorname) {
        this.floorname = floorname;
    }

    public String getFloorname() {

        return floorname;
    }

    public List<Rooms> getRooms() {
        return rooms;
    }
}
