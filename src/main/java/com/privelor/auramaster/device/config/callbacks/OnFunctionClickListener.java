/*
 * Callback for two kinds of click: a position with a list of action data-point details, or a
 * position with one condition item detail.
 */
package com.privelor.auramaster.device.config.callbacks;

import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;

import java.util.List;

public interface OnFunctionClickListener {
    void onItemClick(int position, List<ActionDeviceDataPointDetail> dataPoint);
    void onItemConditionClick(int position, ConditionItemDetail conditionDataPoint);
}
