/*
 * Jackson maps the reply's "clusterinfo" object to a Clusterinfo, and ignoreUnknown makes it skip
 * any other top-level key instead of failing.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The controller's reply to cluster/get_details: {"clusterinfo": {"head": ..., "nodes": ...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Example {
    @JsonProperty("clusterinfo")
    private Clusterinfo clusterinfo;

    public Clusterinfo getClusterinfo() {
        return clusterinfo;
    }

    public void setClusterinfo(Clusterinfo clusterinfo) {
        this.clusterinfo = clusterinfo;
    }
}
