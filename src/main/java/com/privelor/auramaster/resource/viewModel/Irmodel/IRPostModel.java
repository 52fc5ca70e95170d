package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of every request to the IR cloud gateway: the operation it asks for ("IRGetDevices",
 * "IRGetCategories", "IRSupportedKeys", ...) and that operation's payload object.
 */
public class IRPostModel {
    @SerializedName("request")
    @Expose
    private String request;
    @SerializedName("payload")
    @Expose
    private JsonObject payload;

    public IRPostModel(String request, JsonObject payload) {
        this.request = request;
        this.payload = payload;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
