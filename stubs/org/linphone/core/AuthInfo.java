// Stand-in for the Linphone SDK's org.linphone.core.AuthInfo: the credentials that the stand-in Core checks
// when an account registers.
package org.linphone.core;

public class AuthInfo {
    final String username;
    final String password;
    final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }
}
