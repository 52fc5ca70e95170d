// Stand-in for the Tuya Home SDK (com.tuya.smart.*): push registration (TuyaHomeSdk.getPushInstance()), kept by LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.sdk.api.IResultCallback;

/** Keeps the push token of the signed-in account (nothing here sends pushes). */
public final class PushService {
    public void registerDevice(String token, String type, IResultCallback callback) {
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            LocalCloud.Account a = c.session();
            if (a == null) {
                c.needLogin();
                c.post(() -> callback.onError(HomeService.NOT_LOGGED_IN, "not logged in"));
                return;
            }
            if (token == null || token.isEmpty()) {
                c.post(() -> callback.onError("TOKEN_EMPTY", "no push token"));
                return;
            }
            c.state().pushTokens.put(a.uid, type + ":" + token);
            c.save();
        }
        c.post(callback::onSuccess);
    }
}
