/*
 * Renders a comment on a live broadcast. The comment text arrives Base64-encoded in the message's
 * extension parameters, and a header names the broadcast's creator and title, with the title as a
 * link that opens the live room. When the message lacks a live name, the view asks LiveRoomManager
 * to load the live info. On success it appends the loaded creator, start time and name to the
 * message text and saves it through ImData under onconId. The header and start-time lines stay
 * invisible until showLiveInfo fills them.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.util.HashMap;

import unnamed.LiveInfo;
import unnamed.LiveInfoCallback;
import unnamed.LiveRoomManager;

/**
 * 消息直播评论
 */
public class MsgLiveCommentView extends LinearLayout implements MessageConsumer {

    public TextView nameView, commentView, startTimeView;
    public LinearLayout contentLayout, liveInfoLayout;

    /**
     * A new instance is created on each setMessage. The async load callback compares against it to
     * tell whether the view has since been rebound to another message.
     */
    private LiveInfo liveInfo;
    private String liveName;
    private String liveCreator;
    private String liveStartTime;
    /**
     * Padding read from the layout in initViews. setMessage derives both orientations from these
     * originals, so repeated binds never compound a swap.
     */
    private int paddingRight, paddingLeft, paddingTop, paddingBottom;
    private String onconId;

    public MsgLiveCommentView(Context context) {
        super(context);
        initViews();
    }

    public MsgLiveCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLiveCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLiveCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_livecomment, this);
        nameView = (TextView) findViewById(R.id.name);
        commentView =  (TextView) findViewById(R.id.comment_content);
        startTimeView =  (TextView) findViewById(R.id.startTime);
        liveInfoLayout =  (LinearLayout) findViewById(R.id.live_info);
        // The card's width is then forced to two thirds of BaseActivity.screenWidth, for example
        // 720 px on a 1080 px screen.
        contentLayout =  (LinearLayout) findViewById(R.id.content);
        ((LinearLayout.LayoutParams)contentLayout.getLayoutParams()).width =
                BaseActivity.screenWidth*2/3;
        paddingLeft = contentLayout.getPaddingLeft();
        paddingRight = contentLayout.getPaddingRight();
        paddingTop = contentLayout.getPaddingTop();
        paddingBottom = contentLayout.getPaddingBottom();
    }

    private void showLiveInfo(){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Formats the header from the creator's display name and the live name.
        String text = getResources().getString(R.string.msg_live_comment_name,
                ImData.getInstance().getImController().getDisplayName(liveCreator),
                liveName);
        spannableStringBuilder.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reads liveInfo at tap time, so it opens the broadcast of the message currently
                // bound.
                LiveRoomManager.getInstance().openLive(liveInfo.id);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#147AE2"));
                ds.setUnderlineText(false);
            }
        };
        // The link covers the last N characters, where N is the length of the normalized live
        // name, so it relies on the format placing the name at the end. For example, a
        // 20-character text with a 6-character name gets a span from 14 to 20.
        int startIndex = text.length() - StringUtils.normalize(liveName).length();
        int endIndex = text.length();
        spannableStringBuilder.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(spannableStringBuilder);
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the title would
        // not respond.
        nameView.setMovementMethod(LinkMovementMethod.getInstance());
        nameView.setText(spannableStringBuilder);
        startTimeView.setText(getResources().getString(R.string.msg_live_comment_start_time, liveStartTime));

        nameView.setVisibility(View.VISIBLE);
        startTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMessage(final SIXmppMessage message) {
        // For outgoing messages the left and right paddings are swapped to mirror the bubble. For
        // example, an original left of 10 and right of 20 becomes left 20 and right 10. Incoming
        // messages restore the original values.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
            contentLayout.setPadding(paddingRight, paddingTop , paddingLeft, paddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
            contentLayout.setPadding(paddingLeft, paddingTop , paddingRight, paddingBottom);
        }

        HashMap<String, String> params = OnconIMMessage
                .parseExtMsg(message.textContent);
        liveInfo = new LiveInfo();
        liveInfo.id = params.get("liveId");

        final String content = params.get("content");
        liveName = params.get("liveName");
        liveStartTime = params.get("liveStartTime");
        liveCreator = params.get("liveCreator");
        try {
            // Decodes the Base64 content with the platform default charset. On failure the error
            // is logged and commentView is cleared.
            String contentBytes = new String(Base64Utils.decode(content));
            commentView.setText(contentBytes);
        } catch (Throwable e) {
            Log.error(e);
            commentView.setText("");
        }

        try {
            // INVISIBLE keeps the lines' space in the layout, so the bubble does not change height
            // when the loaded info arrives.
            nameView.setVisibility(View.INVISIBLE);
            startTimeView.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(liveName)) {
                // 直播信息缺失时先加载，再写回消息内容
                final LiveInfo loadingInfo = liveInfo;
                LiveRoomManager.getInstance().loadLiveInfo(loadingInfo, new LiveInfoCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // current is false if a later setMessage replaced liveInfo, so a
                            // recycled view never shows another message's data. The message itself
                            // is still updated and saved either way.
                            boolean current = loadingInfo == liveInfo;
                            String loadedCreator = loadingInfo.creatorUsername;
                            String loadedStartTime = loadingInfo.startTime;
                            String loadedName = loadingInfo.name;
                            // The appended entries use the same key names read from params above.
                            message.textContent += "|||" + "liveCreator=" + loadedCreator +
                                    "|||" + "liveStartTime=" + loadedStartTime +
                                    "|||" + "liveName=" + loadedName;
                            // Saves under onconId, which stays null unless setOnconId was called
                            // before the load completed.
                            ImData.getInstance().updateMessageContent2(onconId, message);
                            if (current) {
                                liveCreator = loadedCreator;
                                liveStartTime = loadedStartTime;
                                liveName = loadedName;
                                showLiveInfo();
                            }
                        }
                    }
                });
            } else {
                showLiveInfo();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Sets the conversation id used when the loaded live info is saved back into the message.
     */
    public void setOnconId(String onconId){
        this.onconId = onconId;
    }

}
