package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The controller's reply to a Smart Node add-appliance: success and status_msg, and every other
 * key (such as "add-appliance" with its "endpoints") kept as read, so that writing the object back
 * to JSON gives the reply again.
 */
public class ResponseModel {
    @JsonProperty("success")
    public Boolean success;
    public String status_msg;
    private final Map<String, Object> other = new LinkedHashMap<>();

    @JsonProperty("success")
    public Boolean getSuccess() {
        return success;
    }

    @JsonIgnore
    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public String getStatus_msg() {
        return status_msg;
    }

    @JsonAnySetter
    public void set(String key, Object value) {
        other.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> any() {
        return other;
    }
}
