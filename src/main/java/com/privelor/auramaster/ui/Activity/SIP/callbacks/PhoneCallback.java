/*
 * Base class with empty hooks for call events; subclasses override only the events they need,
 * because each default does nothing.
 */
package com.privelor.auramaster.ui.Activity.SIP.callbacks;

import org.linphone.core.Call;

public abstract class PhoneCallback {
    public void outgoingInit() {
    }

    public void callConnected() {
    }

    public void callEnd() {
    }

    public void callReleased() {
    }

    public void error() {
    }

    public void incomingCall(Call aCall) {
    }

}
