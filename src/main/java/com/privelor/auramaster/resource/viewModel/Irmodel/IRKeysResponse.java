package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The gateway's reply to IRSupportedKeys: {"success": ..., "result": {the remote's keys}}.
 */
public class IRKeysResponse {
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("result")
    @Expose
    private KeyResult result;

    /** False when the reply carries no flag. */
    public Boolean getSuccess() {
        return success != null && success;
    }

    public KeyResult getResult() {
        return result;
    }
}
