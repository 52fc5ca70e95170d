package com.privelor.auramaster.device.config.Scenes;

import android.util.ArrayMap;

import java.util.List;

/**
 * The values a scene condition's data point can take, as the condition list shows them: type
 * "enum" with the choices in value, or "bool" with each label mapped to its [value, label] entry
 * in arrayMap.
 */
public class ConditionDpValesModel {

    private final String type;
    private final List<String> value;
    private final ArrayMap<String, List> arrayMap;

    public ConditionDpValesModel(List<String> value, String type) {
        this.value = value;
        this.type = type;
        this.arrayMap = null;
    }

    public ConditionDpValesModel(String type, ArrayMap<String, List> arrayMap) {
        this.type = type;
        this.arrayMap = arrayMap;
        this.value = null;
    }

    public String getType() {
        return type;
    }

    public List<String> getValue() {
        return value;
    }

    public ArrayMap<String, List> getArrayMap() {
        return arrayMap;
    }
}
