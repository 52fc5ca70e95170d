/*
 * Gson model whose three String fields map to JSON keys of the same names. @Expose keeps them in
 * output from a Gson set to handle only exposed fields. The empty public constructor lets an
 * instance exist before Gson or the setters fill it.
 */
package com.privelor.auramaster.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel_Endpoint {
    @Expose
    @SerializedName("tuya_id")
    private String tuya_id;
    @Expose
    @SerializedName("tuya_local_key")
    private String tuya_local_key;
    @Expose
    @SerializedName("tuya_name")
    private String tuya_name;

    public Channel_Endpoint(){
    }
    public String getTuya_id() {
        return tuya_id;
    }

    public void setTuya_id(String tuya_id) {
        this.tuya_id = tuya_id;
    }

    public String getTuya_local_key() {
        return tuya_local_key;
    }

    public void setTuya_local_key(String tuya_local_key) {
        this.tuya_local_key = tuya_local_key;
    }

    public String getTuya_name() {
        return tuya_name;
    }

    public void setTuya_name(String tuya_name) {
        this.tuya_name = tuya_name;
    }
}
