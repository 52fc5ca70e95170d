package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key of a remote: its id and its name ("power", "mute", "ok", ...).
 */
public class Key {
    @SerializedName("key_id")
    @Expose
    private Integer keyId;
    @SerializedName("key_name")
    @Expose
    private String keyName;

    public Integer getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }
}
