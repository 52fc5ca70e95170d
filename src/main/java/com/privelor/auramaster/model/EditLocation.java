/*
 * Top-level wrapper holding the config of a location change request.
 */
package com.privelor.auramaster.model;

public class EditLocation {
    public EditLocConfig config;

    public void setConfig(EditLocConfig config) {
        this.config = config;
    }
}
