package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An air conditioner's state as the gateway reports it (IRACStatus), each value as text: mode
 * index, temperature and fan (wind) index.
 */
public class AcStatusModel {
    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("temp")
    @Expose
    private String temp;
    @SerializedName("wind")
    @Expose
    private String wind;

    public String getMode() {
        return mode;
    }

    public String getTemp() {
        return temp;
    }

    public String getWind() {
        return wind;
    }
}
