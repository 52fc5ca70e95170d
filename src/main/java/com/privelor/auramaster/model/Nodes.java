/*
 * Jackson target for the nodes object, keeping each key and its Nodes_Value in an
 * insertion-ordered map.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class Nodes {
 Map<String, Nodes_Value> data = new LinkedHashMap<>();

 public Map<String, Nodes_Value> getData() {
  return data;
 }

 public void setData(Map<String, Nodes_Value> data) {
  this.data = data;
 }
 /**
  * Called for each key that has no other match; a repeated key replaces the earlier value.
  */
 @JsonAnySetter
    void setDetail(String key, Nodes_Value value) {
        data.put(key, value);
    }
}
