/*
 * Gson model for a set of remote indexes: the remote_index_list array plus a total_count.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteIndexList {

    @SerializedName("remote_index_list")
    @Expose
    private List<RemoteIndex> remoteIndexList = null;
    /**
     * totalCount is read from the JSON as given and is not derived from the list, so it can differ
     * from the list's size.
     */
    @SerializedName("total_count")
    @Expose
    private Integer totalCount;

    public List<RemoteIndex> getRemoteIndexList() {
        return remoteIndexList;
    }

    public void setRemoteIndexList(List<RemoteIndex> remoteIndexList) {
        this.remoteIndexList = remoteIndexList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

}
