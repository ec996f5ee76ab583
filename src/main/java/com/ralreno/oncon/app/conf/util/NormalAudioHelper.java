/*
 * Conference audio for a participant: a SIP call to the conference's roomUrl, with a core listener
 * translating that call's state changes into connected, error and stop reports to stateCallback.
 * setConf must come before start, which registers the listener and dials only when no call to the
 * room exists. pause hangs up, and release unregisters and forgets the conference.
 */
package com.ralreno.oncon.app.conf.util;

import android.content.Context;

import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfStateCallback;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.sip.util.SipCallManager;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import unnamed.AudioHelper;

/**
 * 参会者的会议音频：拨打会议室号码（conf.roomUrl，"2*"/"3*" 开头）的 SIP 通话。
 * 通话接通时报告 "connected"，结束时报告 "stop"，失败时报告 "error"。
 * ConferenceManager 按类名加载。
 */
public class NormalAudioHelper extends AudioHelper {

    private ConfInfo conf;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // The core reports every call, so events are ignored unless they belong to this
            // conference's room, or after release has cleared conf.
            if (conf == null || !ConferenceManager.matchesCall(call, conf.roomUrl)) {
                return;
            }
            if (state == Call.State.StreamsRunning) {
                // Other states, such as ringing or pausing, are not reported.
                report(ConfStateCallback.stateConnected, "");
            } else if (state == Call.State.Error) {
                report(ConfStateCallback.stateError, message);
            } else if (state == Call.State.End) {
                report(ConfStateCallback.stateStop, message);
            }
        }
    };

    NormalAudioHelper(Context context) {
        super(context);
    }

    @Override
    public void setConf(ConfInfo conf) {
        this.conf = conf;
    }

    /** 还没有这路会议通话时呼叫会议室 */
    @Override
    public void start() {
        if (conf == null) {
            return;
        }
        // The listener is added before dialing so no state change of the new call is missed.
        SipCallManager.addCoreListener(listener);
        // An existing call to the room is reused, so calling start again after the activity
        // reopens does not dial twice.
        if (ConferenceManager.findCallById(conf.roomUrl) == null) {
            report(ConfStateCallback.stateConnect, "");
            SipCallManager.getInstance().callConf(conf.roomUrl, conf.videoBroadcastStarted);
        }
    }

    /** 暂停：挂断会议通话，再次 start 时重新呼叫 */
    @Override
    public void pause() {
        if (conf != null) {
            // Hangs up the room call, which ends in End and a stop report; the listener stays
            // registered for the next start.
            ConferenceManager.hangupConf(conf.roomUrl);
        }
    }

    @Override
    public void release() {
        SipCallManager.removeCoreListener(listener);
        // With conf null, later core events and start calls do nothing until setConf is called
        // again.
        conf = null;
    }

    private void report(String state, String error) {
        // Read once into a local so a callback cleared between the check and the call cannot cause
        // a null dereference.
        ConfStateCallback callback = stateCallback;
        if (callback != null) {
            callback.onStateChange(state, error);
        }
    }
}
