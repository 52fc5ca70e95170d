/*
 * Maps appliance ID strings to their capability lists; it starts as an empty HashMap, and the
 * setter replaces it whole.
 */
package com.privelor.auramaster.model;

import java.util.HashMap;
import java.util.Map;

public class apEndpoints {
    Map<String, apCapabilities> applianceId = new HashMap<>();

    public Map<String, apCapabilities> getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(Map<String, apCapabilities> applianceId) {
        this.applianceId = applianceId;
    }
}
