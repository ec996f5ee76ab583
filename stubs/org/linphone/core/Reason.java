// Stand-in for the linphone SDK's org.linphone.core.Reason: why a call is declined.
package org.linphone.core;

public enum Reason {
    None, Busy, Declined
}
