/*
 * Envelope for a location change request: a module name under "module-name" and a payload that
 * wraps the set_location entry.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EditLocConfig {
    @JsonProperty("module-name")
    public String moduleName;
    public EditLocPayload payload;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setEditPayload(EditLocPayload editPayload) {
        this.payload = editPayload;
    }

}
