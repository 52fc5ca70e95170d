package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One mode of an air conditioner's remote: its name and, per temperature, the fan speeds it
 * offers ("mode_name", "temp_list" → "fan_list").
 */
public class KeyRange {
    @SerializedName("mode_name")
    @Expose
    private String modeName;
    @SerializedName("temp_list")
    @Expose
    private List<Temp> tempList;

    public String getModeName() {
        return modeName;
    }

    public List<Temp> getTempList() {
        return tempList;
    }

    /** One temperature of a mode, with its fan speeds. */
    public static class Temp {
        @SerializedName("fan_list")
        @Expose
        private List<Fan> fanList;

        public List<Fan> getFanList() {
            return fanList;
        }
    }
}
