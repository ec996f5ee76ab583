// Part of the stand-in for the linphone SDK (no such class in the SDK): the far phone and the network of the stand-in
// core, which a run's input steps and the tests play, as a real network and the far phone would.
package org.linphone.core;

public final class FarEnd {

    private FarEnd() {
    }

    /**
     * Plays one step of the far side on the started core and tells it to the listeners at once, after what the network
     * sent before it; call it on the thread that runs the core (the main thread). Steps: "answer", "decline", "busy"
     * (each for the outgoing call that rings there), "unregistered" (the network has no account for the number called), "hangup" (the far side ends the current call, ringing or not),
     * "call NUMBER" or "call NUMBER video" (an incoming call from NUMBER).
     */
    public static void perform(String step) {
        final Core core = Core.started;
        if (core == null) {
            throw new IllegalStateException("the SIP core is not started");
        }
        final String[] words = step.trim().split("\\s+");
        switch (words[0]) {
            case "answer":
                core.fromNetwork(() -> {
                    Call call = outgoing(core);
                    call.setRemoteParams(call.getParams());
                    call.setState(Call.State.Connected, "Connected");
                    call.setState(Call.State.StreamsRunning, "Streams running");
                });
                break;
            case "decline":
                core.fromNetwork(() -> core.endCall(outgoing(core), "Call declined"));
                break;
            case "busy":
                core.fromNetwork(() -> core.failCall(outgoing(core), "User is busy."));
                break;
            case "unregistered":
                core.fromNetwork(() -> core.failCall(outgoing(core), "not register user"));
                break;
            case "hangup":
                core.fromNetwork(() -> {
                    Call call = core.getCurrentCall();
                    if (call == null) {
                        throw new IllegalStateException("no call to hang up");
                    }
                    core.endCall(call, "Call ended");
                });
                break;
            case "call":
                if (words.length < 2) {
                    throw new IllegalArgumentException("call needs a number: " + step);
                }
                final boolean video = words.length > 2 && "video".equals(words[2]);
                core.fromNetwork(() -> core.receiveCall(words[1], video));
                break;
            default:
                throw new IllegalArgumentException("unknown far side step: " + step);
        }
        core.iterate();
    }

    private static Call outgoing(Core core) {
        Call call = core.ringingOutgoingCall();
        if (call == null) {
            throw new IllegalStateException("no outgoing call rings at the far side");
        }
        return call;
    }
}
