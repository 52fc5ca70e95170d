/*
 * Payload holding the set_location entry with the new location string.
 */
package com.privelor.auramaster.model;

public class EditLocPayload {

    public SetLocation set_location;

    public void setSet_location(SetLocation set_location) {
        this.set_location = set_location;
    }

}
