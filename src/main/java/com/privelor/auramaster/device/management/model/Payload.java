/*
 * Payload body whose one member maps to the JSON key "get-devices", which cannot be a Java field
 * name.
 */
package com.privelor.auramaster.device.management.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Payload{
    @JsonProperty("get-devices")
    public GetDevices getDevices;

    public GetDevices getGetDevices() {
        return getDevices;
    }

    public void setGetDevices(GetDevices getDevices) {
        this.getDevices = getDevices;
    }
}
