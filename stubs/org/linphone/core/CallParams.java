// Stand-in for the Linphone SDK's org.linphone.core.CallParams.
package org.linphone.core;

public class CallParams {
    private boolean video;

    CallParams(boolean video) {
        this.video = video;
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public boolean videoEnabled() {
        return video;
    }
}
