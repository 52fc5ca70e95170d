/*
 * Callback for picked values: boolean and range picks pass an id and position, and enum picks also
 * pass a map of enum values.
 */
package com.privelor.auramaster.device.config.callbacks;

import java.util.HashMap;

public interface OnValueClickListener {
    void selectedBoolValue(String id,int position);
    void selectedRangeValue(String id,int position);
    void selectedEnumValue(String key,int position,HashMap<String,Object> enumValues);

}
