// Stand-in for the linphone SDK's org.linphone.core.LogCollectionState: whether log lines are collected to a file.
package org.linphone.core;

public enum LogCollectionState {
    Disabled, Enabled
}
