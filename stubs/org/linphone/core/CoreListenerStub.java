// Stand-in for the linphone SDK's org.linphone.core.CoreListenerStub: a core listener whose callbacks do nothing until overridden.
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }
}
