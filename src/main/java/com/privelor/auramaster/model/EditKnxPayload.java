/*
 * Payload of the controller edit request; its single field is written under the JSON key
 * "edit-controller".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EditKnxPayload {

    @JsonProperty("edit-controller")
    public EditKnxIpInterface editKnxIpInterface;

    public void setEditKnxIpInterface(EditKnxIpInterface editKnxIpInterface) {
        this.editKnxIpInterface = editKnxIpInterface;
    }
}
