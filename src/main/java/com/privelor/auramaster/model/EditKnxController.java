/*
 * Top-level wrapper holding the config of a controller edit request.
 */
package com.privelor.auramaster.model;

public class EditKnxController {

    public EditKnxConfig config;

    public void setConfig(EditKnxConfig config) {
        this.config = config;
    }
}
