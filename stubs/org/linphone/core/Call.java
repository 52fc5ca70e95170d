// Stand-in for the Linphone SDK's org.linphone.core.Call: a call of the stand-in Core. Accepting moves it to
// Connected then StreamsRunning, terminating to End then Released; every change reaches the Core's listeners
// on the main looper.
package org.linphone.core;

import android.util.Log;

public class Call {
    public enum State {
        Idle, IncomingReceived, PushIncomingReceived, OutgoingInit, Connected, StreamsRunning, Pausing,
        Error, End, Released, IncomingEarlyMedia, EarlyUpdating
    }

    private final Core core;
    private final Address remoteAddress;
    private final CallParams remoteParams;
    private final CallParams currentParams;
    State state = State.Idle;
    private AudioDevice outputAudioDevice;
    private boolean speakerMuted;

    Call(Core core, Address remoteAddress, boolean remoteVideo) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.remoteParams = new CallParams(remoteVideo);
        this.currentParams = new CallParams(false);
        this.outputAudioDevice = core.earpiece;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    /** Answers a ringing call: Connected, then StreamsRunning. */
    public void acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) {
            Log.w("LinphoneStandIn", "acceptWithParams: call is " + state);
            return;
        }
        currentParams.enableVideo(params != null && params.videoEnabled() && remoteParams.videoEnabled());
        core.setCallState(this, State.Connected, "Connected");
        core.setCallState(this, State.StreamsRunning, "Streams running");
    }

    /** Ends the call: End, then Released. */
    public void terminate() {
        if (state == State.End || state == State.Released) return;
        core.setCallState(this, State.End, "Call terminated");
        core.setCallState(this, State.Released, "Call released");
    }

    public AudioDevice getOutputAudioDevice() {
        return outputAudioDevice;
    }

    public void setOutputAudioDevice(AudioDevice audioDevice) {
        if (audioDevice == null || audioDevice == outputAudioDevice) return;
        outputAudioDevice = audioDevice;
        core.audioDeviceChanged(audioDevice);
    }

    public boolean getSpeakerMuted() {
        return speakerMuted;
    }

    public void setSpeakerMuted(boolean muted) {
        speakerMuted = muted;
    }

    /** The door station's part: the tones are written to the log (tag LinphoneStandIn). */
    public void sendDtmfs(String dtmfs) {
        Log.i("LinphoneStandIn", "DTMF sent to " + remoteAddress + ": " + dtmfs);
    }

    @Override
    public String toString() {
        return "Call[" + remoteAddress + ", " + state + "]";
    }
}
