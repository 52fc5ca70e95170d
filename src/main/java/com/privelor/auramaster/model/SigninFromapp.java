package com.privelor.auramaster.model;

/**
 * The "signin_fromapp" part of a tuya request: {"uid": "..."}.
 */
public class SigninFromapp {
    public String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
