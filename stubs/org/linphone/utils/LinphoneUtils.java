// Stand-in for the linphone SDK's org.linphone.utils.LinphoneUtils: call-state helpers and the logging set-up.
package org.linphone.utils;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.LogLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LinphoneUtils {

    public static void configureLoggingService(boolean debug, String appName) {
        Factory.instance().getLoggingService().setLogLevel(debug ? LogLevel.Debug : LogLevel.Message);
    }

    public static boolean isCallRunning(Call call) {
        if (call == null) {
            return false;
        }
        Call.State s = call.getState();
        return s == Call.State.Connected || s == Call.State.Updating || s == Call.State.UpdatedByRemote
                || s == Call.State.StreamsRunning || s == Call.State.Resuming;
    }

    public static boolean isCallEstablished(Call call) {
        if (call == null) {
            return false;
        }
        Call.State s = call.getState();
        return isCallRunning(call) || s == Call.State.Paused || s == Call.State.PausedByRemote || s == Call.State.Pausing;
    }

    public static List<Call> getCallsInState(Core core, Collection<Call.State> states) {
        List<Call> found = new ArrayList<>();
        for (Call c : core.getCalls()) {
            if (states.contains(c.getState())) {
                found.add(c);
            }
        }
        return found;
    }
}
