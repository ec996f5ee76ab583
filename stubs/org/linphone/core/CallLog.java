// Stand-in for the linphone SDK's org.linphone.core.CallLog: who called whom, in which direction, and how it ended.
package org.linphone.core;

public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;
    private Call.Status status;

    CallLog(Call.Dir dir, Address from, Address to) {
        this.dir = dir;
        this.from = from;
        this.to = to;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }

    /** Null while the call goes on. */
    public Call.Status getStatus() {
        return status;
    }

    void setStatus(Call.Status status) {
        this.status = status;
    }
}
