/*
 * Callback reporting a clicked position together with a string naming the kind of click.
 */
package com.privelor.auramaster.device.config.callbacks;

public interface OnDeviceClickListener {
    void onItemClick(int position, String clickType);

}
