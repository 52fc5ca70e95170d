/*
 * Payload whose single field is written under "add-appliance" and wraps the endpoints of the
 * appliances to add.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class apDataModal {
    @JsonProperty("add-appliance")
    public apAddAppliance apAddAppliance;

    public void setApAddAppliance(apAddAppliance addAppliance) {
        apAddAppliance = addAppliance;
    }

    public apAddAppliance getApAddAppliance() {
        return apAddAppliance;
    }
}
