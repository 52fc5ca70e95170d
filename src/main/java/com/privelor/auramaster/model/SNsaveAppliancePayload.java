/*
 * Payload of the save request; its single field is written under the JSON key "save-appliance".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SNsaveAppliancePayload {
    @JsonProperty("save-appliance")
    public SNsaveApplianceSave save_appliance;

    public void setSave_appliance(SNsaveApplianceSave save_appliance) {
        this.save_appliance = save_appliance;
    }
}
