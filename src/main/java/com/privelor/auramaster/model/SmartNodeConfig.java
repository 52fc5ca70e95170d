/*
 * Envelope for an add-appliance request: a module name under "module-name" and a payload that
 * wraps the add-appliance entry.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartNodeConfig {
    @JsonProperty("module-name")
    public String moduleName;
    public SmartNodePayload payload;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPayload(SmartNodePayload payload) {
        this.payload = payload;
    }
}
