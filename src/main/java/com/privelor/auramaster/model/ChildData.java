/*
 * Serializable value object for one device entry: a display name, device and model names, an
 * appliance ID string and a numeric device type ID, all fixed at construction and read only
 * through getters.
 */
package com.privelor.auramaster.model;

import java.io.Serializable;

public class ChildData implements Serializable {

    private String name;
    /**
     * The constructor never assigns this, so getPoster returns null for every object built by the
     * constructor.
     */
    private String poster;
    private String DeviceName;
    private String ModelName;

    private String ApplianceID;
    private int DeviceTypeID;

    public ChildData(String name, String deviceName, String modelName, String applianceID, int deviceTypeID) {
        this.name = name;
        this.DeviceName = deviceName;
        this.ModelName = modelName;
        this.ApplianceID = applianceID;
        this.DeviceTypeID = deviceTypeID;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getModelName() {
        return ModelName;
    }

    public String getApplianceID() {
        return ApplianceID;
    }

    public int getDeviceTypeID() {
        return DeviceTypeID;
    }
}
