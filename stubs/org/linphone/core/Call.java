// Stand-in for the linphone SDK's org.linphone.core.Call: one call of the stand-in core; each state change is told to the core's listeners.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote, UpdatedByRemote,
        IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public enum Dir {
        Outgoing, Incoming
    }

    /** How a call ended, as its log keeps it. */
    public enum Status {
        Success, Aborted, Missed, Declined
    }

    private final Core core;
    private final CallLog log;
    private final Address remote;
    private CallParams params;
    private CallParams remoteParams = new CallParams();
    private State state = State.Idle;
    private long runningSince;
    private boolean answered;

    Call(Core core, Dir dir, Address local, Address remote, CallParams params) {
        this.core = core;
        this.remote = remote;
        this.params = params == null ? new CallParams() : params.copy();
        this.log = dir == Dir.Outgoing ? new CallLog(dir, local, remote) : new CallLog(dir, remote, local);
    }

    void setState(State newState, String message) {
        state = newState;
        if (newState == State.Connected) {
            answered = true;
        }
        if (newState == State.StreamsRunning && runningSince == 0) {
            runningSince = System.currentTimeMillis();
        }
        core.onCallState(this, newState, message);
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return log.getDir();
    }

    public CallLog getCallLog() {
        return log;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    /** The media as negotiated: no video before the streams run. */
    public CallParams getCurrentParams() {
        CallParams p = params.copy();
        p.enableVideo(p.videoEnabled() && runningSince != 0);
        return p;
    }

    /** The local parameters the call was made or accepted with. */
    public CallParams getParams() {
        return params.copy();
    }

    /** What the far phone offered or answered with; the defaults until then. */
    public CallParams getRemoteParams() {
        return remoteParams;
    }

    void setRemoteParams(CallParams callParams) {
        remoteParams = callParams.copy();
    }

    /** Seconds since the streams started running. */
    public int getDuration() {
        return runningSince == 0 ? 0 : (int) ((System.currentTimeMillis() - runningSince) / 1000);
    }

    public void acceptWithParams(CallParams callParams) {
        if (callParams != null) {
            params = callParams.copy();
        }
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
    }

    public void decline(Reason reason) {
        log.setStatus(Status.Declined);
        core.endCall(this, "Call declined");
    }

    /** Ending a call that rings here declines it. */
    public void terminate() {
        if (!answered) {
            log.setStatus(getDir() == Dir.Incoming ? Status.Declined : Status.Aborted);
        }
        core.endCall(this, "Call terminated");
    }

    /** When the call ends: answered, or else missed (incoming) or aborted (outgoing), unless declined before. */
    void ended() {
        if (log.getStatus() == null) {
            log.setStatus(answered ? Status.Success : getDir() == Dir.Incoming ? Status.Missed : Status.Aborted);
        }
    }

    public void update(CallParams callParams) {
        if (callParams != null) {
            params = callParams.copy();
        }
        setState(State.Updating, "Updating call");
        setState(State.StreamsRunning, "Streams running");
    }

    /** The update asked by the remote waits until acceptUpdate is called. */
    public void deferUpdate() {
    }

    public void acceptUpdate(CallParams callParams) {
        if (callParams != null) {
            params = callParams.copy();
        }
        setState(State.StreamsRunning, "Streams running");
    }

    public void pause() {
        setState(State.Pausing, "Pausing call");
        setState(State.Paused, "Call paused");
    }

    public void resume() {
        setState(State.Resuming, "Resuming call");
        setState(State.StreamsRunning, "Streams running");
    }
}
