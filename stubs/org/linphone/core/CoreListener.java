// Stand-in for the Linphone SDK's org.linphone.core.CoreListener: the events that the stand-in Core reports
// (on the main looper).
package org.linphone.core;

public interface CoreListener {
    void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onAudioDeviceChanged(Core core, AudioDevice audioDevice);

    void onAudioDevicesListUpdated(Core core);
}
