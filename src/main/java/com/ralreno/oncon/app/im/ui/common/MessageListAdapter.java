/*
 * Chat message list adapter that maps each message's content type to one of fifteen row types. It
 * inflates a row and binds a holder once per type, then updates the row for each message. getView
 * adds the shared parts on top of that update: quote strip, sender name, head image, time,
 * mirroring of own messages, search highlight, select checkbox, send status and resend. Each row's
 * click view carries its position under tag_position for the shared click listener and menu
 * helper; select mode removes both.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.ChatActivityHost;
import com.ralreno.oncon.app.im.ui.IMMessageClickListener;
import com.ralreno.oncon.app.im.ui.IMMessageQuotedTextShowActivity;
import com.ralreno.oncon.app.im.ui.MessageHolders;
import com.ralreno.oncon.app.im.ui.MessageLongClickListener;
import com.ralreno.oncon.app.im.ui.MessageMenuHelper;
import com.ralreno.oncon.app.im.ui.OnMessageActionListener;
import com.ralreno.oncon.app.im.ui.OnPositionSelectListener;
import com.ralreno.oncon.app.im.ui.ResendClickListener;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.widget.MsgSendStatusView;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.LinkedHashMap;
import java.util.List;

import unnamed.BaseMessage;
import unnamed.MessageParser;

/**
 * 聊天消息列表：按消息类型由 MessageViewBinder 建行并填充；点击交给 IMMessageClickListener，长按弹出消息菜单；
 * 多选模式下每行带勾选框
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Row-type ids returned by getItemViewType. ListView requires them to lie between 0 and
     * getViewTypeCount() - 1, so ROW_TYPE_COUNT must stay above the largest id, here ROW_VIEW at
     * 14.
     */
    private static final int ROW_TEXT = 0;
    private static final int ROW_IMAGE = 1;
    private static final int ROW_GIF = 2;
    private static final int ROW_FILE = 3;
    private static final int ROW_FORWARD = 4;
    private static final int ROW_VIDEO_SHARE = 5;
    private static final int ROW_HTML = 6;
    private static final int ROW_VIDEO = 7;
    private static final int ROW_RECALL = 8;
    private static final int ROW_SYSTEM = 9;
    private static final int ROW_TIP = 10;
    private static final int ROW_NOTICE = 11;
    private static final int ROW_PACKET = 12;
    private static final int ROW_PACKET_REFUND = 13;
    private static final int ROW_TYPE_COUNT = 15;
    private static final int ROW_VIEW = 14;

    /** 有专用消息控件的类型：行的内容区放入该控件，由它显示消息（点击仍交给 IMMessageClickListener） */
    private static final java.util.Map<SIXmppMessage.ContentType, Class<? extends View>> MESSAGE_VIEWS = new java.util.HashMap<>();

    static {
        // Each class here needs a public constructor that takes only a Context, and must implement
        // MessageConsumer, because showMessageView builds it by reflection and then casts it. Any
        // type added here is routed to ROW_VIEW ahead of the switch in getItemViewType.
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_AUDIO, com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_SNAP_PIC, com.ralreno.oncon.widget.MsgSnapPicView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD, com.ralreno.oncon.widget.MsgPublicAccountNameCardView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_NEWS, com.ralreno.oncon.widget.MsgNewsView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_IMAGE_TEXT, com.ralreno.oncon.widget.MsgImageTextView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_LINK_MSG, com.ralreno.oncon.widget.MsgLinkView.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_CONF_65, com.ralreno.oncon.widget.MsgConf65View.class);
        MESSAGE_VIEWS.put(SIXmppMessage.ContentType.TYPE_VIDEO_CONF, com.ralreno.oncon.widget.MsgVideoConfView.class);
    }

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
    private final MessageViewBinder binder = new MessageViewBinder();
    private final IMMessageClickListener clickListener;
    private final ResendClickListener resendListener;
    /** 长按引用部分：定位到原消息 */
    private final MessageLongClickListener quoteLongClickListener;
    /**
     * While this is true, checkboxes show and row clicks and long presses are switched off.
     */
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
        this.binder.controller = contactController;
        this.clickListener = new IMMessageClickListener(context, messages, sipController, threadName, threadId);
        // Maps the chat type to a thread type. GROUP and BATCH keep their kind, and every other
        // chat type is passed as P2P.
        this.resendListener = new ResendClickListener(context, messages, threadId,
                chatType == ChatConversation.ChatType.GROUP ? SIXmppThreadInfo.Type.GROUP
                        : chatType == ChatConversation.ChatType.BATCH ? SIXmppThreadInfo.Type.BATCH : SIXmppThreadInfo.Type.P2P,
                null);
        // The menu helper and the quote listener receive the hosting context's callbacks only when
        // the context implements those interfaces, and null otherwise.
        this.menuHelper = new MessageMenuHelper(context, messages, threadId, chatType,
                context instanceof OnMessageActionListener ? (OnMessageActionListener) context : null,
                context instanceof OnPositionSelectListener ? (OnPositionSelectListener) context : null,
                context instanceof ChatActivityHost ? (ChatActivityHost) context : null, this);
        this.quoteLongClickListener = new MessageLongClickListener(context,
                context instanceof ChatActivityHost ? (ChatActivityHost) context : null);
        this.quoteLongClickListener.threadId = threadId;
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
        // The selection is cleared both when entering and when leaving, so a new select session
        // never starts with leftovers. For example, setSelectMode(true, 3) starts with only
        // message 3 checked, and -1 or an out-of-range position starts empty.
        this.selectMode = selectMode;
        selectedMessages.clear();
        if (selectMode && position >= 0 && position < messages.size()) {
            SIXmppMessage msg = messages.get(position);
            selectedMessages.put(msg.id, msg);
        }
        // Redrawing applies checkbox visibility and swaps the click listeners on every visible
        // row.
        notifyDataSetChanged();
    }

    public LinkedHashMap<String, SIXmppMessage> getSelectedMessages() {
        // Returns the adapter's own map, so callers see later checks and any change they make
        // alters the adapter's selection.
        return selectedMessages;
    }

    /** 选中的消息中是否有尚未发送成功的 */
    public boolean hasPendingMessages() {
        for (SIXmppMessage msg : selectedMessages.values()) {
            // Only messages this user sent count. A sent message is pending unless its status is
            // ARRIVED or READED, so an ERROR message makes this true. Received messages never do.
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
    public int getViewTypeCount() {
        return ROW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Types that have their own message view take this path first, even if they also match a
        // case below.
        if (MESSAGE_VIEWS.containsKey(messages.get(position).contentType)) {
            return ROW_VIEW;
        }
        switch (messages.get(position).contentType) {
            case TYPE_IMAGE:
                return ROW_IMAGE;
            case TYPE_DYN_EXP:
                return ROW_GIF;
            case TYPE_FILE:
            case TYPE_108:
                return ROW_FILE;
            case TYPE_MESSAGE_RECORD:
                return ROW_FORWARD;
            case Type_209:
                return ROW_VIDEO_SHARE;
            case TYPE_HTML_TEXT_2:
            case TYPE_WEBPAGE2:
                return ROW_HTML;
            case TYPE_VIDEO:
                return ROW_VIDEO;
            case TYPE_REPEAL:
                return ROW_RECALL;
            case TYPE_SYSTEM:
                return ROW_SYSTEM;
            case Type_SecretChat_Tip:
            case TYPE_50_MIDDLE_TIP:
            case TYPE_150_MIDDLE_TIP:
                return ROW_TIP;
            case TYPE_APP_NOTI:
            case TYPE_PUBLICACCOUNT_SYS_NOTI:
            case TYPE_FRIENDCIRCLE_NOTI:
            case TYPE_GROUP_SYS_NOTI:
                return ROW_NOTICE;
            case TYPE_LUCKY_PACKET_SEND:
                return ROW_PACKET;
            case TYPE_LUCKY_PACKET_REFUND:
                return ROW_PACKET_REFUND;
            default:
                // Plain text and every type not listed above go to the text row, where updateRow
                // shows either the full text or a summary.
                return ROW_TEXT;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        // ListView only hands back a convertView of the same row type, so a recycled row already
        // has the right layout and holder.
        View row = convertView != null ? convertView : createRow(rowType, parent);
        // The holder is read from the row's tag, which the binder's bind call in createRow is
        // expected to have set.
        MessageHolders.BaseMessageHolder holder = (MessageHolders.BaseMessageHolder) row.getTag();
        final SIXmppMessage msg = messages.get(position);
        updateRow(rowType, msg, holder);
        // Only layouts that contain a quote strip get one. showQuote also hides the strip when the
        // message quotes nothing, so a recycled row does not keep an old quote.
        IMMessageQuotedView quoted = row.findViewById(R.id.app_im_msg_row_quoted);
        if (quoted != null) {
            showQuote(msg, quoted);
        }

        // A message counts as mine whenever it was not received.
        boolean mine = !msg.isReceive();
        if (holder.nameView != null) {
            // Own messages and all group messages show the sender's display name, while a received
            // one-to-one message shows the thread name. Rows without a name view skip this step.
            holder.nameView.setText(mine || ChatConversation.ChatType.GROUP == chatType
                    ? contactController.getDisplayName(msg.from) : threadName);
        }
        ImageLoader.loadHead(holder.headImage, msg.from);
        holder.timeView.setText(MessageUtils.formatChatTime(msg.time));
        // 自己发的消息头像和内容靠右
        View body = row.findViewById(R.id.app_im_msg_row_body);
        if (body != null) {
            // RTL on own rows mirrors the body, so the head and bubble sit on the right without
            // needing a separate layout.
            body.setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        // Only the row whose id equals highlightId gets the highlight color. Every other row is
        // reset to transparent because rows are recycled.
        row.setBackgroundColor(TextUtils.equals(highlightId, msg.id) ? Color.parseColor("#FFF5D6") : Color.TRANSPARENT);

        CheckBox check = row.findViewById(R.id.app_im_msg_row_check);
        if (check != null) {
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // The old listener is removed before setChecked. Otherwise restoring a recycled box's
            // state would fire the listener captured for a previous message and change the
            // selection.
            check.setOnCheckedChangeListener(null);
            check.setChecked(selectedMessages.containsKey(msg.id));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selectedMessages.put(msg.id, msg);
                } else {
                    selectedMessages.remove(msg.id);
                }
            });
        }

        // 自己发的消息显示发送状态（群聊点开已读列表），发送失败的可重发
        MsgSendStatusView status = row.findViewById(R.id.app_im_msg_row_status);
        if (status != null) {
            status.setVisibility(mine ? View.VISIBLE : View.GONE);
            if (mine) {
                // In groups the thread id is passed so the status view can open the read list;
                // one-to-one and batch chats pass an empty string.
                status.bindMessage(msg, ChatConversation.ChatType.GROUP == chatType ? threadId : "");
            }
            View resend = row.findViewById(R.id.app_im_msg_row_resend);
            // The resend button appears only for own messages in STATUS_ERROR. Its position tag
            // tells the single shared resendListener which row was tapped.
            resend.setVisibility(mine && msg.status == SIXmppMessage.SendStatus.STATUS_ERROR ? View.VISIBLE : View.GONE);
            resend.setTag(R.id.tag_position, position);
            resend.setOnClickListener(resendListener);
        }

        // 视频消息的点击处理要拿到视频控件本身；文字消息的文字控件自己接收触摸
        View clickView = holder.contentLayout;
        if (holder instanceof MessageHolders.VideoMessageHolder) {
            clickView = ((MessageHolders.VideoMessageHolder) holder).videoView;
        } else if (holder instanceof MessageHolders.TextMessageHolder) {
            clickView = ((MessageHolders.TextMessageHolder) holder).textView;
        }
        // The position tag is how the shared click listener and menu helper are told which row was
        // hit. In select mode both are removed, so the content no longer opens anything or pops a
        // menu.
        clickView.setTag(R.id.tag_position, position);
        clickView.setOnClickListener(selectMode ? null : clickListener);
        clickView.setOnLongClickListener(selectMode ? null : menuHelper);
        return row;
    }

    private View createRow(int rowType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row;
        switch (rowType) {
            case ROW_IMAGE:
                row = inflater.inflate(R.layout.app_im_msg_row_image, parent, false);
                binder.bindImageHolder(new MessageHolders.ImageMessageHolder(), row);
                break;
            case ROW_GIF:
                row = inflater.inflate(R.layout.app_im_msg_row_gif, parent, false);
                binder.bindGifHolder(new MessageHolders.GifMessageHolder(), row);
                break;
            case ROW_FILE:
                row = inflater.inflate(R.layout.app_im_msg_row_file, parent, false);
                binder.bindFileHolder(new MessageHolders.FileMessageHolder(), row);
                break;
            case ROW_FORWARD:
                row = inflater.inflate(R.layout.app_im_msg_row_forward, parent, false);
                binder.bindForwardHolder(new MessageHolders.ForwardMessageHolder(), row);
                break;
            case ROW_VIDEO_SHARE:
                row = inflater.inflate(R.layout.app_im_msg_row_videoshare, parent, false);
                binder.bindVideoShareHolder(new MessageHolders.VideoShareMessageHolder(), row);
                break;
            case ROW_HTML:
                row = inflater.inflate(R.layout.app_im_msg_row_html, parent, false);
                binder.bindHtmlHolder(new MessageHolders.HtmlMessageHolder(), row);
                break;
            case ROW_VIDEO:
                row = inflater.inflate(R.layout.app_im_msg_row_video, parent, false);
                binder.bindVideoHolder(new MessageHolders.VideoMessageHolder(), row);
                break;
            case ROW_RECALL:
                // Recall, system, tip and notice rows share the tip layout. Their holder types
                // differ so that updateRow can cast each one.
                row = inflater.inflate(R.layout.app_im_msg_row_tip, parent, false);
                binder.bindRecallHolder(new MessageHolders.RecallMessageHolder(), row);
                break;
            case ROW_SYSTEM:
                row = inflater.inflate(R.layout.app_im_msg_row_tip, parent, false);
                binder.bindSystemHolder(new MessageHolders.SystemMessageHolder(), row);
                break;
            case ROW_TIP:
                row = inflater.inflate(R.layout.app_im_msg_row_tip, parent, false);
                binder.bindTipHolder(new MessageHolders.TipMessageHolder(), row);
                break;
            case ROW_NOTICE:
                row = inflater.inflate(R.layout.app_im_msg_row_tip, parent, false);
                binder.bindNoticeHolder(new MessageHolders.NoticeMessageHolder(), row);
                break;
            case ROW_VIEW:
                // Message-view rows have their own layout but bind the system holder. That
                // holder's contentLayout is the container that showMessageView fills.
                row = inflater.inflate(R.layout.app_im_msg_row_view, parent, false);
                binder.bindSystemHolder(new MessageHolders.SystemMessageHolder(), row);
                break;
            case ROW_PACKET:
            case ROW_PACKET_REFUND:
                // Both lucky-packet row types use the notice holder and differ only in layout.
                // Their contentLayout must implement MessageConsumer for updateRow.
                row = inflater.inflate(rowType == ROW_PACKET ? R.layout.app_im_msg_row_luckypacket
                        : R.layout.app_im_msg_row_luckypacket_refund, parent, false);
                binder.bindNoticeHolder(new MessageHolders.NoticeMessageHolder(), row);
                break;
            default:
                row = inflater.inflate(R.layout.app_im_msg_row_text, parent, false);
                binder.bindTextHolder(new MessageHolders.TextMessageHolder(), row);
                break;
        }
        return row;
    }

    /**
     * Casts the holder to the type createRow made for the same rowType, so the two switches must
     * stay in step for the casts to hold.
     */
    private void updateRow(int rowType, SIXmppMessage msg, MessageHolders.BaseMessageHolder holder) {
        switch (rowType) {
            case ROW_IMAGE:
                binder.updateImageMessage(msg, (MessageHolders.ImageMessageHolder) holder);
                break;
            case ROW_GIF:
                binder.updateGifMessage(msg, (MessageHolders.GifMessageHolder) holder);
                break;
            case ROW_FILE:
                binder.updateFileMessage(msg, (MessageHolders.FileMessageHolder) holder);
                break;
            case ROW_FORWARD:
                binder.updateForwardMessage(msg, (MessageHolders.ForwardMessageHolder) holder);
                break;
            case ROW_VIDEO_SHARE:
                binder.updateVideoShareMessage(msg, (MessageHolders.VideoShareMessageHolder) holder);
                break;
            case ROW_HTML:
                binder.updateHtmlMessage(msg, (MessageHolders.HtmlMessageHolder) holder);
                break;
            case ROW_VIDEO:
                binder.updateVideoFileSize(msg, (MessageHolders.VideoMessageHolder) holder);
                break;
            case ROW_RECALL:
                binder.updateRecallMessage(msg, (MessageHolders.RecallMessageHolder) holder);
                // showSummary runs after the binder update and sets the content text to the
                // message's summary.
                showSummary(msg, holder);
                break;
            case ROW_SYSTEM:
                binder.updateSystemMessage(msg, (MessageHolders.SystemMessageHolder) holder);
                showSummary(msg, holder);
                break;
            case ROW_TIP:
                binder.updateTipMessage(msg, (MessageHolders.TipMessageHolder) holder);
                showSummary(msg, holder);
                break;
            case ROW_NOTICE:
                // Notice rows have no binder update, and their content is the summary alone.
                showSummary(msg, holder);
                break;
            case ROW_VIEW:
                showMessageView(msg, (ViewGroup) holder.contentLayout);
                break;
            case ROW_PACKET:
            case ROW_PACKET_REFUND:
                ((MessageConsumer) holder.contentLayout).setMessage(msg);
                break;
            default:
                MessageHolders.TextMessageHolder textHolder = (MessageHolders.TextMessageHolder) holder;
                // Only TYPE_TEXT, TYPE_APP_MSG, TYPE_HTML_TEXT, Type_212 and Type_213 get full
                // text rendering. Any other type that reached the text row shows its display text
                // instead.
                switch (msg.contentType) {
                    case TYPE_TEXT:
                    case TYPE_APP_MSG:
                    case TYPE_HTML_TEXT:
                    case Type_212:
                    case Type_213:
                        binder.updateTextMessage(msg, textHolder);
                        break;
                    default:
                        // 没有专用行的消息显示其摘要文字
                        textHolder.textView.setMessage(
                                MessageUtils.getMessageDisplayText(msg, contactController, false).toString());
                        break;
                }
                break;
        }
    }

    /** 内容区放入该类型的消息控件（复用的行换成本类型的控件），交给它显示 */
    private void showMessageView(SIXmppMessage msg, ViewGroup content) {
        Class<? extends View> type = MESSAGE_VIEWS.get(msg.contentType);
        // The content holds at most the one view added here, and only an exact class match is
        // reused. For example, a recycled row holding a MsgNewsView that is bound to a
        // TYPE_LINK_MSG message gets a new MsgLinkView.
        View view = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (view == null || view.getClass() != type) {
            content.removeAllViews();
            try {
                // Any reflection failure is rethrown unchecked, so a MESSAGE_VIEWS entry without a
                // matching constructor fails at the first bind of that type.
                view = type.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            content.addView(view);
        }
        ((MessageConsumer) view).setMessage(msg);
    }

    /**
     * 引用了别的消息的消息：行中显示被引用的部分（谁：什么）；原消息还在本会话中时由它的消息模型填写（图片等），
     * 点击打开原消息（有模型的由模型打开，其余显示其文字）
     */
    private void showQuote(SIXmppMessage msg, IMMessageQuotedView view) {
        final SIXmppMessage quote = msg.quoteMsg;
        view.setVisibility(quote == null ? View.GONE : View.VISIBLE);
        if (quote == null) {
            return;
        }
        // Looks up the original message in this thread by the quoted id. When it is not found,
        // only the quote's own sender and quoteDesc are shown.
        final SIXmppMessage original = IMDataDB.getInstance().queryMessageOfThreadById(threadId, quote.id);
        final BaseMessage model = original == null ? null : MessageParser.parse(original);
        view.setTag(R.id.tag_msgid, quote.id);
        // The quoted id and whether the original was found are stored as tags on the view, for
        // handlers that receive only the view.
        view.setTag(R.id.tag_has_original_msg, original != null);
        view.textView.setText(contactController.getDisplayName(quote.from) + ":" + quote.quoteDesc);
        // The image and secondary text are hidden first because the view is recycled. A parsed
        // model may show them again in bindView.
        view.imageView.setVisibility(View.GONE);
        view.secondaryView.setVisibility(View.GONE);
        if (model != null) {
            model.bindView(view);
        }
        // In select mode the quote takes no clicks or long presses. Without a model, the text
        // screen gets the original if it was found, and otherwise the embedded quote.
        view.setOnClickListener(selectMode ? null : v -> {
            if (model != null) {
                model.onClick(v);
            } else {
                context.startActivity(new Intent(context, IMMessageQuotedTextShowActivity.class)
                        .putExtra("message", original != null ? original : quote));
            }
        });
        view.setOnLongClickListener(selectMode ? null : quoteLongClickListener);
    }

    /** 提示类消息行的内容区是一个文字控件，显示消息的摘要文字 */
    private void showSummary(SIXmppMessage msg, MessageHolders.BaseMessageHolder holder) {
        ((TextView) holder.contentLayout).setText(MessageUtils.getMessageDisplayText(msg, contactController, true));
    }
}
