/*
 * Payload of the delete request; its single field is written under the JSON key
 * "delete-controller".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeletePayload {
    @JsonProperty("delete-controller")
    public DeleteController deleteController;

    public void setDeleteController(DeleteController deleteController) {
        this.deleteController = deleteController;
    }
}
