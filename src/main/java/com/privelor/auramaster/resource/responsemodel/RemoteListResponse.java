/*
 * Gson fills each field from the JSON key of the same name and leaves it null when the key is
 * absent. The getters return the stored text unchanged, so a caller that needs remote_index or an
 * id as a number must parse it itself.
 */
package com.privelor.auramaster.resource.responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An IR remote of a gateway device: its id, name, category and index (as text).
 */
public class RemoteListResponse {
    @SerializedName("remote_id")
    @Expose
    private String remote_id;
    @SerializedName("remote_name")
    @Expose
    private String remote_name;
    @SerializedName("category_id")
    @Expose
    private String category_id;
    @SerializedName("remote_index")
    @Expose
    private String remote_index;

    public String getRemote_id() {
        return remote_id;
    }

    public String getRemote_name() {
        return remote_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getRemote_index() {
        return remote_index;
    }
}
