// Stand-in for the Linphone SDK's org.linphone.core.AccountParams.
package org.linphone.core;

public class AccountParams {
    Address identityAddress;
    Address serverAddress;
    boolean registerEnabled;

    AccountParams() {
    }

    @Override
    public AccountParams clone() {
        AccountParams copy = new AccountParams();
        copy.identityAddress = identityAddress;
        copy.serverAddress = serverAddress;
        copy.registerEnabled = registerEnabled;
        return copy;
    }

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setServerAddress(Address serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setRegisterEnabled(boolean enable) {
        registerEnabled = enable;
    }
}
