/*
 * Empty, overridable hooks, one for each SIP registration outcome; any hook a subclass leaves
 * alone does nothing.
 */
package com.privelor.auramaster.ui.Activity.SIP.callbacks;

public abstract class RegistrationCallback {

    public void registrationProgress() {
    }

    public void registrationOk() {
    }

    public void registrationCleared() {
    }

    public void registrationFailed() {
    }

    public void registrationNone() {
    }
}
