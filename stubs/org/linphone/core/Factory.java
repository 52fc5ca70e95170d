// Stand-in for the Linphone SDK's org.linphone.core.Factory (SDK not served here): builds the in-memory
// Core, AuthInfo and Address objects of this stand-in. Only the members that the app calls.
package org.linphone.core;

import android.content.Context;
import android.util.Log;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        Log.i("LinphoneStandIn", "debug mode " + enable + " (" + tag + ")");
    }

    /** The configuration paths are ignored: the stand-in keeps its configuration in memory. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(context);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1,
                                   String realm, String domain, String algorithm) {
        return new AuthInfo(username, passwd, domain);
    }

    /** Returns null when the text is not a SIP address, as the app expects. */
    public Address createAddress(String address) {
        return Address.parse(address);
    }
}
