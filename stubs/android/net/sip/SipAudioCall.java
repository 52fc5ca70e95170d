// Stand-in for android.net.sip.SipAudioCall and its Listener (android.net.sip is absent from Android SDK 35):
// a call between a local profile and a peer (the door station). Events reach the listener on the main looper.
package android.net.sip;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SipAudioCall {
    /**
     * Each default here does nothing, whereas Android's Listener defaults forward to onChanged, so
     * a listener that overrides only onChanged hears no events from this stub.
     */
    public static class Listener {
        public void onReadyToCall(SipAudioCall call) {
        }

        public void onCalling(SipAudioCall call) {
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
        }

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onCallHeld(SipAudioCall call) {
        }

        public void onChanged(SipAudioCall call) {
        }
    }


    final int id;
    private final SipProfile local;
    private final SipProfile peer;
    private Listener listener;
    private boolean established;
    private boolean ended;
    private boolean muted;
    private boolean audioStarted;
    private boolean speakerMode;

    SipAudioCall(int id, SipProfile local, SipProfile peer) {
        this.id = id;
        this.local = local;
        this.peer = peer;
    }

    void setListenerAndPost(Listener l, java.util.function.Consumer<Listener> event) {
        listener = l;
        post(event);
    }

    void post(java.util.function.Consumer<Listener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener l = listener;
            if (l != null) event.accept(l);
        });
    }

    /** Answers a ringing call; the listener hears onCallEstablished. */
    public void answerCall(int timeout) throws SipException {
        if (ended) throw new SipException("call has ended");
        if (!established) {
            established = true;
            post(l -> l.onCallEstablished(this));
        }
    }

    /** Hangs up; the listener hears onCallEnded. */
    public void endCall() throws SipException {
        if (ended) return;
        ended = true;
        established = false;
        post(l -> l.onCallEnded(this));
    }

    /** Frees the call: no event reaches the listener afterwards. */
    public void close() {
        ended = true;
        listener = null;
        SipManager.forget(this);
    }

    /**
     * Only sets a flag and logs, whereas Android's startAudio starts the call's audio stream.
     */
    public void startAudio() {
        audioStarted = true;
        Log.i("SipStandIn", "audio started for " + this);
    }

    public void toggleMute() {
        muted = !muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSpeakerMode(boolean speakerMode) {
        this.speakerMode = speakerMode;
    }

    public SipProfile getLocalProfile() {
        return local;
    }

    public SipProfile getPeerProfile() {
        return peer;
    }

    @Override
    public String toString() {
        return "SipAudioCall[" + local + " <-> " + peer + (established ? ", established" : "") + (ended ? ", ended" : "") + "]";
    }
}
