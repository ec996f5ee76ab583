package com.ralreno.oncon.app.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.NewFuncGuideActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Outgoing call: from a colleague's detail in the organisation tab the user calls, sees it ring, talks once the far side answers, hangs up, and the chat keeps the call record. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the voice call first: ImData (a static) keeps the JVM's first login's history store, so a later test's chat shows none of its rows
public class OutgoingCallTest {

    @Before
    @After
    public void stopSip() {
        newProcess();
    }

    /**
     * Robolectric keeps the app's statics from test to test: each test starts as a new process, with no SIP running.
     */
    static void newProcess() {
        if (SipCoreService.isRunning()) {
            SipCoreService.getInstance().destroy();
        }
    }

    /** The user logs in, opens 李娜's detail in the organisation tab and calls her with the chooser's button (voice or video). */
    private static UserRun callLina(int button) throws Exception {
        LocalServers.start(true);
        SipCoreService.appContext = RuntimeEnvironment.getApplication();
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        for (int i = 0; i < 300 && SipCallManager.getRegistrationState() != RegistrationState.Ok; i++) {
            run.waitFor(100);
        }
        run.steps("tap:组织; tap:zzjg; tap:研发部 (3)");
        if (run.top() instanceof NewFuncGuideActivity) { // shown on the first visit only
            run.steps("tap:guide_LL");
        }
        run.steps("tap:移动开发组 (2); tap:李娜; wait:1; tap:detail_dial_mobile; allow; tap:" + run.top().getString(button)
                + "; see:" + run.top().getString(R.string.incall_wait_accept));
        assertEquals(IncallActivity.class, run.top().getClass());
        return run;
    }

    @Test
    public void videoCallFromAContactsDetailIsAnsweredWithVideo() throws Exception {
        UserRun run = callLina(R.string.video_chat);
        assertTrue(SipCallManager.getCore().getCurrentCall().getParams().videoEnabled());
        // answered with video: the call runs (its controls show, no longer the wait) and the screen shows the video
        run.steps("far:answer; see:" + run.top().getString(R.string.incall_mute));
        assertFalse(run.screen().contains(run.top().getString(R.string.incall_wait_accept)));
        assertTrue(((IncallActivity) run.top()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof VideoCallFragment);
        run.steps("tap:" + run.top().getString(R.string.sipcall_hang_up) + "; wait:1");
        assertEquals(ContactDetailActivity.class, run.top().getClass());
    }

    @Test
    public void callFromAContactsDetailIsAnsweredAndHungUp() throws Exception {
        UserRun run = callLina(R.string.voice_chat);

        run.steps("see:李娜; far:answer; see:" + run.top().getString(R.string.incall_mute) + "; see:00:01; tap:"
                + run.top().getString(R.string.sipcall_hang_up) + "; wait:1");
        assertEquals(ContactDetailActivity.class, run.top().getClass());

        // The chat with the colleague shows the call record as its newest row.
        run.top().startActivity(new Intent(run.top(), IMMessageListActivity.class).putExtra("data", "13800000002"));
        run.settle();
        ListView list = run.top().findViewById(R.id.im_message__list);
        StringBuilder row = new StringBuilder();
        UserRun.print(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "", row);
        assertTrue(row.toString(), row.toString().contains("[" + run.top().getString(R.string.sipcall_type_voice) + "]"
                + run.top().getString(R.string.sipcall_connectduration, "")));
    }
}
