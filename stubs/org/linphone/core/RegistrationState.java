// Stand-in for the linphone SDK's org.linphone.core.RegistrationState: the state of a SIP registration.
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
