// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.device;

/**
 * A data point that a scene action can set. dpProperty is the schema's property JSON; valueRangeJson is a JSON
 * array text of [value, label] pairs.
 */
public class ActionDeviceDataPointDetail {
    private final int dpId;
    private final String dpCode;
    private final String dpName;
    private final String dpProperty;
    private final String valueRangeDisplay;
    private final String valueRangeJson;

    public ActionDeviceDataPointDetail(int dpId, String dpCode, String dpName, String dpProperty,
                                       String valueRangeDisplay, String valueRangeJson) {
        this.dpId = dpId;
        this.dpCode = dpCode;
        this.dpName = dpName;
        this.dpProperty = dpProperty;
        this.valueRangeDisplay = valueRangeDisplay;
        this.valueRangeJson = valueRangeJson;
    }

    public int getDpId() {
        return dpId;
    }

    public String getDpCode() {
        return dpCode;
    }

    public String getDpName() {
        return dpName;
    }

    public String getDpProperty() {
        return dpProperty;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public String getValueRangeJson() {
        return valueRangeJson;
    }
}
