/*
 * Callback that passes one string value to its implementer when an item is clicked.
 */
package com.privelor.auramaster.device.config.callbacks;

public interface OnConditionDpListener {
    void OnItemClick(String value);
}
