/*
 * Binds ChatConversation rows into app_im_thread_listitem views for a ListView, reusing inflated
 * rows through a ViewHolder kept in the view tag. bind picks the name and avatar by chat type:
 * group info from ImData, batch names and heads from MsgTextHelper, and otherwise the contact
 * itself. It then builds a preview from an optional colored "@ me" prefix plus the latest message,
 * and sets the time, a capped unread badge and the no-disturb mark. The list is held by reference,
 * so the owner changes it in place and calls notifyDataSetChanged.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * 会话列表的行：头像、名称、最后一条消息（有人@我时加提示）、时间、未读数、免打扰标记。
 */
public class IMThreadListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatConversation> data;
    private final LayoutInflater inflater;

    public IMThreadListAdapter(Context context, List<ChatConversation> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatConversation getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a conversation when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_im_thread_listitem, parent, false);
            holder = new ViewHolder();
            holder.head = convertView.findViewById(R.id.head);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(R.id.time);
            holder.content = convertView.findViewById(R.id.content);
            holder.unread = convertView.findViewById(R.id.unread);
            holder.noDisturb = convertView.findViewById(R.id.nodisturb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, getItem(position));
        return convertView;
    }

    private void bind(ViewHolder holder, ChatConversation conversation) {
        ImData imData = ImData.getInstance();
        String sessionId = conversation.getSessionId();
        ChatConversation.ChatType type = conversation.getChatType();
        if (type == ChatConversation.ChatType.GROUP) {
            ExtendedGroupInfo group = imData.getGroup(sessionId);
            // Without group info the conversation's own name is shown, or the generic group-chat
            // string when that is empty, and the avatar is drawn with no member heads.
            if (group != null) {
                holder.name.setText(group.getDisplayName());
                holder.head.setGroup(sessionId, group.getMembers4Head());
            } else {
                holder.name.setText(TextUtils.isEmpty(conversation.getDisplayName())
                        ? context.getString(R.string.groupchat) : conversation.getDisplayName());
                holder.head.setGroup(sessionId, null);
            }
        } else if (type == ChatConversation.ChatType.BATCH) {
            MsgTextHelper.setGroupMemberNames(holder.name, sessionId);
            MsgTextHelper.setGroupHeadImages(holder.head, sessionId);
        } else {
            // When the stored name is empty or is just the id itself, the name is resolved from
            // the id; otherwise the stored name is used.
            if (TextUtils.isEmpty(conversation.getDisplayName()) || sessionId.equals(conversation.getDisplayName())) {
                MsgTextHelper.setNameText(holder.name, sessionId);
            } else {
                holder.name.setText(conversation.getDisplayName());
            }
            holder.head.setMobile(sessionId);
        }

        SIXmppMessage latest = conversation.getLatestMessage();
        SpannableStringBuilder content = new SpannableStringBuilder();
        if (conversation.atFlag.get()) {
            content.append(context.getString(R.string.im_thread_at_me));
            // The span covers only the text appended so far, so the message text added after it
            // keeps the default color.
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_im_thread_listitem_name_enter)),
                    0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (latest != null) {
            // Plain text that is neither a video conference link nor a marked conference message
            // is shown directly; every other message goes through getMessageDisplayText.
            if (latest.contentType == SIXmppMessage.ContentType.TYPE_TEXT && !VideoConfController.isVideoConfUrl(latest.textContent)
                    && !ConfController.isMarked(latest.textContent)) {
                // Only group chats get a "name: " prefix, and only for received messages with a
                // non-empty sender.
                if (type == ChatConversation.ChatType.GROUP && latest.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE
                        && !TextUtils.isEmpty(latest.from)) {
                    content.append(imData.getImController().getDisplayName(latest.from)).append(": ");
                }
                content.append(MsgTextHelper.getPlainDisplayText(context, latest.textContent));
            } else {
                // names the sender itself, but not for a system notice (from 900) or a call
                content.append(MessageUtils.getMessageDisplayText(latest, imData.getImController(), true));
            }
            holder.time.setText(MessageUtils.formatListTime(latest.time));
        } else {
            // Cleared so a recycled row does not keep another conversation's time.
            holder.time.setText("");
        }
        holder.content.setText(content);

        int unread = conversation.badgeCount.get();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // A count of 5 shows "5" and 120 shows "99+". The text is set even while the badge is
        // hidden.
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // Set on every bind, so a recycled row never keeps a stale mark.
        holder.noDisturb.setVisibility(imData.isNoDisturbThread(sessionId, type) ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder {
        HeadImageView head;
        TextView name;
        TextView time;
        TextView content;
        TextView unread;
        ImageView noDisturb;
    }
}
