package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The head node of a cluster (cluster/get_details "clusterinfo" → "head"): its ip; other keys are
 * dropped on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Head {
    @JsonProperty("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
