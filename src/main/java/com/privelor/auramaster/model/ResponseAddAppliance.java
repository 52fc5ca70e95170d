/*
 * Response to an add-appliance call, mapping each key of the JSON "endpoints" object to its
 * ResponseDynamicAids value through the annotated getter.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class ResponseAddAppliance {
    HashMap<String, ResponseDynamicAids> endpoints;

    @JsonProperty("endpoints")
    public HashMap<String, ResponseDynamicAids> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(HashMap<String, ResponseDynamicAids> endpoints) {
        this.endpoints = endpoints;
    }

}
