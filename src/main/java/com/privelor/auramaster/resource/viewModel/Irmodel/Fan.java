/*
 * Gson-mapped pair of a numeric fan value and its name, read from the fan and fan_name fields.
 * Both stay null when the JSON omits them.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fan {

    @SerializedName("fan")
    @Expose
    private Integer fan;
    @SerializedName("fan_name")
    @Expose
    private String fanName;

    public Integer getFan() {
        return fan;
    }

    public void setFan(Integer fan) {
        this.fan = fan;
    }

    public String getFanName() {
        return fanName;
    }

    public void setFanName(String fanName) {
        this.fanName = fanName;
    }

}
