/*
 * Request envelope for deleting a controller: a module name written as "module-name" plus a
 * payload that wraps the delete-controller entry.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Config {
    @JsonProperty("module-name")
    public String moduleName;
    public DeletePayload payload;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setDeletePayload(DeletePayload deletePayload) {
        this.payload = deletePayload;
    }

}
