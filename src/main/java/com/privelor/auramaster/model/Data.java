/*
 * Groups the device entries of one room with that room's name; the list is kept by reference, not
 * copied.
 */
package com.privelor.auramaster.model;

import java.util.List;

public class Data {

    private List<ChildData> list;
    private String roomname;

    public Data(List<ChildData> list, String roomname) {
        this.list = list;
        this.roomname = roomname;
    }


    public List<ChildData> getList() {
        return list;
    }



    public String getRoomname() {
        return roomname;
    }
}
