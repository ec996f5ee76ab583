/*
 * A plain TextView that announces a live broadcast has started. initView styles it: vertically
 * centered, black, 16 dp text, and a max width from MsgTextHelper.getMsgWidthWithChooser.
 * setMessage formats msg_live_start_msg with the liveName from the extension parameters.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.util.HashMap;

@SuppressLint("AppCompatCustomView")
public class MsgLiveStartView extends TextView implements MessageConsumer {

    public MsgLiveStartView(Context context) {
        super(context);
        initView();
    }

    public MsgLiveStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgLiveStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.BLACK);
        // Sized in dip, so the text scales with screen density but not with the user's font-scale
        // setting.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setMaxWidth(MsgTextHelper.getMsgWidthWithChooser(getContext()));
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        HashMap<String, String> params = OnconIMMessage.parseExtMsg(message.textContent);
        String liveName = params.get("liveName");
        // Only liveName is read from the parsed parameters; every other key is ignored.
        setText(getResources().getString(R.string.msg_live_start_msg,
                liveName));
    }
}
