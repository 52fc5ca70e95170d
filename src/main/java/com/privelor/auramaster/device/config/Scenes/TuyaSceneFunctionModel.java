package com.privelor.auramaster.device.config.Scenes;

import android.util.ArrayMap;

import java.util.ArrayList;

/**
 * The values a scene action's data point can take, as the value sheet lists them: type "enum"
 * with the choices in value, "value" with the maximum as value's only entry, or "bool" with
 * label → value pairs in arrayMap.
 */
public class TuyaSceneFunctionModel {

    private final String type;
    private final ArrayList<String> value;
    private final ArrayMap<String, Object> arrayMap;

    public TuyaSceneFunctionModel(ArrayList<String> value, String type) {
        this.value = value;
        this.type = type;
        this.arrayMap = null;
    }

    public TuyaSceneFunctionModel(String type, ArrayMap<String, Object> arrayMap) {
        this.type = type;
        this.arrayMap = arrayMap;
        this.value = null;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public ArrayMap<String, Object> getArrayMap() {
        return arrayMap;
    }
}
