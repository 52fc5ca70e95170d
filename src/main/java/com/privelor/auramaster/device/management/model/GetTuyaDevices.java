/*
 * Top-level wrapper around one Config, giving the nesting config, then payload, then get-devices.
 */
package com.privelor.auramaster.device.management.model;

public class GetTuyaDevices {

    public Config config;

    public Config getConfig ()
    {
        return config;
    }

    public void setConfig (Config config)
    {
        this.config = config;
    }
}
