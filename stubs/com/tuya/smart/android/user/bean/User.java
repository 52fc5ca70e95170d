// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.user.bean;

import java.io.Serializable;

/** A signed-in account: its id, its email (null for a phone account) and the country code given at registration. */
public class User implements Serializable {
    private final String uid;
    private final String email;
    private final String phoneCode;

    public User(String uid, String email, String phoneCode) {
        this.uid = uid;
        this.email = email;
        this.phoneCode = phoneCode;
    }

    public String getUid() {
        return uid;
    }

    /** Null for an account registered by phone. */
    public String getEmail() {
        return email;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
