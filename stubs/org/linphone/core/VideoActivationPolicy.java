// Stand-in for the Linphone SDK's org.linphone.core.VideoActivationPolicy.
package org.linphone.core;

public class VideoActivationPolicy {
    boolean automaticallyAccept;

    public void setAutomaticallyAccept(boolean enable) {
        automaticallyAccept = enable;
    }
}
