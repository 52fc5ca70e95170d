/*
 * Top-level wrapper holding the config of a sign-in request.
 */
package com.privelor.auramaster.model;

public class TuyaSigin {

    public TuyaConfig config;

    public TuyaConfig getConfig() {
        return config;
    }

    public void setConfig(TuyaConfig config) {
        this.config = config;
    }
}
