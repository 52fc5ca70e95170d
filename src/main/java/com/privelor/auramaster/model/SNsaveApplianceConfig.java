/*
 * Config level of the save-appliance request, holding only its payload.
 */
package com.privelor.auramaster.model;

public class SNsaveApplianceConfig {
    public SNsaveAppliancePayload payload;

    public void setPayload(SNsaveAppliancePayload payload) {
        this.payload = payload;
    }
}
