package com.privelor.auramaster.model;

/**
 * The "edit" part of a knx edit-controller request: {"ip": "..."}.
 */
public class Edit {
    public String ip;

    public void setIp(String ip) {
        this.ip = ip;
    }
}
