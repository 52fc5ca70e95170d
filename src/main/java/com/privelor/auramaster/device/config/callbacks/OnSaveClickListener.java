/*
 * Callback delivering an untyped selected value with its position and a dp_value string.
 */
package com.privelor.auramaster.device.config.callbacks;

public interface OnSaveClickListener {
    void selectedValues(Object values,int position,String dp_value);

}
