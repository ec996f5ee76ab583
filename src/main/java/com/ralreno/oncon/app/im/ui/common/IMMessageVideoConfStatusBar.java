/*
 * Bar for a group's live conference. After setInfo it listens to ConferenceManager, and on every
 * conference event it looks up the group's conference, then shows the online count or hides
 * itself. A tap starts a video conference for the group through a new AudioCallView.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.ChatGroup;
import com.ralreno.oncon.app.conf.ConfEventListener;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.controller.ContactController;

import java.util.List;

/**
 * 群聊页顶部的会议状态条：群里有进行中的会议时显示在线人数，点击加入会议。
 * setInfo 后注册为会议监听，页面销毁时由页面注销。
 */
public class IMMessageVideoConfStatusBar extends LinearLayout implements ConfEventListener {

    private final TextView contentText;
    private ContactController contactController;
    private ExtendedGroupInfo groupInfo;

    public IMMessageVideoConfStatusBar(Context context) {
        this(context, null);
    }

    public IMMessageVideoConfStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentText = new TextView(context);
        // Padding of 10dp on each side, converted to pixels with the screen density.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        contentText.setPadding(pad, pad, pad, pad);
        addView(contentText);
        // The bar stays hidden until a refresh finds a conference for the group.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setInfo do nothing. The true argument asks for a video conference.
                if (groupInfo != null) {
                    new AudioCallView(getContext()).startConfForGroup(groupInfo.groupid, true,
                            groupInfo.getDisplayName(), "");
                }
            }
        });
    }

    public void setContactController(ContactController contactController) {
        this.contactController = contactController;
    }

    public void setInfo(ExtendedGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        // Events reach the bar only after this registration; the owning page removes the listener.
        ConferenceManager.addConfLiveListener(this);
        refresh();
    }

    /** 在主线程按群当前的会议刷新 */
    private void refresh() {
        // Posting to the view's queue means that listener callbacks arriving on any thread change
        // the views on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                // State is read again from ConferenceManager each time rather than taken from the
                // event. That is why every callback below just calls refresh and ignores its
                // arguments.
                ConfInfo conf = groupInfo == null ? null
                        : ConferenceManager.getInstance().getConfByGroupId(groupInfo.groupid);
                if (conf == null) {
                    setVisibility(GONE);
                    return;
                }
                // For example, a conference with 3 members online shows the sipcal_conf_ing text
                // followed by " (3)".
                contentText.setText(getContext().getString(R.string.sipcal_conf_ing) + " (" + conf.getOnlineCount() + ")");
                setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void onMembersChanged(String index, String confTag, List<ChatGroup> users) {
        refresh();
    }

    @Override
    public void onMemberChanged(ConfInfo conf) {
        refresh();
    }

    @Override
    public void onConfListChanged(List<ConfInfo> confs) {
        refresh();
    }

    @Override
    public void onConfEnded(String confTag) {
        refresh();
    }

    @Override
    public void onConfStateChanged(String confTag, String state) {
        refresh();
    }

    @Override
    public void onConfError(String confTag) {
        refresh();
    }

    @Override
    public void onConfMessage(String msg) {
        refresh();
    }
}
