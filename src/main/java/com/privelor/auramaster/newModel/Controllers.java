package com.privelor.auramaster.newModel;

import com.google.gson.JsonObject;

/**
 * Keeps the end-device map as a raw JsonObject, which stays null until it is set.
 */
public class Controllers {
    private JsonObject enddeviceMap=null;

    public JsonObject getEnddeviceMap() {
        return enddeviceMap;
    }

    public void setEnddeviceMap(JsonObject enddeviceMap) {
        this.enddeviceMap = enddeviceMap;
    }
}
