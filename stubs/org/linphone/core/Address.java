// Stand-in for the linphone SDK's org.linphone.core.Address: a SIP address "sip:user@domain".
package org.linphone.core;

public class Address {
    private final String username;
    private final String domain;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    /** Reads "sip:user@domain", "user@domain" or a bare user name; null when nothing is left. */
    static Address parse(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        if (s.startsWith("<") && s.endsWith(">")) {
            s = s.substring(1, s.length() - 1);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        if (s.isEmpty()) {
            return null;
        }
        int at = s.indexOf('@');
        return at < 0 ? new Address(s, null) : new Address(s.substring(0, at), s.substring(at + 1));
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        // A "sips:" address comes back as "sip:" because parse drops the scheme, whereas linphone
        // keeps the scheme it was given.
        return "sip:" + (domain == null ? username : username + "@" + domain);
    }

    public String asString() {
        return asStringUriOnly();
    }

    @Override
    public String toString() {
        return asStringUriOnly();
    }
}
