/*
 * Binds chat search results, where each row is either one matching message or a conversation that
 * groups matches. convert checks the runtime type and hands the row to bindMessage or bindThread;
 * any other object gets only the base binding. Both bind methods set the title and content text
 * size and colour on every call, because the two row kinds share MsgHolder and a reused holder
 * must not keep the other kind's style. Matches of the inherited label are highlighted in the
 * theme blue. ellipsizeText and buildSenderPrefix are helpers used only by bindThread.
 */
package com.ralreno.oncon.app.search;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.HighlightUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.search.holder.BaseHolder;
import com.ralreno.oncon.app.search.holder.MsgHolder;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.data.PersonEnterInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The item type is Object because one list mixes SIXmppMessage and ChatConversation entries.
 */
public class MainSearchAdapter2Msg extends MainSearchAdapter2<Object, MsgHolder> {

    public MainSearchAdapter2Msg(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object o) {
        super.convert(holder, o);
        // Only these two types get row content; anything else keeps just what super.convert set.
        if (o instanceof SIXmppMessage) {
            SIXmppMessage msg = (SIXmppMessage) o;
            bindMessage((MsgHolder) holder, msg);
        } else if (o instanceof ChatConversation) {
            ChatConversation chatConversation = (ChatConversation) o;
            bindThread((MsgHolder) holder, chatConversation);
        }
    }

    /**
     * Returns "contactName:" only for a received message in a group chat that is not system,
     * intercom or video-conference content and not a video-conference URL; every other case
     * returns "". For example, a received group text from a contact named Ann gives "Ann:", which
     * bindThread prepends to form "Ann:hello".
     */
    private String buildSenderPrefix(SIXmppThreadInfo.Type chatType, SIXmppMessage msg) {
        boolean hideSender = chatType != SIXmppThreadInfo.Type.GROUP
                || msg.sourceType != SIXmppMessage.SourceType.RECEIVE_MESSAGE
                || msg.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM
                || msg.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM
                || msg.contentType == SIXmppMessage.ContentType.TYPE_VIDEO_CONF
                || VideoConfController.isVideoConfUrl(msg.textContent);
        if (hideSender) {
            return "";
        }
        return ImData.getInstance().getImController().getContactName(msg.from) + ":";
    }

    /**
     * Shortens text so that text plus suffix fit the view's max width, measuring the text at the
     * view's size and the suffix at suffixTextSize with fresh Paints. It cuts only when the total
     * is too wide and the text alone is wider than half the max width. Example: maxWidth 400, text
     * 300 px over 20 chars, suffix 150 px; 450 > 400 and 300 > 200, so midIndex = (int)(200 / 300
     * * 20 - 1) = 12 and the first 12 chars plus "..." are returned.
     */
    private String ellipsizeText(TextView view, String text, String suffix, int suffixTextSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(view.getTextSize());
        float textLength = textPaint.measureText(text);
        Paint sufPaint = new Paint();
        sufPaint.setTextSize(suffixTextSize);
        float sufLength = sufPaint.measureText(suffix);
        float maxWidth = view.getMaxWidth();
        // The text is given half of the max width when it has to be cut.
        float realTextWidth = maxWidth / 2;
        if (sufLength + textLength > maxWidth && textLength > realTextWidth) {
            // Treats every character as having the same width, so the cut point is a share of the
            // character count.
            int midIndex = (int) (realTextWidth / textLength * text.length() - 1);
            String showTextPrefix = text.substring(0, midIndex);
            return showTextPrefix + "...";
        }
        return text;
    }

