/*
 * Jackson root for a cluster description with a head object and a nodes map; unknown JSON keys are
 * skipped on reading and null fields are left out on writing.
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Clusterinfo {
    @JsonProperty("head")
    Head head;
    @JsonProperty("nodes")
    Nodes nodes;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public Nodes getNodes() {
        return nodes;
    }

    public void setNodes(Nodes nodes) {
        this.nodes = nodes;
    }
}
