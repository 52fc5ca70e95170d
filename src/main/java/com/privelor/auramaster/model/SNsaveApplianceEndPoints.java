/*
 * Maps each appliance ID string to its SNsaveApplianceID entry; it starts as an empty HashMap, so
 * iteration order is not fixed.
 */
package com.privelor.auramaster.model;

import java.util.HashMap;
import java.util.Map;

public class SNsaveApplianceEndPoints {
    Map<String, SNsaveApplianceID> applianceId = new HashMap<>();

    public Map<String, SNsaveApplianceID> getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(Map<String, SNsaveApplianceID> applianceId) {
        this.applianceId = applianceId;
    }
}
