// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.device;

import java.util.List;

/** One function of a device that a scene action can set, with its data points. */
public class ActionDeviceDataPointList {
    private final String id;
    private final String productId;
    private final String functionName;
    private final String functionType;
    private final List<ActionDeviceDataPointDetail> dataPoints;

    public ActionDeviceDataPointList(String id, String productId, String functionName, String functionType,
                                     List<ActionDeviceDataPointDetail> dataPoints) {
        this.id = id;
        this.productId = productId;
        this.functionName = functionName;
        this.functionType = functionType;
        this.dataPoints = dataPoints;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getFunctionType() {
        return functionType;
    }

    public List<ActionDeviceDataPointDetail> getDataPoints() {
        return dataPoints;
    }
}
