// Stand-in for the Linphone SDK's org.linphone.core.Core: keeps accounts, credentials and calls in memory and
// reports their changes to the listeners on the main looper. Only the members that the app calls, plus the
// door station's part: simulateIncomingCall(from) rings the registered account.
//
// - An account registers when the core is started, its params enable registration and name a server address:
//   Progress, then Ok when an AuthInfo for the identity's user was added (else Failed). Turning registration off,
//   removing the account or stopping the core reports Cleared.
// - A call coming in reaches the listeners as IncomingReceived; Call.acceptWithParams gives Connected then
//   StreamsRunning, Call.terminate gives End then Released.
package org.linphone.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    private static final String TAG = "LinphoneStandIn";

    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Call> callLogs = new ArrayList<>();
    private final Config config = new Config();
    final AudioDevice earpiece = new AudioDevice(AudioDevice.Type.Earpiece);
    private final AudioDevice speaker = new AudioDevice(AudioDevice.Type.Speaker);
    private VideoActivationPolicy videoActivationPolicy = new VideoActivationPolicy();
    private Account defaultAccount;
    private boolean started;
    private boolean micEnabled = true;
    private boolean videoCapture;
    private boolean videoDisplay;
    private boolean ringDuringIncomingEarlyMedia;
    private Object nativeVideoWindowId;

    Core(Context context) {
    }

    public synchronized void start() {
        started = true;
        for (Account a : new ArrayList<>(accounts)) updateRegistration(a);
    }

    public synchronized void stop() {
        for (Call c : new ArrayList<>(calls)) c.terminate();
        started = false;
        for (Account a : new ArrayList<>(accounts)) updateRegistration(a);
    }

    public void addListener(CoreListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public Config getConfig() {
        return config;
    }

    public VideoActivationPolicy getVideoActivationPolicy() {
        return videoActivationPolicy;
    }

    public void setVideoActivationPolicy(VideoActivationPolicy policy) {
        videoActivationPolicy = policy;
    }

    public void enableVideoCapture(boolean enable) {
        videoCapture = enable;
    }

    public void enableVideoDisplay(boolean enable) {
        videoDisplay = enable;
    }

    public boolean getRingDuringIncomingEarlyMedia() {
        return ringDuringIncomingEarlyMedia;
    }

    public void setRingDuringIncomingEarlyMedia(boolean enable) {
        ringDuringIncomingEarlyMedia = enable;
    }

    public Object getNativeVideoWindowId() {
        return nativeVideoWindowId;
    }

    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindowId = windowId;
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    /** The latest call that has not ended (a ringing one included), or null. */
    public synchronized Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            if (c.state != Call.State.End && c.state != Call.State.Released) return c;
        }
        return null;
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public AudioDevice[] getAudioDevices() {
        return new AudioDevice[]{earpiece, speaker};
    }

    public CallParams createCallParams(Call call) {
        return new CallParams(call != null && call.getCurrentParams().videoEnabled());
    }

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(this, params);
    }

    public synchronized void addAccount(Account account) {
        if (!accounts.contains(account)) accounts.add(account);
        updateRegistration(account);
    }

    public synchronized void removeAccount(Account account) {
        accounts.remove(account);
        if (defaultAccount == account) defaultAccount = null;
        updateRegistration(account);
    }

    public synchronized Account getDefaultAccount() {
        return defaultAccount;
    }

    public synchronized void setDefaultAccount(Account account) {
        defaultAccount = account;
    }

    public synchronized void clearAccounts() {
        for (Account a : new ArrayList<>(accounts)) removeAccount(a);
    }

    public synchronized void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public synchronized void clearAllAuthInfo() {
        authInfos.clear();
    }

    public synchronized void clearCallLogs() {
        callLogs.clear();
    }

    /** The stand-in keeps no proxy configs (accounts only): nothing to clear. */
    public void clearProxyConfig() {
    }

    /** The stand-in keeps no proxy configs (accounts only). */
    public void setDefaultProxyConfig(ProxyConfig config) {
    }

    /**
     * The door station's part: a call from {@code from} (a SIP address such as "sip:door@127.0.0.1") to the
     * registered account. It reaches the listeners as IncomingReceived; the caller offers video.
     */
    public synchronized Call simulateIncomingCall(String from) {
        Address address = Address.parse(from);
        if (address == null) throw new IllegalArgumentException("not a SIP address: " + from);
        boolean registered = false;
        for (Account a : accounts) registered |= a.state == RegistrationState.Ok;
        if (!started || !registered) throw new IllegalStateException("no registered account to call");
        Call call = new Call(this, address, true);
        calls.add(call);
        setCallState(call, Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    synchronized void setCallState(Call call, Call.State state, String message) {
        call.state = state;
        if (state == Call.State.Released) {
            calls.remove(call);
            callLogs.add(call);
        }
        Log.i(TAG, call + ": " + message);
        for (CoreListener l : listeners) post(() -> l.onCallStateChanged(this, call, state, message));
    }

    void audioDeviceChanged(AudioDevice device) {
        for (CoreListener l : listeners) post(() -> l.onAudioDeviceChanged(this, device));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Brings the account's registration in line with the core's state and the account's params. */
    synchronized void updateRegistration(Account account) {
        AccountParams p = account.getParams();
        boolean wanted = started && accounts.contains(account) && p.registerEnabled && p.serverAddress != null;
        if (wanted && account.state != RegistrationState.Ok) {
            report(account, RegistrationState.Progress, "Registration in progress");
            if (hasCredentials(p.identityAddress)) {
                report(account, RegistrationState.Ok, "Registration successful");
            } else {
                report(account, RegistrationState.Failed, "Unauthorized: no credentials for " + p.identityAddress);
            }
        } else if (!wanted && account.state == RegistrationState.Ok) {
            report(account, RegistrationState.Cleared, "Unregistered");
        }
    }

    private boolean hasCredentials(Address identity) {
        if (identity == null) return false;
        for (AuthInfo a : authInfos) {
            if (a.username != null && a.username.equals(identity.getUsername())
                    && (a.domain == null || a.domain.equals(identity.getDomain()))) return true;
        }
        return false;
    }

    private void report(Account account, RegistrationState state, String message) {
        account.state = state;
        Log.i(TAG, account + ": " + message);
        for (CoreListener l : listeners) post(() -> l.onAccountRegistrationStateChanged(this, account, state, message));
    }
}
