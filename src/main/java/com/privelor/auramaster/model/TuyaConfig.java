/*
 * Shared envelope for the sign-in and device-list requests, pairing a module name written as
 * "module-name" with a payload that may hold either entry or both.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TuyaConfig {
    @JsonProperty("module-name")
    public String moduleName;
    public TuyaPayload payload;


    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public TuyaPayload getPayload() {
        return payload;
    }

    public void setPayload(TuyaPayload payload) {
        this.payload = payload;
    }


}
