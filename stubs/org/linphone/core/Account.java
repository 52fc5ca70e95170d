// Stand-in for the Linphone SDK's org.linphone.core.Account: an account of the stand-in Core. Setting params
// that turn registration off (or on) unregisters (or registers) it, with the states reported to the listeners.
package org.linphone.core;

public class Account {
    private final Core core;
    private AccountParams params;
    RegistrationState state = RegistrationState.None;

    Account(Core core, AccountParams params) {
        this.core = core;
        this.params = params;
    }

    public AccountParams getParams() {
        return params;
    }

    public void setParams(AccountParams params) {
        this.params = params;
        core.updateRegistration(this);
    }

    public Address getContactAddress() {
        return params.identityAddress;
    }

    @Override
    public String toString() {
        return "Account[" + params.identityAddress + ", " + state + "]";
    }
}
