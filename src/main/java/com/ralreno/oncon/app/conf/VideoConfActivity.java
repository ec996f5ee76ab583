/*
 * Shows the current conference taken from ConferenceManager, its call state with elapsed time
 * refreshed each second, and its members, and offers mute and hang-up. onCreate registers a
 * conference event listener, marks the screen visible and starts normal call audio; a voice-url
 * change switches to visitor audio. Ending or error events for this conference, and the hang-up
 * button, go through leave, which releases audio, resets the current conference and closes the
 * screen. onDestroy undoes the registration and the visible flag, and Back may leave the
 * conference running behind a float window.
 */
package com.ralreno.oncon.app.conf;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.Core;

import unnamed.UserSession;

/**
 * 会议界面（action com.ralreno.oncon.action.CONF，ROOMID 为会议号）：当前会议的名称、连接状态与时长、参会成员及其是否入会，
 * 静音和挂断。进入时呼叫会议室（NormalAudioHelper），会议给出语音流地址时改为旁听（VisitorAudioHelper）。
 * 返回只关闭界面，会议继续（可在其他应用上层显示时显示会议悬浮窗，点击回到会议，同通话界面）；挂断离开会议。
 */
public class VideoConfActivity extends BaseActivity {

    /**
     * The conference captured at creation; events for other conference ids are ignored by
     * comparing with its confId.
     */
    private ConfInfo conf;
    private TextView stateView;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> membersAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Redraws the state line and re-posts itself on the main looper one second later, until
     * onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showState();
            handler.postDelayed(this, 1000);
        }
    };

    private final ConfEventListener confListener = new ConfEventAdapter() {
        @Override
        public void onMembersChanged(String confId, String opType, List<ChatGroup> users) {
            // Only a voice-url change for this conference that actually carries a url switches
            // audio to the visitor stream; every other change just redraws the members.
            if (isThisConf(confId) && ConfInfo.CHANGE_MEETING_VOICE_URL.equals(opType) && !TextUtils.isEmpty(conf.voiceUrl)) {
                ConferenceManager.getInstance().getVisitorAudioHelper();
                ConferenceManager.getInstance().startVisitorAudio();
            }
            showMembers();
        }

        @Override
        public void onMemberChanged(ConfInfo changed) {
            showMembers();
        }

        @Override
        public void onConfEnded(String confId) {
            if (isThisConf(confId)) {
                // Event callbacks may come off the UI thread, so leave, which finishes the
                // activity, is posted to it; false because the server already ended the
                // conference.
                runOnUiThread(() -> leave(false));
            }
        }

        @Override
        public void onConfError(String confId) {
            // An error on this conference is handled like its end.
            onConfEnded(confId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conf = ConferenceManager.getCurrentConf();
        // Without a current conference there is nothing to show, so the screen closes before any
        // listener or audio is set up.
        if (conf == null) {
            finish();
            return;
        }
        setContentView(R.layout.app_conf_screen);
        ((TextView) findViewById(R.id.conf_title)).setText(TextUtils.isEmpty(conf.title) ? conf.confName : conf.title);
        stateView = findViewById(R.id.conf_state);
        membersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.conf_members)).setAdapter(membersAdapter);
        ConferenceManager.addConfLiveListener(confListener);
        ConferenceManager.setConfVisible(true);
        ConferenceManager.getInstance().getNormalAudioHelper();
        ConferenceManager.getInstance().startNormalAudio();
        showMembers();
        // Called once directly so the state line is filled at once; from then on it re-posts
        // itself.
        ticker.run();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.conf_mic) {
            Core core = SipCallManager.getCore();
            if (core != null) {
                // Toggles the microphone, then reads the new state back: the button is selected
                // while muted and the toast names the resulting state.
                core.enableMic(!core.micEnabled());
                v.setSelected(!core.micEnabled());
                toastToMessage(core.micEnabled() ? R.string.app_conf_mic_enabled : R.string.app_conf_mic_disabled);
            }
        } else if (v.getId() == R.id.hangUp) {
            leave(true);
        }
    }

    private boolean isThisConf(String confId) {
        return conf != null && TextUtils.equals(conf.confId, confId);
    }

    /** 连接中，或会议中及时长 */
    private void showState() {
        // The conference call is looked up by roomUrl; only StreamsRunning counts as in the
        // meeting, every other state or no call shows connecting.
        Call call = ConferenceManager.findCallById(conf.roomUrl);
        if (call != null && call.getState() == Call.State.StreamsRunning) {
            stateView.setText(getString(R.string.sipcal_conf_ing) + " " + ConferenceManager.getElapsedTime());
        } else {
            stateView.setText(R.string.incall_connecting);
        }
    }

    private void showMembers() {
        // Posted to the UI thread because listener callbacks call this too and the adapter must
        // only change on that thread.
        runOnUiThread(() -> {
            ContactController contacts = ImData.getInstance().getImController();
            rows.clear();
            // Iterates a copy of the members, so concurrent membership changes do not disturb the
            // loop.
            for (ChatGroup member : conf.getMembersCopy()) {
                rows.add(getString(R.string.conf_member_row, contacts.getDisplayName(member.mobile),
                        getString(member.isOnline() ? R.string.conf_member_joined : R.string.conf_member_calling)));
            }
            membersAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 离开会议：挂断会议通话并告诉服务端（toServer 为 false 时会议已由服务端结束），清除当前会议，关闭界面。
     */
    private void leave(boolean toServer) {
        // When this conference is no longer active, for example already reset elsewhere, only the
        // screen closes.
        if (conf == null || !ConferenceManager.isConfActive(conf.confId)) {
            finish();
            return;
        }
        // The id is captured before resetConf clears the current conference, because the
        // background thread uses it later.
        final String confId = conf.confId;
        ConferenceManager.getInstance().releaseAudio();
        if (toServer) {
            // The close-call request is network I/O, so it runs on its own thread; its result and
            // errors are only logged, not awaited.
            new Thread() {
                @Override
                public void run() {
                    try {
                        ConfCallInfo call = new ConfCallInfo();
                        call.caller = UserSession.getInstance().getUsername();
                        call.target = confId;
                        call.confPass = confId;
                        call.callType = "2";
                        new ConfService(MyApplication.getInstance()).closeCall(call);
                    } catch (Throwable t) {
                        Log.error(t);
                    }
                }
            }.start();
        }
        // Clears the current conference right away without waiting for the server.
        ConferenceManager.resetConf();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The float window is hidden while this screen is in front and shown again only by
        // onBackPressed.
        ConferenceManager.hideFloatWindow();
    }

    @Override
    public void onBackPressed() {
        // Below Android M no overlay permission is needed; from M on the float window is shown
        // only when the user has granted it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            ConferenceManager.showVideoFloatWindow();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second refresh so the posted runnable no longer holds this activity.
        handler.removeCallbacks(ticker);
        ConferenceManager.removeConfLiveListener(confListener);
        ConferenceManager.setConfVisible(false);
    }
}
