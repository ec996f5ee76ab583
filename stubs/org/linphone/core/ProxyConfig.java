// Stand-in for the linphone SDK's org.linphone.core.ProxyConfig: a SIP account (identity, server) and its registration state.
package org.linphone.core;

public class ProxyConfig {
    private Address identity;
    private String serverAddr;
    private boolean register;
    RegistrationState state = RegistrationState.None;

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void enableRegister(boolean enabled) {
        register = enabled;
    }

    public boolean registerEnabled() {
        return register;
    }

    public RegistrationState getState() {
        return state;
    }
}
