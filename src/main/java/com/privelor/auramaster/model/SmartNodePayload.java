/*
 * Payload of the add-appliance request; its field is written under the JSON key "add-appliance".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartNodePayload  {
    @JsonProperty("add-appliance")
    public Add_appliance add_appliance;

    public void setAdd_appliance(Add_appliance add_appliance) {
        this.add_appliance = add_appliance;
    }
}
