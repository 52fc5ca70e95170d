// Stand-in for the Linphone SDK's org.linphone.core.CoreListenerStub: a CoreListener whose methods do nothing.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {
    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    @Override
    public void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
    }

    @Override
    public void onAudioDevicesListUpdated(Core core) {
    }
}
