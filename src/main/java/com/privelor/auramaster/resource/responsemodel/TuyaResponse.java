package com.privelor.auramaster.resource.responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The gateway's reply listing a device's IR remotes: {"success": ..., "result": [remotes]}.
 */
public class TuyaResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("result")
    @Expose
    private List<RemoteListResponse> result;

    public boolean isSuccess() {
        return success;
    }

    public List<RemoteListResponse> getResult() {
        return result;
    }
}
