// Stand-in for the Linphone SDK's org.linphone.core.Config: an in-memory section/key store.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Boolean> values = new HashMap<>();

    public boolean getBool(String section, String key, boolean defaultValue) {
        // Unlike Linphone's sectioned config, "a/b"+"c" and "a"+"b/c" share one value here.
        Boolean v = values.get(section + "/" + key);
        return v != null ? v : defaultValue;
    }

    public void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value);
    }
}
