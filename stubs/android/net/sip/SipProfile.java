// Stand-in for android.net.sip.SipProfile and its Builder (android.net.sip is absent from Android SDK 35):
// a SIP account (user, domain, password). Only the members that the app calls.
package android.net.sip;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipProfile {
    private static final Pattern URI = Pattern.compile("^\\s*(?:\"([^\"]*)\"\\s*)?<?sip:([^@\\s>]+)@([^\\s>;]+)[^>]*>?\\s*$");

    private final String userName;
    private final String domain;
    private final String password;
    private final String displayName;

    private SipProfile(String userName, String domain, String password, String displayName) {
        this.userName = userName;
        this.domain = domain;
        this.password = password;
        this.displayName = displayName;
    }

    /** The profile of a peer given as ["Name"] sip:user@domain. */
    static SipProfile fromUri(String uri) throws ParseException {
        Matcher m = uri == null ? null : URI.matcher(uri);
        if (m == null || !m.matches()) throw new ParseException("not a SIP URI: " + uri, 0);
        return new SipProfile(m.group(2), m.group(3), null, m.group(1));
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getSipDomain() {
        return domain;
    }

    public String getUserName() {
        return userName;
    }

    /** The display name given with the address, else null. */
    public String getDisplayName() {
        return displayName;
    }

    /** No profile name is ever set here, so this is null as for a profile built without one. */
    public String getProfileName() {
        return null;
    }

    String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return getUriString();
    }

    public static class Builder {
        private final String userName;
        private final String domain;
        private String password;

        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.trim().isEmpty() || userName.matches(".*[\\s@:].*")) {
                throw new ParseException("bad user name: " + userName, 0);
            }
            if (serverDomain == null || serverDomain.trim().isEmpty() || serverDomain.matches(".*[\\s@].*")) {
                throw new ParseException("bad domain: " + serverDomain, 0);
            }
            this.userName = userName;
            this.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public SipProfile build() {
            return new SipProfile(userName, domain, password, null);
        }
    }
}