    /**
     * Sets the title to "sender > target", the time to the formatted message time, and the content
     * to the highlighted message text.
     */
    private void bindMessage(MsgHolder holder, SIXmppMessage msg) {
        //textview
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.app_search_main_msg_msg_name));
        holder.title.setTextColor(getContext().getResources().getColor(R.color.app_search_main_msg_msg_name));
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.app_search_main_msg_msg_msg));
        holder.content.setTextColor(getContext().getResources().getColor(R.color.app_search_main_msg_msg_msg));

        holder.head.setMobile(msg.from);
        String senderName = ImData.getInstance().getImController().getPersonInfo(msg.from, null).name;
        String targetName = "";
        // The target depends on the chat type. Group uses the group's display name, or "" if the
        // group is unknown. P2P uses the recipient's name. Any other type is treated as a batch
        // send whose threadId holds comma-separated ids.
        if (SIXmppThreadInfo.Type.GROUP == msg.chatType) {
            ExtendedGroupInfo groupChatInfo = ImData.getInstance().getGroup(msg.threadId);
            targetName = (groupChatInfo == null) ? "" : groupChatInfo.getDisplayName();
        } else if (SIXmppThreadInfo.Type.P2P == msg.chatType) {
            targetName = ImData.getInstance().getImController().getPersonInfo(msg.to, null).name;
        } else {
            //群发
            StringBuffer nameSb = new StringBuffer();
            String[] split = msg.threadId.split(",");
            if (null != split && split.length > 0) {
                List<String> needHead = new ArrayList<>();
                if (null != split) {
                    for (int i = 0; i < split.length && i < 4; i++) {
                        needHead.add(split[i]);
                    }
                }

                // Joins the contact name of every id with commas, so threadId "a,b" gives
                // "NameA,NameB".
                int i = 0;
                for (String a : split) {
                    if (i > 0) {
                        nameSb.append(",");
                    }

                    nameSb.append(ImData.getInstance().getImController().getContactName(a));
                    i++;
                }
            }
            // When no names were gathered, the generic group-send string is used instead.
            targetName = nameSb.length() == 0 ? getContext().getString(R.string.group_send) : nameSb.toString();
        }
        holder.title.setText(senderName + " > " + targetName);
        holder.time.setText(MessageUtils.formatListTime(msg.time));

        // Plain text that is not a video-conference URL, not conference-marked and not special
        // text is formatted with MsgTextHelper. Everything else uses MessageUtils' display text,
        // called here with false, where bindThread passes whether the chat is a group.
        if (msg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)
                && !VideoConfController.isVideoConfUrl(msg.textContent)
                && !ConfController.isMarked(msg.textContent)
                && !StringUtils.isSpecialText(msg.textContent)) {
            Spanned messageString = MsgTextHelper.formatMessageSpanned(getContext(), msg.textContent,
                    holder.content, true, false);
            holder.content.setText(HighlightUtils.highlight(messageString, label, getContext().getResources().getColor(R.color.yx_theme_blue)));

        } else {
            CharSequence displayMsg = MessageUtils.getMessageDisplayText(msg, ImData.getInstance().getImController(), false);
            displayMsg = HighlightUtils.highlight(displayMsg, label, getContext().getResources().getColor(R.color.yx_theme_blue));
            holder.content.setText(displayMsg);
        }
    }

    /**
     * Builds the title from the conversation's display name, falling back to the session id. Each
     * chat type then refines the title and avatar. The content shows either the single message or
     * a message count, and the time is left blank.
     */
    private void bindThread(MsgHolder holder, ChatConversation chatConversation) {
        //textview
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.app_search_main_msg_thread_name));
        holder.title.setTextColor(getContext().getResources().getColor(R.color.app_search_main_msg_thread_name));
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.app_search_main_msg_thread_msg));
        holder.content.setTextColor(getContext().getResources().getColor(R.color.app_search_main_msg_thread_msg));

        String sessionId = chatConversation.getSessionId();
        String threadTitle = chatConversation.getDisplayName();
        threadTitle = TextUtils.isEmpty(threadTitle) ? sessionId : threadTitle;
        String enterName = "";
        // enterName is only filled in this P2P branch, so only P2P titles can get the "@enterName"
        // suffix.
        if (chatConversation.getChatType() == ChatConversation.ChatType.P2P) {
            enterName = "";
            // The name is looked up only when the display name is empty or just repeats the
            // session id. In that case the person's name and normalized enterprise name replace
            // it.
            if (TextUtils.isEmpty(chatConversation.getDisplayName()) || sessionId.equals(chatConversation.getDisplayName())) {
                PersonEnterInfoData personInfo = ImData.getInstance().getImController().getPersonInfo(sessionId, null);
                threadTitle = personInfo.name;
                enterName = StringUtils.normalize(personInfo.enter_name);
            }

            holder.head.setMobile(sessionId);
        } else if (chatConversation.getChatType() == ChatConversation.ChatType.GROUP) {
            // A known group gives its display name and a member-based avatar. An unknown group
            // falls back to the generic group-chat string and a fixed drawable, loaded through
            // Glide with the application instance.
            ExtendedGroupInfo groupChatInfo = ImData.getInstance().getGroup(sessionId);
            if (groupChatInfo != null) {
                threadTitle = groupChatInfo.getDisplayName();
                holder.head.setGroup(sessionId, groupChatInfo.getMembers4Head());
            } else {
                threadTitle = getContext().getString(R.string.groupchat);
                Glide.with(MyApplication.getInstance()).load(Integer.valueOf(R.drawable.groupren)).into(holder.head);
            }

        } else if (chatConversation.getChatType() == ChatConversation.ChatType.BATCH) {
            //群发
            String[] split = sessionId.split(",");
            // A batch session id is a comma-separated list of recipients. Their contact names are
            // joined with commas, and the first four ids at most build the avatar.
            StringBuffer nameSb = new StringBuffer();
            if (null != split && split.length > 0) {
                List<String> needHead = new ArrayList<>();
                if (null != split) {
                    for (int i = 0; i < split.length && i < 4; i++) {
                        needHead.add(split[i]);
                    }
                }
                holder.head.setGroup(sessionId, needHead);

                int i = 0;
                for (String a : split) {
                    if (i > 0) {
                        nameSb.append(",");
                    }

                    nameSb.append(ImData.getInstance().getImController().getContactName(a));
                    i++;
                }
            }

            threadTitle = nameSb.toString();
            // An empty joined name falls back to the group-send string.
            if (TextUtils.isEmpty(threadTitle)) {
                threadTitle = getContext().getString(R.string.group_send);
            }
        }

        if (TextUtils.isEmpty(enterName)) {
            holder.title.setText(threadTitle);
        } else {
            // The title is first shortened by ellipsizeText, measured against the suffix at the
            // enterprise text size. Then "@enterName" is appended with its own size and colour, so
            // only the suffix is restyled.
            String enterTitle = "@" + enterName;

            int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.app_im_thread_listitem_name_enter_textsize);
            holder.title.setText(ellipsizeText(holder.title, threadTitle, enterTitle, textSize));
            SpannableString enterWs = new SpannableString(enterTitle);
            ColorStateList enterCsl = ColorStateList.valueOf(getContext().getResources().getColor(R.color.app_im_thread_listitem_name_enter));
            enterWs.setSpan(new TextAppearanceSpan(null, 0, textSize, enterCsl, null), 0, enterWs.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.title.append(enterWs);
        }

        //近期消息
        if (chatConversation.getMessages().size() == 1) {
            // A conversation with exactly one message shows its latest message. Any other count,
            // including zero, shows the count text instead.
            SIXmppMessage latestMsg = chatConversation.getLatestMessage();

            if (latestMsg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)
                    && !VideoConfController.isVideoConfUrl(latestMsg.textContent)
                    && !ConfController.isMarked(latestMsg.textContent)
                    && !StringUtils.isSpecialText(latestMsg.textContent)) {
                // The sender prefix goes in before formatting, so highlighting covers "Name:text"
                // as a whole and can match the sender's name too.
                String name = buildSenderPrefix(latestMsg.chatType, latestMsg);
                String msg = name + latestMsg.textContent;

                Spanned messageString = MsgTextHelper.formatMessageSpanned(getContext(), msg,
                        holder.content, true, false);
                holder.content.setText(HighlightUtils.highlight(messageString, label, getContext().getResources().getColor(R.color.yx_theme_blue)));
            } else {
                // The third argument is true only for group chats, unlike bindMessage, which
                // always passes false.
                CharSequence displayMsg = MessageUtils.getMessageDisplayText(latestMsg,
                        ImData.getInstance().getImController(), latestMsg.chatType == SIXmppThreadInfo.Type.GROUP);
                displayMsg = HighlightUtils.highlight(displayMsg, label, getContext().getResources().getColor(R.color.yx_theme_blue));
                holder.content.setText(displayMsg);
            }
        } else {
            // Builds the count, the record unit string and the message title string in that order,
            // so 5 gives "5" followed by both strings.
            holder.content.setText(chatConversation.getMessages().size() + getContext().getString(R.string.app_search_main_search_record_unit_tiao) + getContext().getString(R.string.app_search_main_titles_msg));
        }
        // The time is cleared so a holder last used for a message row does not keep that row's
        // time.
        holder.time.setText("");
    }
}
