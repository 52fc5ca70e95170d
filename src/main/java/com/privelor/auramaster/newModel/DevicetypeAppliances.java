/*
 * Serializable wrapper around a list of Endpoints; Java serialization of it succeeds only if every
 * Endpoints element is itself Serializable.
 */
package com.privelor.auramaster.newModel;

import java.io.Serializable;
import java.util.ArrayList;

public class DevicetypeAppliances implements Serializable {
    private ArrayList<Endpoints> devicetypeappliances;

    public ArrayList<Endpoints> getDevicetypeappliances() {
        return devicetypeappliances;
    }

    public DevicetypeAppliances(ArrayList<Endpoints> devicetypeappliances) {
        this.devicetypeappliances = devicetypeappliances;
    }
}
