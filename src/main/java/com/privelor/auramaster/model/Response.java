package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The controller's reply to a request: {"success": true|false, "status_msg": "..."}; other keys
 * are dropped on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
    public boolean success;
    public String status_msg;

    public boolean isSuccess() {
        return success;
    }

    public String getStatus_msg() {
        return status_msg;
    }
}
