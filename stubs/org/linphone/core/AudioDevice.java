// Stand-in for the Linphone SDK's org.linphone.core.AudioDevice and its Type.
package org.linphone.core;

public class AudioDevice {
    public enum Type {
        Speaker, Earpiece, Bluetooth, Headphones, Headset
    }

    private final Type type;

    AudioDevice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
