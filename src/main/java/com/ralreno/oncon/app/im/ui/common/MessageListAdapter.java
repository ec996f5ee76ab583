package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.ChatActivityHost;
import com.ralreno.oncon.app.im.ui.MessageMenuHelper;
import com.ralreno.oncon.app.im.ui.OnMessageActionListener;
import com.ralreno.oncon.app.im.ui.OnPositionSelectListener;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.controller.ContactController;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 聊天消息列表：发送人、时间和消息内容；长按弹出消息菜单；多选模式下每行带勾选框
 */
public class MessageListAdapter extends BaseAdapter {

    /** 正在被引用的消息 id，该消息不再弹出菜单 */
    public String intro212Id = "";
    /** 需要高亮的消息 id（搜索定位） */
    public String highlightId = "";
    public ListView listView;

    private final Context context;
    private final AudioCallView sipController;
    private final String threadId;
    private final String threadName;
    private final List<SIXmppMessage> messages;
    private final ChatConversation.ChatType chatType;
    private final MessageMenuHelper menuHelper;
    private final ContactController contactController;
    private boolean selectMode = false;
    /** 多选时选中的消息，按选中顺序 */
    private final LinkedHashMap<String, SIXmppMessage> selectedMessages = new LinkedHashMap<>();

    public MessageListAdapter(Context context, AudioCallView sipController, String threadId, String threadName,
                              List<SIXmppMessage> messages, ChatConversation.ChatType chatType) {
        this.context = context;
        this.sipController = sipController;
        this.threadId = threadId;
        this.threadName = threadName;
        this.messages = messages;
        this.chatType = chatType;
        this.contactController = ImData.getInstance().getImController();
        this.menuHelper = new MessageMenuHelper(context, messages, threadId, chatType,
                context instanceof OnMessageActionListener ? (OnMessageActionListener) context : null,
                context instanceof OnPositionSelectListener ? (OnPositionSelectListener) context : null,
                context instanceof ChatActivityHost ? (ChatActivityHost) context : null, this);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 进入或退出多选；进入时选中 position 处的消息（-1 不选） */
    public void setSelectMode(boolean selectMode, int position) {
        this.selectMode = selectMode;
        selectedMessages.clear();
        if (selectMode && position >= 0 && position < messages.size()) {
            SIXmppMessage msg = messages.get(position);
            selectedMessages.put(msg.id, msg);
        }
        notifyDataSetChanged();
    }

    public LinkedHashMap<String, SIXmppMessage> getSelectedMessages() {
        return selectedMessages;
    }

    /** 选中的消息中是否有尚未发送成功的 */
    public boolean hasPendingMessages() {
        for (SIXmppMessage msg : selectedMessages.values()) {
            if (msg.isSended() && msg.status != SIXmppMessage.SendStatus.STATUS_ARRIVED
                    && msg.status != SIXmppMessage.SendStatus.STATUS_READED) {
                return true;
            }
        }
        return false;
    }

    public boolean isPanelShowing() {
        return menuHelper.isPopupShowing();
    }

    public void hidePanels() {
        menuHelper.dismissPopup();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Row row = convertView instanceof Row ? (Row) convertView : new Row(context);
        final SIXmppMessage msg = messages.get(position);
        boolean mine = !msg.isReceive();
        String sender = mine || ChatConversation.ChatType.GROUP == chatType
                ? contactController.getDisplayName(msg.from) : threadName;
        row.name.setText(sender);
        row.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", msg.time));
        row.content.setText(MessageUtils.getMessageDisplayText(msg, contactController, true));
        row.content.setGravity(mine ? Gravity.END : Gravity.START);
        row.setBackgroundColor(TextUtils.equals(highlightId, msg.id) ? Color.parseColor("#FFF5D6") : Color.TRANSPARENT);
        row.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        row.check.setOnCheckedChangeListener(null);
        row.check.setChecked(selectedMessages.containsKey(msg.id));
        row.check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedMessages.put(msg.id, msg);
            } else {
                selectedMessages.remove(msg.id);
            }
        });
        row.content.setTag(R.id.tag_position, position);
        row.content.setOnLongClickListener(selectMode ? null : menuHelper);
        return row;
    }

    private static class Row extends LinearLayout {
        final CheckBox check;
        final TextView name, time, content;

        Row(Context context) {
            super(context);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            check = new CheckBox(context);
            addView(check);
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(VERTICAL);
            LinearLayout head = new LinearLayout(context);
            name = new TextView(context);
            time = new TextView(context);
            time.setPadding(pad, 0, 0, 0);
            head.addView(name);
            head.addView(time);
            content = new TextView(context);
            body.addView(head);
            body.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(body, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
