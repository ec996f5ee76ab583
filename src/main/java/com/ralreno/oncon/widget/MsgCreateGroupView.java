/*
 * Shows a group-creation system line and, when a tip exists for the group type, a second tip line
 * below it, with both widths capped at MsgTextHelper's message width. The caller sets
 * stringResolver and groupType before setMessage; if either is missing, the tip is hidden.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;

public class MsgCreateGroupView extends LinearLayout implements MessageConsumer {
    /**
     * 创建群
     */
    public TextView createGroupView;
    /**
     * 创建群提示
     */
    public TextView createGroupTipView;
    /**
     * 资源字符串解析器
     */
    public EmojiResolver stringResolver;
    /**
     * 群类型
     */
    public String groupType;

    public MsgCreateGroupView(Context context) {
        super(context);
        initView();
    }

    public MsgCreateGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgCreateGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_create_group, this);
        this.createGroupView = (TextView) this.findViewById(R.id.create_group);
        this.createGroupTipView = (TextView) this.findViewById(R.id.create_group_tip);
        int width = MsgTextHelper.getMsgWidthWithOther(getContext());
        this.createGroupView.setMaxWidth(width);
        this.createGroupTipView.setMaxWidth(width);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // MessageUtils builds the system text from the message and the IM controller.
        this.createGroupView.setText(MessageUtils.buildGroupSystemText(message, ImData.getInstance().getImController()));
        String text = "";
        // The tip resource name is "group_create_tip_msg_" plus groupType; for example, type "2"
        // looks up group_create_tip_msg_2. A negative id, or a lookup that throws, leaves the text
        // empty.
        if (null != stringResolver && !TextUtils.isEmpty(groupType)) {
            try {
                int id = stringResolver.getResourceId("group_create_tip_msg_" + groupType);
                if (id >= 0) {
                    text = getContext().getString(id);
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
        // An empty tip hides the line, so a reused view does not keep the previous message's tip.
        if (TextUtils.isEmpty(text)) {
            this.createGroupTipView.setVisibility(GONE);
        } else {
            this.createGroupTipView.setVisibility(VISIBLE);
            this.createGroupTipView.setText(text);
        }
    }
}
