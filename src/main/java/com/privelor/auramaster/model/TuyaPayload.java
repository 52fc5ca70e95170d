/*
 * Payload for the sign-in and device-list requests; signin_fromapp keeps its field name as its
 * JSON key, while getDevices is written as "get-devices".
 */
package com.privelor.auramaster.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TuyaPayload {

    public SigninFromapp signin_fromapp;
    @JsonProperty("get-devices")
    public GetDevicesTuya getDevices;

    public void setSignin_fromapp(SigninFromapp signin_fromapp) {
        this.signin_fromapp = signin_fromapp;
    }

    public void setGetDevices(GetDevicesTuya getDevices) {
        this.getDevices = getDevices;
    }
}
