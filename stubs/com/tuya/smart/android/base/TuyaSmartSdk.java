// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.base;

import com.tuya.smart.standin.LocalCloud;

/** The keys given to TuyaHomeSdk.init (null before it). */
public final class TuyaSmartSdk {
    private TuyaSmartSdk() {
    }

    public static String getAppkey() {
        return LocalCloud.appKey();
    }

    public static String getAppSecret() {
        return LocalCloud.appSecret();
    }
}
