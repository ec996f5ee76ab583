/*
 * Shows the notice that a live broadcast has ended as a single TextView whose trailing action text
 * is a link. A viewer other than the creator, when liveSaved is not "0", gets the saved wording
 * and a link that opens the playback via openLive. The creator, or anyone when liveSaved is "0",
 * gets the plain wording and a link to openLiveData. The same test is repeated at click time
 * against the session user.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.util.HashMap;

import unnamed.LiveRoomManager;
import unnamed.UserSession;

@SuppressLint("AppCompatCustomView")
public class MsgLiveEndView extends TextView implements MessageConsumer {

    public MsgLiveEndView(Context context) {
        super(context);
        initView();
    }

    public MsgLiveEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgLiveEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Caps the text width at the message width returned by
        // MsgTextHelper.getMsgWidthWithBgPadding.
        setMaxWidth(MsgTextHelper.getMsgWidthWithBgPadding(getContext()));
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        HashMap<String, String> params = OnconIMMessage.parseExtMsg(message.textContent);
        final String liveCreator = params.get("liveCreatorUsername");
        String liveName = params.get("liveName");
        final String liveSaved = params.get("liveSaved");
        final String liveId = params.get("liveId");
        // The creator is resolved by username, not by the raw id form used elsewhere.
        final String creatorName = ImData.getInstance().getImController().getDisplayNameByUsername(liveCreator);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String text = getResources().getString(R.string.msg_live_end_msg,
                creatorName,
                liveName);

        String action;
        // A missing liveSaved is null, which is not "0", so for non-creators it counts as saved.
        if (!UserSession.getInstance().getUsername().equals(liveCreator) && !"0".equals(liveSaved)){
            text = getResources().getString(R.string.msg_live_end_msg_saved,
                    creatorName,
                    liveName);
            action = getResources().getString(R.string.msg_live_view_playback);

        } else {
            text = getResources().getString(R.string.msg_live_end_msg,
                    creatorName,
                    liveName);
            action = getResources().getString(R.string.msg_live_view_detail);
        }
        spannableStringBuilder.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!UserSession.getInstance().getUsername().equals(liveCreator) && !"0".equals(liveSaved)){
                    // 观看回放
                    LiveRoomManager.getInstance().openLive(liveId);
                } else {
                    // 查看直播数据
                    LiveRoomManager.getInstance().openLiveData(liveId);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#147AE2"));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the last action.length() characters. The action string is never
        // appended, so this relies on the formatted text ending with it. For example, a
        // 30-character text and a 4-character action give the span 26 to 30.
        int startIndex = text.length() - action.length();
        int endIndex = text.length();
        spannableStringBuilder.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableStringBuilder);
        // Needed for the ClickableSpan to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannableStringBuilder);
    }
}
