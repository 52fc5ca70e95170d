// Stand-in for the Linphone SDK's org.linphone.core.Address: a parsed SIP address
// (["Display Name"] <sip:user@host[:port]> or sip:host). Only the members that the app calls.
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Address {
    private static final Pattern SIP = Pattern.compile(
            "^\\s*(?:\"([^\"]*)\"\\s*)?<?(sips?):(?:([^@:;>\\s]+)@)?([^:;>\\s]+)(?::(\\d+))?[^>]*>?\\s*$");

    private final String displayName;
    private final String scheme;
    private final String username;
    private final String domain;
    private final int port;
    private TransportType transport = TransportType.Udp;

    private Address(String displayName, String scheme, String username, String domain, int port) {
        this.displayName = displayName;
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
        this.port = port;
    }

    static Address parse(String text) {
        if (text == null) return null;
        Matcher m = SIP.matcher(text);
        if (!m.matches() || m.group(4).isEmpty()) return null;
        return new Address(m.group(1), m.group(2), m.group(3), m.group(4),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
    }

    /** The display name of the address, or its user part when it has none. */
    public String getDisplayName() {
        // Unlike the real SDK, whose getDisplayName gives null for an address with no display
        // name, this stub returns the user part instead.
        return displayName != null ? displayName : username;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    String getUsername() {
        return username;
    }

    String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        String s = scheme + ":" + (username != null ? username + "@" : "") + domain + (port > 0 ? ":" + port : "");
        if (transport != TransportType.Udp) s += ";transport=" + transport.name().toLowerCase();
        return displayName != null ? "\"" + displayName + "\" <" + s + ">" : s;
    }
}
