// Stand-in for android.net.sip.SipManager (android.net.sip is absent from Android SDK 35). There is no SIP
// server: opening a profile registers it at once (onRegistering, then onRegistrationDone, on the main looper);
// an outgoing call is answered by the peer (onCalling, then onCallEstablished). The door station's part is
// SipManager.simulateIncomingCall(from): it sends the incoming-call PendingIntent given to open(), and
// takeAudioCall(intent, listener) then hands over that call (the listener hears onRinging).
// Only the members that the app calls, plus that hook.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SipManager {
    private static final String TAG = "SipStandIn";
    /** Extra of the incoming-call intent naming the call (read back by takeAudioCall). */
    private static final String EXTRA_CALL_ID = "android.net.sip.stand-in.call-id";
    private static final long EXPIRY_SECONDS = 3600;

    /** Opened profiles by URI, shared by every manager as the system's SIP service would. */
    private static final Map<String, Opened> OPENED = new LinkedHashMap<>();
    private static final Map<Integer, SipAudioCall> CALLS = new LinkedHashMap<>();
    private static SipAudioCall ringing;
    private static int nextCallId = 1;

    private static class Opened {
        final SipProfile profile;
        final PendingIntent incomingCallIntent;
        final Context context;
        SipRegistrationListener listener;
        boolean registered;

        Opened(SipProfile profile, PendingIntent incomingCallIntent, Context context, SipRegistrationListener listener) {
            this.profile = profile;
            this.incomingCallIntent = incomingCallIntent;
            this.context = context;
            this.listener = listener;
        }
    }

    private final Context context;

    private SipManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    public static boolean isApiSupported(Context context) {
        return true;
    }

    public static boolean isVoipSupported(Context context) {
        return true;
    }

    /** Opens the profile to receive calls (through the PendingIntent) and registers it. */
    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener)
            throws SipException {
        if (localProfile == null) throw new SipException("no profile");
        Opened o;
        synchronized (OPENED) {
            o = new Opened(localProfile, incomingCallPendingIntent, context, listener);
            OPENED.put(localProfile.getUriString(), o);
        }
        String uri = localProfile.getUriString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (o.listener != null) o.listener.onRegistering(uri);
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (OPENED.get(uri) != o) return;
            o.registered = true;
            Log.i(TAG, "registered " + uri);
            if (o.listener != null) o.listener.onRegistrationDone(uri, System.currentTimeMillis() + EXPIRY_SECONDS * 1000);
        });
    }

    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener) throws SipException {
        Opened o = opened(localProfileUri);
        if (o == null) throw new SipException("profile not opened: " + localProfileUri);
        o.listener = listener;
    }

    public boolean isOpened(String localProfileUri) throws SipException {
        return opened(localProfileUri) != null;
    }

    public boolean isRegistered(String localProfileUri) throws SipException {
        Opened o = opened(localProfileUri);
        return o != null && o.registered;
    }

    public void close(String localProfileUri) throws SipException {
        synchronized (OPENED) {
            OPENED.remove(localProfileUri);
        }
    }

    /** Calls the peer; the peer answers: the listener hears onCalling, then onCallEstablished. */
    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener,
                                      int timeout) throws SipException {
        Opened o = opened(localProfileUri);
        if (o == null || !o.registered) throw new SipException("profile not registered: " + localProfileUri);
        SipAudioCall call = newCall(o.profile, peerProfileUri);
        call.setListenerAndPost(listener, l -> l.onCalling(call));
        try {
            call.answerCall(timeout);
        } catch (SipException ignored) {
        }
        return call;
    }

    /** Takes the call that the incoming-call intent announced; the listener hears onRinging. */
    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener) throws SipException {
        SipAudioCall call;
        synchronized (OPENED) {
            int id = incomingCallIntent == null ? -1 : incomingCallIntent.getIntExtra(EXTRA_CALL_ID, -1);
            call = id > 0 ? CALLS.get(id) : ringing;
            if (call == null) throw new SipException("no incoming call");
            if (call == ringing) ringing = null;
        }
        call.setListenerAndPost(listener, l -> l.onRinging(call, call.getPeerProfile()));
        return call;
    }

    /**
     * The door station's part: a call from {@code fromUri} (e.g. "sip:door@127.0.0.1") to the profile opened
     * last. It sends that profile's incoming-call PendingIntent (with the call's id as an extra) and returns
     * the call that takeAudioCall will hand over.
     */
    public static SipAudioCall simulateIncomingCall(String fromUri) throws SipException {
        Opened target = null;
        synchronized (OPENED) {
            for (Opened o : OPENED.values()) if (o.registered && o.incomingCallIntent != null) target = o;
        }
        if (target == null) throw new SipException("no registered profile takes calls");
        SipAudioCall call = newCall(target.profile, fromUri);
        synchronized (OPENED) {
            ringing = call;
        }
        Intent fillIn = new Intent().putExtra(EXTRA_CALL_ID, call.id);
        try {
            target.incomingCallIntent.send(target.context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new SipException("incoming-call intent cancelled");
        }
        return call;
    }

    private static SipAudioCall newCall(SipProfile local, String peerUri) throws SipException {
        SipProfile peer;
        try {
            peer = SipProfile.fromUri(peerUri);
        } catch (ParseException e) {
            throw new SipException(e.getMessage());
        }
        synchronized (OPENED) {
            SipAudioCall call = new SipAudioCall(nextCallId++, local, peer);
            CALLS.put(call.id, call);
            return call;
        }
    }

    static void forget(SipAudioCall call) {
        synchronized (OPENED) {
            CALLS.remove(call.id);
            if (ringing == call) ringing = null;
        }
    }

    private static Opened opened(String uri) {
        synchronized (OPENED) {
            return uri == null ? null : OPENED.get(uri);
        }
    }
}
