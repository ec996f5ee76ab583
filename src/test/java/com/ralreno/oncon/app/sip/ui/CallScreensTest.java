/*
 * Exercises the SIP call screens against a scripted far end. logIn() fills UserSession, inserts
 * two colleague rows and starts SIP with AppUtil.initSip, and it requires registration before any
 * test runs; stopSip() calls OutgoingCallTest.newProcess after each test, as logIn() also does
 * first. FarEnd.perform plays the other phone's moves, idle() runs what they posted on the main
 * looper, and startNext() opens whichever screen the app asked to start after checking its class.
 * Outcomes are read from the call history through SIXmppHistoryManager, from the notification and
 * SMS managers, and, via shownView(), from the views of every window on screen.
 */
package com.ralreno.oncon.app.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.ContactBubbleView;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.FarEnd;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import unnamed.ApiConstants;
import unnamed.CallEndReason;
import unnamed.DatabaseManager;
import unnamed.MessageParser;
import unnamed.UserSession;

/** Calls: SIP starts after login and registers; the in-call screen follows an outgoing call; incoming calls are answered or declined. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * The device user; PEER is the callee of outgoing calls and CALLER rings in, and both are
     * inserted as colleagues.
     */
    private static final String ME = "13800000001";
    private static final String PEER = "13800000002";
    private static final String CALLER = "13800000003";
    private Application app;

    @Before
    public void logIn() {
        OutgoingCallTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        // These are granted up front so that the shadowed permission checks for audio and camera
        // succeed when a call starts.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        SipCoreService.appContext = app;
        UserSession session = UserSession.getInstance();
        session.setUsername(ME);
        session.setMobile(ME);
        session.setSipUsername(ME);
        session.setSipPassword("sip-secret");
        MyApplication.getInstance().settings.setLogined(true);
        ApiConstants.sipDomain = "sip.corp.example";
        // The colleagues go in before initSip, so they are present from the first call on.
        syncedColleagues(ME);
        AppUtil.initSip();
        // One iteration of the core must be enough for registration to reach Ok; otherwise every
        // test fails here.
        SipCallManager.getCore().iterate();
        assertEquals(RegistrationState.Ok, SipCallManager.getRegistrationState());
    }

    /** The enterprise contacts as the sync at login leaves them: the peer and the caller are colleagues. */
    static void syncedColleagues(String me) {
        // Both rows go in with one multi-row insert under the same enter_code and visible "1", and
        // refreshMembers is called on ContactController after the insert.
        DatabaseManager.getInstance().getDatabase(me).execSQL("insert into member (name, mobile, empid, enter_code, visible)"
                + " values (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[] {"李娜", PEER, "E0002", "100001", "1", "王芳", CALLER, "E0003", "100001", "1"});
        ContactController.getInstance(RuntimeEnvironment.getApplication()).refreshMembers();
    }

    @After
    public void stopSip() {
        OutgoingCallTest.newProcess();
    }

    /**
     * The second callConf argument is false for voice and true for video, as
     * farSideBusyOrDecliningIsShown shows with its declined video call.
     */
    @Test
    public void outgoingCallRingsRunsAndEndsWithACallRecord() {
        SipCallManager.getInstance().callConf(PEER, false);
        IncallActivity incall = startNext(IncallActivity.class);
        // Iterating the core moves the call on, so the screen shows its waiting state.
        SipCallManager.getCore().iterate();
        assertTrue(incall.findViewById(R.id.wait_accept).isShown());

        FarEnd.perform("answer");
        idle();
        assertTrue(incall.findViewById(R.id.calls_control).findViewById(R.id.callTimer).isShown());
        incall.findViewById(R.id.micro).performClick();
        // The micro button mutes the core's microphone, not only the screen.
        assertFalse(SipCallManager.getCore().micEnabled());

        incall.findViewById(R.id.hangUp).performClick();
        idle();
        assertTrue(incall.isFinishing());
        SIXmppMessage record = latest(PEER);
        assertEquals(SIXmppMessage.ContentType.TYPE_SIP_CALL, record.contentType);
        CallEndReason reason = new CallEndReason();
        // The record's textContent is parsed back into a CallEndReason, whose status tells a
        // hang-up apart from other endings.
        reason.parse(record.textContent);
        assertEquals(CallEndReason.CallStatus.HANGUP, reason.status);
    }

    /** The in-call screen is rebuilt during a running call (the device is turned): it still closes when the far side hangs up. */
    @Test
    public void aRebuiltInCallScreenClosesWhenTheFarSideHangsUp() {
        ActivityController<IncallActivity> screen = answeredVoiceCall();
        // recreate() replaces the activity, so screen.get() afterwards returns the rebuilt
        // instance, which must finish.
        screen.recreate();
        FarEnd.perform("hangup");
        idle();
        assertTrue(screen.get().isFinishing());
    }

    /** The far side asks for video in a voice call and the screen is rebuilt (turned) while it asks: the question stays, and yes turns video on. */
    @Test
    public void aVideoRequestOutlivesARebuiltInCallScreen() throws Exception {
        ActivityController<IncallActivity> screen = answeredVoiceCall();
        Call call = farAsksForVideo();
        // Lets the dialog fragment be shown before the rebuild, so it must be restored by its tag
        // afterwards.
        idle();
        screen.recreate();
        idle();
        DialogFragment ask = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Accept Call Update Dialog");
        ask.requireView().findViewById(R.id.yes).performClick();
        idle();
        assertTrue(call.getCurrentParams().videoEnabled());
        // Answering dismisses the dialog, so the fragment is no longer added.
        assertFalse(ask.isAdded());
    }

    /** The far side asks for video while the in-call screen is in the background: unanswered, the request is declined after its time. */
    @Test
    public void aVideoRequestInTheBackgroundIsDeclinedInTime() throws Exception {
        ActivityController<IncallActivity> screen = answeredVoiceCall();
        // Paused and then stopped, the screen is in the background when the request arrives.
        screen.pause().stop();
        Call call = farAsksForVideo();
        // Advances the main looper's clock by the timeout and runs whatever falls due; the call
        // must then be back in StreamsRunning without video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IncallActivity.UPDATE_TIMEOUT_MS));
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertFalse(call.getCurrentParams().videoEnabled());
    }

    /** The far phone's re-invite adding video to the current call (the stand-in network has no step for it). */
    private static Call farAsksForVideo() throws ReflectiveOperationException {
        // Builds the offer from the current call's params with video turned on.
        Call call = SipCallManager.getCore().getCurrentCall();
        CallParams offer = call.getParams();
        offer.enableVideo(true);
        // setRemoteParams and setState are not public, so getDeclaredMethod plus setAccessible is
        // needed to call them; the params go in before the state change, so whatever reacts to
        // UpdatedByRemote already sees the video offer.
        Method remote = Call.class.getDeclaredMethod("setRemoteParams", CallParams.class);
        Method state = Call.class.getDeclaredMethod("setState", Call.State.class, String.class);
        remote.setAccessible(true);
        state.setAccessible(true);
        remote.invoke(call, offer);
        state.invoke(call, Call.State.UpdatedByRemote, "Call updated by remote");
        return call;
    }

    /** A voice call is answered and ends; a video call, whose invite says so, is declined. */
    @Test
    public void incomingCallsAreAnsweredOrDeclined() {
        // The user is in a chat: the app's task is in front.
        Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent(app, IMMessageListActivity.class).putExtra("data", PEER)).setup();
        // The shadow ActivityManager reports one task with the chat screen at both its base and
        // its top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, IMMessageListActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        FarEnd.perform("call " + CALLER);
        IncomingCallActivity incoming = startNext(IncomingCallActivity.class);
        // The name shown is the colleague row inserted for CALLER in syncedColleagues, not the
        // number.
        assertEquals("王芳", ((TextView) incoming.findViewById(R.id.incoming_caller_name)).getText().toString());
        assertEquals(app.getString(R.string.sipcall_invite_voice_call), ((TextView) incoming.findViewById(R.id.calltype)).getText().toString());
        incoming.findViewById(R.id.accept).performClick();
        idle();
        assertTrue(incoming.isFinishing());
        // Accepting finishes the incoming screen and starts the in-call one.
        IncallActivity incall = startNext(IncallActivity.class);
        assertTrue(incall.findViewById(R.id.calls_control).findViewById(R.id.callTimer).isShown());
        FarEnd.perform("hangup");
        idle();
        assertTrue(incall.isFinishing());
        SIXmppMessage record = latest(CALLER);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, record.sourceType);
        // \Q...\E quotes the literal prefix, which is the voice tag in brackets plus the duration
        // text formatted with "", and 00:0[01] then accepts a duration of 0 or 1 second, e.g.
        // "00:01".
        String summary = MsgTextHelper.getSipCallSummary(record); // answered and hung up at once: under two seconds
        assertTrue(summary, summary.matches("\\Q[" + app.getString(R.string.sipcall_type_voice) + "]"
                + app.getString(R.string.sipcall_connectduration, "") + "\\E00:0[01]"));

        FarEnd.perform("call " + CALLER + " video");
        incoming = startNext(IncomingCallActivity.class);
        assertEquals(app.getString(R.string.sipcall_invite_video_call), ((TextView) incoming.findViewById(R.id.calltype)).getText().toString());
        incoming.findViewById(R.id.hangUp).performClick();
        idle();
        assertTrue(incoming.isFinishing());
        // Declining leaves no call, no new history record (the latest is still the answered call)
        // and no missed-call notification.
        assertEquals(0, SipCallManager.getCallCount());
        assertEquals(record.id, latest(CALLER).id);
        assertEquals(null, missedCall());
    }

    @Test
    public void aCallNobodyAnswersLeavesAMissedCallNotification() {
        FarEnd.perform("call " + CALLER);
        idle();
        // While the call rings there is no missed-call notification; it appears only once the far
        // end hangs up unanswered, titled with the caller's number.
        assertEquals(null, missedCall());
        FarEnd.perform("hangup");
        idle();
        assertEquals(CALLER, missedCall().extras.getString(Notification.EXTRA_TITLE));
    }

    /** The notification of a missed call, if the device shows one. */
    private Notification missedCall() {
        // Returns the first notification whose small icon is the platform's sym_call_missed
        // drawable, or null if there is none.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.getSmallIcon().getResId() == android.R.drawable.sym_call_missed) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void farSideBusyOrDecliningIsShown() {
        SipCallManager.getInstance().callConf(PEER, false);
        startNext(IncallActivity.class);
        FarEnd.perform("busy");
        idle();
        // shown() searches every window, so the busy text may come from an activity, a dialog or a
        // pop-up.
        assertTrue(shown(app.getString(R.string.sip_user_is_busy_memo)));

        SipCallManager.getInstance().callConf(PEER, true);
        startNext(IncallActivity.class);
        FarEnd.perform("decline");
        idle();
        // The chat keeps the reply to the caller: the far side declined the video call.
        boolean replied = false;
        // The five newest messages with PEER, newest first; |= lets a match in any of them count.
        for (SIXmppMessage m : new SIXmppHistoryManager(app, ME).getMsgByLimit(PEER, 0, 5, "desc")) {
            replied |= SIXmppMessage.ContentType.TYPE_180 == m.contentType && ("[" + app.getString(R.string.sipcall_type_video) + "]" + app.getString(R.string.sipcall_outgoing_reject))
                    .equals(MessageParser.parse(m).getSummary());
        }
        assertTrue(replied);
    }

    /** A number with no account: the app offers the SMS invite, and the invite is sent as an SMS once it has words. */
    @Test
    public void anUnregisteredNumberIsInvitedBySms() {
        SipCallManager.getInstance().callConf(PEER, false);
        startNext(IncallActivity.class);
        FarEnd.perform("unregistered");
        idle();
        assertTrue(shown(app.getString(R.string.sip_not_reg_user_memo)));
        shownView(app.getString(R.string.free_invite_open_yixin)).performClick();
        SMSInviteActivity invite = startNext(SMSInviteActivity.class);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        invite.findViewById(R.id.im_message__send).performClick();
        // Sending empty text sends no SMS and keeps the invite screen open.
        assertEquals(null, sms.getLastSentMultipartTextMessageParams());
        assertFalse(invite.isFinishing());

        ((EditText) invite.findViewById(R.id.im_message__edit)).setText("来用企业通讯吧");
        invite.findViewById(R.id.im_message__send).performClick();
        assertEquals(PEER, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The whole text goes as one part, addressed to PEER.
        assertEquals(List.of("来用企业通讯吧"), sms.getLastSentMultipartTextMessageParams().getParts());
        assertTrue(invite.isFinishing());
    }

    /** The invite's receiver bubbles: a contact found registered gets the app's bubble, whichever bubble came last. */
    @Test
    public void aRegisteredStatusRestylesThatContactsBubble() {
        ContactBubbleView bubbles = new ContactBubbleView(Robolectric.buildActivity(Activity.class).setup().get());
        bubbles.addBubble(PEER, "李娜");
        bubbles.addBubble(CALLER, "王芳");
        bubbles.onStatusChanged(PEER, ImRosterManager.REG_YES);
        idle();
        // Child 0 is PEER's bubble, added first, so the restyle must reach it even though CALLER's
        // bubble came after; getCreatedFromResId names the drawable resource the background was
        // made from.
        assertEquals(R.drawable.bg_contact_bubble_oncon, shadowOf(bubbles.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    /** Whether a window on the screen (an activity, dialog or pop-up) shows these words. */
    private static boolean shown(String words) {
        return shownView(words) != null;
    }

    /** The view on the screen that shows these words, or null. */
    @SuppressWarnings("unchecked")
    private static View shownView(String words) {
        try {
            // WindowManagerGlobal is not public API, so its singleton and its private mViews list,
            // the root views of the windows added, are reached by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
                // Hidden roots are skipped; shows() searches the rest depth-first, and the first
                // match wins.
                View view = root.isShown() ? shows(root, words) : null;
                if (view != null) {
                    return view;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than reading as "not shown".
            throw new AssertionError(e);
        }
    }

    private static View shows(View view, String words) {
        // A TextView matches on exact text but counts only if it is shown; a hidden match lets the
        // search go on through later siblings.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) {
            return view.isShown() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View shown = shows(((ViewGroup) view).getChildAt(i), words);
                if (shown != null) {
                    return shown;
                }
            }
        }
        return null;
    }

    /** A voice call to PEER that the far side has answered, on an in-call screen the test can rebuild or stop. */
    private ActivityController<IncallActivity> answeredVoiceCall() {
        // Works like startNext, but the started intent's class is not checked, and the controller
        // is kept so the test can recreate, pause or stop the screen.
        SipCallManager.getInstance().callConf(PEER, false);
        idle();
        ActivityController<IncallActivity> screen = Robolectric.buildActivity(IncallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        FarEnd.perform("answer");
        idle();
        return screen;
    }

    private <T extends Activity> T startNext(Class<T> type) {
        // Runs pending main-looper work first, so the start requested by the step before has been
        // recorded.
        idle();
        // Takes the oldest started intent not yet consumed, so each call moves on by one screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SIXmppMessage latest(String thread) {
        // Offset 0, limit 1 and "desc" give the newest message in the thread; an empty thread
        // fails the test.
        List<SIXmppMessage> list = new SIXmppHistoryManager(RuntimeEnvironment.getApplication(), ME).getMsgByLimit(thread, 0, 1, "desc");
        assertTrue("no message with " + thread, list.size() > 0);
        return list.get(0);
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock, unlike the idleFor
        // used for the timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
