/*
 * Serializable wrapper around a String array; the constructor is package-private, and
 * getCapabilities returns the stored array itself.
 */
package com.privelor.auramaster.newModel;

import java.io.Serializable;

//This model is for the capabilities
public class Capabilities implements Serializable {
    private String[] capabilities;

    Capabilities(String[] capabilities)
    {
        this.capabilities=capabilities;
    }

    public String[] getCapabilities() {
        return capabilities;
    }
}
