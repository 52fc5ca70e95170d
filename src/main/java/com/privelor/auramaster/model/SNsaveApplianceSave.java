/*
 * Save-appliance entry holding the endpoints map of the appliances to store.
 */
package com.privelor.auramaster.model;

public class SNsaveApplianceSave {

    public SNsaveApplianceEndPoints endpoints;

    public void setEndpoints(SNsaveApplianceEndPoints endpoints) {
        this.endpoints = endpoints;
    }
}
