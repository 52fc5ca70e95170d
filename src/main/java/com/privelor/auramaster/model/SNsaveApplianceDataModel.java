/*
 * Top-level wrapper holding the config of a save-appliance request.
 */
package com.privelor.auramaster.model;

public class SNsaveApplianceDataModel {
    public SNsaveApplianceConfig config;

    public void setConfig(SNsaveApplianceConfig config) {
        this.config = config;
    }
}
