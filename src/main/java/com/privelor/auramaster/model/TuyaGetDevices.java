/*
 * Top-level wrapper holding the config of a device-list request.
 */
package com.privelor.auramaster.model;

public class TuyaGetDevices {

    public TuyaConfig config;

    public void setConfig(TuyaConfig config) {
        this.config = config;
    }
}
