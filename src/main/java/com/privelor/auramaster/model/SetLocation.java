/*
 * Holds the new location string sent in a set_location request.
 */
package com.privelor.auramaster.model;

public class SetLocation {
    public String location;

    public void setLocation(String location) {
        this.location = location;
    }

}
