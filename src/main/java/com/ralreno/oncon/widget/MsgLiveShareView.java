/*
 * Renders a card for a shared live broadcast. The extension parameters carry a liveId and a
 * Base64-encoded JSON object, whose fields fill a LiveInfo and the name and intro views. An empty
 * or missing name or intro falls back to a default string, and so does any decode or parse
 * failure. The bubble background and mirrored padding follow the message direction, using paddings
 * captured once in initViews.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.LiveInfo;

/**
 * 消息直播视频分享
 */
public class MsgLiveShareView extends LinearLayout implements MessageConsumer {

    public ImageView imageView;
    public TextView nameView, introView;
    public LinearLayout contentLayout, rootLayout;

    private LiveInfo liveInfo;
    /**
     * Original paddings from the layout, kept so outgoing and incoming binds can each derive their
     * padding without compounding earlier swaps.
     */
    private int paddingRight, paddingLeft, paddingTop, paddingBottom;

    public MsgLiveShareView(Context context) {
        super(context);
        initViews();
    }

    public MsgLiveShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLiveShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLiveShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_liveshare, this);

        imageView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        introView =  (TextView) findViewById(R.id.intro);
        // The card width is then forced to two thirds of BaseActivity.screenWidth, for example 720
        // px on a 1080 px screen.
        contentLayout =  (LinearLayout) findViewById(R.id.content);
        ((LinearLayout.LayoutParams)contentLayout.getLayoutParams()).width =
                BaseActivity.screenWidth*2/3;
        paddingLeft = contentLayout.getPaddingLeft();
        paddingRight = contentLayout.getPaddingRight();
        paddingTop = contentLayout.getPaddingTop();
        paddingBottom = contentLayout.getPaddingBottom();
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Outgoing messages swap left and right padding to mirror the bubble. Incoming messages
        // get the original order back.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
            contentLayout.setPadding(paddingRight, paddingTop , paddingLeft, paddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
            contentLayout.setPadding(paddingLeft, paddingTop , paddingRight, paddingBottom);
        }

        HashMap<String, String> params = OnconIMMessage
                .parseExtMsg(message.textContent);
        // A fresh LiveInfo is built per bind, holding only the id until the JSON fills the rest.
        liveInfo = new LiveInfo();
        liveInfo.id = params.get("liveId");
        String content = params.get("content");
        try {
            // A failure to decode or parse is logged. nameView and introView then show the
            // default strings, and liveInfo holds only the id.
            JSONObject item = new JSONObject(new String(Base64Utils.decode(content)));
            // Each JSON key is optional, and an absent key becomes an empty string.
            liveInfo.name = item.has("liveName") ? item.getString("liveName") : "";
            liveInfo.startTime = item.has("liveStartTime") ? item.getString("liveStartTime") : "";
            liveInfo.lengthTime = item.has("liveLengthTime") ? item.getString("liveLengthTime") : "";
            liveInfo.creatorUsername = item.has("liveCreatorUsername") ? item.getString("liveCreatorUsername") : "";
            liveInfo.intro = item.has("liveIntro") ? item.getString("liveIntro") : "";
            // An empty name or intro shows the default resource string instead of a blank line.
            nameView.setText(TextUtils.isEmpty(liveInfo.name) ? getContext().getString(R.string.app_live_name_default) : liveInfo.name);
            introView.setText(TextUtils.isEmpty(liveInfo.intro) ? getContext().getString(R.string.app_live_intro_default) : liveInfo.intro);
        } catch (Throwable e) {
            Log.error(e);
            nameView.setText(R.string.app_live_name_default);
            introView.setText(R.string.app_live_intro_default);
        }
    }

}
