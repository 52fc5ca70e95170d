/*
 * Holds a map of string keys to ResponseDynamicAids values together with one separate
 * ResponseDynamicAids; the two fields are set independently, and nothing here keeps them in step.
 */
package com.privelor.auramaster.model;

import java.util.HashMap;

public class ResponseEndpoints {
    HashMap<String, ResponseDynamicAids> map;
    ResponseDynamicAids responseDynamicAids;

    public HashMap<String, ResponseDynamicAids> getMap() {
        return map;
    }

    public void setMap(HashMap<String, ResponseDynamicAids> map) {
        this.map = map;
    }

    public ResponseDynamicAids getResponseDynamicAids() {
        return responseDynamicAids;
    }

    public void setResponseDynamicAids(ResponseDynamicAids responseDynamicAids) {
        this.responseDynamicAids = responseDynamicAids;
    }
}
