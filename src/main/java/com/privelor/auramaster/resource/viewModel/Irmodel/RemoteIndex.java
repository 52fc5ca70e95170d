/*
 * Gson model wrapping a single remote_index value, which is null when the field is absent.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteIndex {

    @SerializedName("remote_index")
    @Expose
    private Integer remoteIndex;

    public Integer getRemoteIndex() {
        return remoteIndex;
    }

    public void setRemoteIndex(Integer remoteIndex) {
        this.remoteIndex = remoteIndex;
    }

}
