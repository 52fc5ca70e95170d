/*
 * Envelope for an edit-controller request: a module name under "module-name" and a payload that
 * wraps the controller edit details.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EditKnxConfig {
    @JsonProperty("module-name")
    public String moduleName;
    public EditKnxPayload payload;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setEditPayload(EditKnxPayload editPayload) {
        this.payload = editPayload;
    }
}
