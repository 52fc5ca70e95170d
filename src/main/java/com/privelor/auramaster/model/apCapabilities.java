/*
 * Holds one appliance's capability strings; the array is stored and returned without copying.
 */
package com.privelor.auramaster.model;

public class apCapabilities {
    public String capabilities[];

    public String[] getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String[] capabilities) {
        this.capabilities = capabilities;
    }
}
