/*
 * Body of the controller edit: a controller ID, a device type and an edit object, the last read by
 * Jackson through the annotated getter under the key "edit".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EditKnxIpInterface {
    public String controller_id;
    public String devicetype;
    Edit edit;

    @JsonProperty("edit")
    public Edit getEdit() {
        return edit;
    }

    public void setEdit(Edit edit) {
        this.edit = edit;
    }

    public void setController_id(String controller_id) {
        this.controller_id = controller_id;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
