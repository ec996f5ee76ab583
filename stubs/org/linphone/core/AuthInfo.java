// Stand-in for the linphone SDK's org.linphone.core.AuthInfo: the credentials of a SIP account.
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
