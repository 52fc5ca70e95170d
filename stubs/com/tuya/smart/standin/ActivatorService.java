// Stand-in for the Tuya Home SDK (com.tuya.smart.*): pairing (TuyaHomeSdk.getActivatorInstance()), backed by LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

/**
 * A pairing token is given for a home of the signed-in account. No device ever answers here (there is no radio and
 * no device to find), so a started run ends as the cloud's does when none is found: onError("TIMEOUT") after its
 * timeout, unless it is stopped first.
 */
public final class ActivatorService {
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        LocalCloud c = LocalCloud.get();
        String token = null;
        boolean loggedIn;
        synchronized (c) {
            loggedIn = c.session() != null;
            if (c.ownHome(homeId) != null) {
                token = LocalCloud.newId("");
                c.tokens.put(token, homeId);
            }
        }
        if (!loggedIn) {
            c.needLogin();
            c.post(() -> callback.onFailure(HomeService.NOT_LOGGED_IN, "not logged in"));
        } else if (token == null) {
            c.post(() -> callback.onFailure("HOME_NOT_EXIST", "no home " + homeId + " in this account"));
        } else {
            String t = token;
            c.post(() -> callback.onSuccess(t));
        }
    }

    public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
        return new Run(builder);
    }

    private static final class Run implements ITuyaActivator {
        private final ActivatorBuilder builder;
        private Runnable pending;

        Run(ActivatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public synchronized void start() {
            if (pending != null) return;
            LocalCloud c = LocalCloud.get();
            ITuyaSmartActivatorListener l = builder.getListener();
            boolean known;
            synchronized (c) {
                known = builder.getToken() != null && c.tokens.containsKey(builder.getToken());
            }
            if (!known) {
                if (l != null) c.post(() -> l.onError("TOKEN_INVALID", "the pairing token is not valid"));
                return;
            }
            long seconds = builder.getTimeOut();
            pending = () -> {
                synchronized (Run.this) {
                    if (pending == null) return;
                    pending = null;
                }
                if (l != null) l.onError("TIMEOUT", "no device was found in " + seconds + " s");
            };
            c.postDelayed(pending, seconds * 1000);
        }

        @Override
        public synchronized void stop() {
            pending = null;
        }

        @Override
        public void onDestroy() {
            stop();
        }
    }
}
