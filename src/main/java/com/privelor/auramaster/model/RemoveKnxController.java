/*
 * Serializable top-level wrapper for the controller delete request, holding its Config envelope.
 */
package com.privelor.auramaster.model;

import java.io.Serializable;

public class RemoveKnxController implements Serializable {

    public Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
