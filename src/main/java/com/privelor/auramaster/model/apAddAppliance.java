/*
 * Add-appliance entry holding the endpoints object; the setter and getter wrap one public field.
 */
package com.privelor.auramaster.model;

public class apAddAppliance {
    public apEndpoints apEndpoints;

    public void setApEndpoints(apEndpoints endpoints) {
        apEndpoints = endpoints;
    }

    public apEndpoints getApEndpoints() {
        return apEndpoints;
    }
}
