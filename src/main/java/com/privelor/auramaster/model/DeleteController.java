/*
 * Innermost part of the delete request, carrying the controller ID written under the JSON key
 * "controller-id".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeleteController {
    @JsonProperty("controller-id")
   public String controllerId;

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

}
