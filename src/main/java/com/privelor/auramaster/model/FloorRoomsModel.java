/*
 * Wraps a map from integer keys to lists of JSON objects, and keeps and returns the caller's own
 * map instead of a copy.
 */
package com.privelor.auramaster.model;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FloorRoomsModel {

    HashMap<Integer, List<JSONObject>> hashMap;

    public FloorRoomsModel(HashMap<Integer, List<JSONObject>> hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<Integer, List<JSONObject>> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, List<JSONObject>> hashMap) {
        this.hashMap = hashMap;
    }
}
