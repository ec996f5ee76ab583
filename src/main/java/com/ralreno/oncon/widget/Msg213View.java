/*
 * Renders one streamed AI reply (content type 213) inside a chat bubble: a collapsible thinking
 * section, a markdown answer with animated trailing dots, a bottom action menu and tappable
 * suggested topics. setMessage stores the message, jumps its shown chunk index to the last chunk
 * and redraws. While the view is attached, it listens for newer sequences of the same reply and
 * copies their text into the held message. A background ShowIndexPoller then advances
 * message.showIdx one chunk at a time and posts MSG_REFRESH to the view's handler. Both threads
 * read and write the message's showIdx, textContent and thinkColl fields.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MenuItem2;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.LinkifySpannableUtils;
import com.ralreno.oncon.application.MyApplication;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.LinkResolver;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;
import io.noties.markwon.linkify.LinkifyPlugin;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

import unnamed.AiQueueEndListener;
import unnamed.AiTextMessage;
import unnamed.ApiResult;
import unnamed.ChatOperationController;
import unnamed.ItemClickListener;
import unnamed.MessageParser;
import unnamed.ResultCallback;
import unnamed.SpanHelper;

/**
 * Registered as a receive listener only between onAttachedToWindow and onDetachedFromWindow, so
 * detached, recycled rows do not take updates.
 */
public class Msg213View extends LinearLayout implements MessageConsumer, SIXmppReceiveMessageListener {
    private static final String ELLIPSIS = "...";
    /**
     * bindThinking and bindResult append this suffix and addDotSpan then covers its last three
     * characters, the dots, with an animated image; the leading space separates the dots from the
     * text.
     */
    private static final String ELLIPSIS_SPACED = " ...";

    TextView thinkTitle;
    MsgTextView thinkContent;
    MsgTextView thinkResult;
    ImageView loadingView;
    ImageView thinkCollIcon;
    LinearLayout thinkTitleLayout;
    LinearLayout msg213Layout;
    RecyclerView bottomMenu;
    Msg213MenuAdapter menuAdapter;
    public RecyclerView topicsView;
    public Msg212TopicsAdapter topicsAdapter;
    public List<String> topics;
    TextView topicsTitle;
    List<MenuItem2> menuItems = new ArrayList<>();
    MenuItem2 collectItem;
    SIXmppMessage message = null;
    /**
     * A Thread can only be started once, so onAttachedToWindow stops this instance and starts a
     * fresh one on each attach.
     */
    ShowIndexPoller pollThread = new ShowIndexPoller();
    private static final int MSG_REFRESH = 1;
    private static final int MSG_UPDATE_COLLECT = 2;
    private static final int MSG_UPDATE_TOPICS = 3;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * poller thread and the message listener use it to run view updates there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshView();
                    break;
                case MSG_UPDATE_COLLECT:
                    try {
                        // obj is the Boolean posted by checkLatestRunnable; true means this reply
                        // is the latest message in its thread, so the refresh item belongs in the
                        // menu.
                        Boolean updated = (Boolean) msg.obj;

                        boolean chg = false;
                        if (updated) {
                            if (!menuItems.contains(collectItem)) {
                                menuItems.add(collectItem);
                                chg = true;
                            }
                        } else {
                            if (menuItems.contains(collectItem)) {
                                menuItems.remove(collectItem);
                                chg = true;
                            }
                        }
                        // The adapter is only notified when the list really changed, so repeated
                        // checks with the same answer cause no rebind.
                        if (chg)
                            menuAdapter.notifyDataSetChanged();
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                    break;
                case MSG_UPDATE_TOPICS:
                    // The adapter is not notified when the result is unchanged.
                    AiTextMessage aiMsg = (AiTextMessage) msg.obj;
                    bindTopics(aiMsg);
                    break;
            }
        }
    };

    public Msg213View(Context context) {
        super(context);
        initViews();
    }

    public Msg213View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Msg213View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs checkLatestRunnable on the constructing thread's looper, separate from messageHandler,
     * which receives its result.
     */
    Handler postHandler = new Handler();

    /**
     * Decides whether collectItem (the MenuItem2.refresh() entry) is shown. Every failed step
     * reports false, so the item is removed unless the question message exists and the thread's
     * latest message is this reply.
     */
    Runnable checkLatestRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (message == null) {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, false).sendToTarget();
                    return;
                }
                // queMsgId links the reply to the question it answers; without it there is nothing
                // to re-ask.
                AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);
                if (aiMsg == null || TextUtils.isEmpty(aiMsg.queMsgId)) {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, false).sendToTarget();
                        return;
                }
                // The question must still be stored in this thread; a deleted question also hides
                // the item.
                SIXmppMessage queMsg = IMDataDB.getInstance().queryMessageOfThreadById(message.threadId, aiMsg.queMsgId);
                if (queMsg == null) {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, false).sendToTarget();
                    return;
                }
                SIXmppMessage latestMsg = IMDataDB.getInstance().getLatestMsgById(message.threadId);
                if (latestMsg == null) {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, false).sendToTarget();
                    return;
                }
                // Compares against the reply's msgId from the parsed payload, not message.id; once
                // a newer message arrives in the thread, the next check removes the item.
                if (TextUtils.equals(latestMsg.id, aiMsg.msgId)) {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, true).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_UPDATE_COLLECT, false).sendToTarget();
                }
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    };

    /**
     * Removing before posting coalesces bursts of refreshes into one pending check, so the
     * database is queried once per burst rather than once per redraw.
     */
    private synchronized void scheduleLatestCheck() {
        postHandler.removeCallbacks(checkLatestRunnable);
        postHandler.post(checkLatestRunnable);
    }

    /**
     * Runs from every constructor, so all child views, adapters and the initial menu exist before
     * setMessage is called.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_213, this);
        msg213Layout = findViewById(R.id.msg213_layout);
        // The bubble width comes from MsgTextHelper; the topics list below is given the same width
        // plus the dp4 dimension.
        int width = MsgTextHelper.getMsgWidthWithHead(getContext());
        msg213Layout.getLayoutParams().width = width;
        loadingView = findViewById(R.id.loading);
        thinkTitleLayout = findViewById(R.id.think_title_layout);
        thinkTitle = findViewById(R.id.think_title);
        thinkContent = findViewById(R.id.think_content);
        thinkContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        thinkContent.setTextColor(getResources().getColor(R.color.app_im_message_213_think_text));
        thinkCollIcon = findViewById(R.id.think_coll);
        thinkTitleLayout.setOnClickListener(v -> toggleThinkColl());
        thinkTitle.setOnClickListener(v -> toggleThinkColl());
        thinkCollIcon.setOnClickListener(v -> toggleThinkColl());
        thinkResult = findViewById(R.id.think_result);
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The menu starts with only the copy item; collectItem is added or removed later by
        // MSG_UPDATE_COLLECT.
        menuItems.add(MenuItem2.copy213());
        // Created once and kept, so that contains and remove in the handler match this exact
        // instance.
        collectItem = MenuItem2.refresh();
        menuAdapter = new Msg213MenuAdapter(getContext(), menuItems);
        // Looks up the clicked item by adapter position in the shared menuItems list; a stale
        // index throws and is only logged.
        menuAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int idx) {
                try {
                    MenuItem2 menuItem = menuItems.get(idx);
                    handleMenuClick(menuItem);
                } catch (Throwable e) {
                    Log.exception(e);
                }
            }
        };
        bottomMenu.setAdapter(menuAdapter);
        topicsTitle = findViewById(R.id.topics_title);
        topicsView = findViewById(R.id.topics);
        topicsView.getLayoutParams().width = width + getContext().getResources().getDimensionPixelSize(R.dimen.dp4);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        topicsView.setLayoutManager(layoutManager);
        topics = new ArrayList<>();
        topicsAdapter = new Msg212TopicsAdapter(getContext(), topics);
        // A topic tap sends the topic text, tagged with the reply's sender, through
        // ImData.dispatchAiTopicResult; the bounds check drops taps that land after topics were
        // cleared.
        topicsAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int idx) {
                if (message != null && topics != null && topics.size() > idx) {
                    ApiResult aiResult = new ApiResult();
                    aiResult.setFrom(message.from);
                    aiResult.setContent(topics.get(idx));
                    ImData.dispatchAiTopicResult(aiResult);
                }
            }
        };
        topicsView.setAdapter(topicsAdapter);
    }

    /**
     * Dispatches on the item's key string; a key not listed here does nothing.
     */
    private void handleMenuClick(MenuItem2 menuItem) {
        if (menuItem == null) {
            return;
        }
        try {
            // Copies the decrypted full content of the parsed reply, not only the part currently
            // on screen.
            if ("Copy".equals(menuItem.key)) {
                AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);
                ClipboardUtil.copy(getContext(), aiMsg.getDecryptedContent());
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).toastToMessage(R.string.app_im_copyed);
                }
            } else if ("Refresh".equals(menuItem.key)) {
                // Forwards the original question message back into the same thread as P2P, so the
                // question is sent again; nothing happens without a queMsgId.
                AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);
                if (!TextUtils.isEmpty(aiMsg.queMsgId)) {
                    new ChatOperationController(getContext()).forwardMessage(
                            message.threadId,
                            aiMsg.queMsgId,
                            message.threadId,
                            ChatConversation.ChatType.P2P);
                }
            } else if ("TTS".equals(menuItem.key)) {
                // Passes the whole message to the shared audio player.
                IMAudioPlayer.getInstance().play(message);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Applies any pending replacement text first, then registers for live updates and restarts the
     * chunk poller.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            applyReplaceText();
            ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);
            // The previous poller may still be running if attach follows attach; stopping it keeps
            // only one thread advancing showIdx.
            if (pollThread != null) {
                pollThread.stopPolling();
            }
            pollThread = new ShowIndexPoller();
            pollThread.start();
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Unregisters and stops the poller, which ends at its next sleep; the pollThread reference is
     * kept and replaced on the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
            if (pollThread != null) {
                pollThread.stopPolling();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    @Override
    public void receiveLastOfflineMessage() {

    }

    /**
     * Merges streamed updates into the held message. The update must be type 213, carry the same
     * msgId and have a higher sequence, so duplicate or out-of-order sequences are ignored.
     */
    @Override
    public void receiveMessage(String threadId, SIXmppMessage message) {
        if (message == null)
            return;
        if (message.contentType != SIXmppMessage.ContentType.Type_213) {
            return;
        }

        if (this.message == null) {
            return;
        }
        AiTextMessage newAiMsg = (AiTextMessage) MessageParser.parse(message);
        AiTextMessage oldAiMsg = (AiTextMessage) MessageParser.parse(this.message);
        if (newAiMsg == null || oldAiMsg == null) {
            return;
        }
        // Other replies arriving in the same thread are ignored; only later versions of this reply
        // are merged.
        if (!TextUtils.equals(newAiMsg.msgId, oldAiMsg.msgId)) {
            return;
        }
        // Example: held sequence 4 and incoming 5 copy the text; an incoming 4 or 3 is dropped.
        if (newAiMsg.sequence > oldAiMsg.sequence) {
            this.message.textContent = message.textContent;
            // Ordinary text growth is not redrawn here; the poller sees the extra chunks and
            // reveals them one by one. An immediate redraw is posted only when the loading or end
            // state flips.
            if (oldAiMsg.isLoading() != newAiMsg.isLoading() || oldAiMsg.isEnd() != newAiMsg.isEnd()) {
                messageHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }
    }

    @Override
    public void viewMessage(String threadId, ArrayList<SIXmppMessage> messages) {

    }

    /**
     * Stores the message without copying, so showIdx and thinkColl written by this view persist on
     * the message object across rebinds.
     */
    @Override
    public void setMessage(SIXmppMessage message) {
        this.message = message;
        menuAdapter.sessionId = message.id;
        // Copies this row's position tag onto the three text views, which receive the long-click
        // listener, so the listener can tell which row was pressed.
        thinkTitle.setTag(R.id.tag_position, getTag(R.id.tag_position));
        thinkContent.setTag(R.id.tag_position, getTag(R.id.tag_position));
        thinkResult.setTag(R.id.tag_position, getTag(R.id.tag_position));
        // =================update indices================================
        updateShowIdx();
        // ===========================refreshView=========================
        refreshView();
    }

    /**
     * Puts the listener on the three text views instead of this layout; the menu and topic lists
     * do not receive long clicks.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        thinkTitle.setOnLongClickListener(onLongClickListener);
        thinkContent.setOnLongClickListener(onLongClickListener);
        thinkResult.setOnLongClickListener(onLongClickListener);
    }

    /**
     * SCREEN_STATE_ON is 1, so pending replacement text is applied when the screen turns back on.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        if (screenState == 1) {
            applyReplaceText();
        }
    }

    /**
     * Swaps in replaceTextContent when it is set, clears it and resets replaceSn to -1 so it is
     * applied once, then shows all chunks at once rather than animating them.
     */
    private synchronized void applyReplaceText() {
        try {
            if (message == null) {
                return;
            }
            if (!TextUtils.isEmpty(message.replaceTextContent)) {
                message.textContent = message.replaceTextContent;
                message.replaceTextContent = "";
                message.replaceSn = -1;

                updateShowIdx();
                refreshView();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Points showIdx at the last chunk. Example: 4 chunks give showIdx 3; 0 chunks give 0.
     */
    private void updateShowIdx() {
        try {
            AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);
            if (aiMsg != null) {
                if (aiMsg.chunks.size() == 0) {
                    message.showIdx = 0;
                } else {
                    message.showIdx = aiMsg.chunks.size() - 1;
                }
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * The collapse flag lives on the message, so it follows the message when this row view is
     * reused.
     */
    private boolean isThinkColl() {
        return message != null && message.thinkColl;
    }

    /**
     * Does nothing when there is no thinking text; otherwise flips the collapse flag, keeps the
     * icon's selected state in step with it and redraws.
     */
    private void toggleThinkColl() {
        try {
            AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);
            if (TextUtils.isEmpty(aiMsg.getThinkText())) {
                return;
            }
            if (isThinkColl()) {
                message.thinkColl = false;
                thinkCollIcon.setSelected(false);
            } else {
                message.thinkColl = true;
                thinkCollIcon.setSelected(true);
            }

            refreshView();
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Reports a change when the sizes differ or an adapter topic is missing from the new list;
     * order is ignored, so a reordered list counts as unchanged.
     */
    private boolean hasTopicsChanged(AiTextMessage aiMsg) {
        try {
            if (topics.size() == aiMsg.topics.size()) {
                for (String item : topics) {
                    boolean has = false;
                    for (String t : aiMsg.topics) {
                        if (TextUtils.equals(item, t)) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        } catch (ConcurrentModificationException e) {
            // The poller calls this off the main thread while bindTopics may clear and refill
            // topics; a concurrent change counts as changed so the view is redrawn.
            return true;
        } catch (Throwable e) {
            Log.exception(e);
        }
        return false;
    }

    /**
     * Picks one of three states: null parse shows a blank placeholder, loading shows the animated
     * dots, and otherwise the thinking, answer, menu and topics are bound for the chunk at
     * showIdx.
     */
    private void refreshView() {
        try {
            AiTextMessage aiMsg = (AiTextMessage) MessageParser.parse(message);

            if (aiMsg == null) {
                showEmptyPlaceholder();
            } else if (aiMsg.isLoading()) {
                showLoading();
            } else {
                loadingView.setVisibility(GONE);

                // The parse yields a fresh object, so chunkIndex is set from showIdx before
                // isLastChunk, updateState and the bind methods read it.
                aiMsg.chunkIndex = message.showIdx;
                // The menu appears only once the reply has ended and its last chunk is on screen,
                // which also triggers the latest-message check and notifies the queue-end
                // listeners.
                if (aiMsg.isEnd() && aiMsg.isLastChunk()) {
                    bottomMenu.setVisibility(VISIBLE);
                    scheduleLatestCheck();
                    notifyAiQueEnd(message.threadId, aiMsg.queMsgId);
                } else {
                    bottomMenu.setVisibility(GONE);
                }

                // Must run after chunkIndex is set and before binding, since bindThinking and
                // bindResult read the state it derives.
                aiMsg.updateState();
                bindThinking(aiMsg);
                bindResult(aiMsg);
            }

            // Only received messages switch background: bg_msg_incoming once finished on the last
            // chunk, bg_msg_incoming_n_213 while still streaming or unparsed.
            if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                if (aiMsg != null && aiMsg.isEnd() && aiMsg.isLastChunk()) {
                    msg213Layout.setBackgroundResource(R.drawable.bg_msg_incoming);
                } else {
                    msg213Layout.setBackgroundResource(R.drawable.bg_msg_incoming_n_213);
                }
            }

            // Runs for every state, including null, so stale topics from a reused row are cleared.
            bindTopics(aiMsg);
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Topics appear only when the reply has ended, its last chunk is shown and it has at least one
     * topic; every other case clears and hides them.
     */
    private void bindTopics(AiTextMessage aiMsg) {
        try {
            if (aiMsg != null && aiMsg.isEnd() && aiMsg.isLastChunk() && aiMsg.topics.size() > 0) {
                topicsView.setVisibility(View.VISIBLE);
                topicsTitle.setVisibility(View.VISIBLE);
                topics.clear();
                topics.addAll(aiMsg.topics);
                topicsAdapter.notifyDataSetChanged();
            } else {
                topicsView.setVisibility(View.GONE);
                topicsTitle.setVisibility(View.GONE);
                topics.clear();
                topicsAdapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Hides every content part and plays the dot animation GIF through Glide in the loading view.
     */
    private void showLoading() {
        loadingView.setVisibility(VISIBLE);
        thinkTitleLayout.setVisibility(GONE);
        thinkContent.setVisibility(GONE);
        thinkResult.setVisibility(GONE);
        bottomMenu.setVisibility(GONE);

        Glide.with(getContext()).asGif().load(R.drawable.app_ai_dot_loading).into(loadingView);
    }

    /**
     * Shows only the result view with four spaces as its text.
     */
    private void showEmptyPlaceholder() {
        loadingView.setVisibility(GONE);
        thinkTitleLayout.setVisibility(GONE);
        thinkContent.setVisibility(GONE);
        thinkResult.setVisibility(VISIBLE);
        bottomMenu.setVisibility(GONE);

        thinkResult.setText("    ");
    }

    /**
     * The title reads thinking or thought depending on hasThinkEnd. With showThinking set, " ..."
     * is appended and its dots are replaced by the animated span.
     */
    private void bindThinking(AiTextMessage aiMsg) {
        String thinking = aiMsg.getThinkText();

        if (aiMsg.isThinking()) {
            thinkTitleLayout.setVisibility(VISIBLE);

            String title;
            if (aiMsg.hasThinkEnd()) {
                title = getContext().getString(R.string.app_im_ai_thinked);
            } else {
                title = getContext().getString(R.string.app_im_ai_thinking);
            }
            if (aiMsg.showThinking) {
                title += ELLIPSIS_SPACED;
            }
            SpannableString titleSpannable = new SpannableString(title);
            if (aiMsg.showThinking) {
                addDotSpan(titleSpannable);
            }
            thinkTitle.setText(titleSpannable);

            // The body is hidden when the think text is empty or the user has collapsed it; the
            // title stays visible so it can be tapped to expand.
            if (!TextUtils.isEmpty(thinking) && !isThinkColl()) {
                thinkContent.setVisibility(VISIBLE);
                // While showAnswer is set, the animated dots are appended to the end of the
                // thinking text.
                if (aiMsg.showAnswer) {
                    thinking += ELLIPSIS_SPACED;
                    SpannableString spannable = new SpannableString(thinking);
                    addDotSpan(spannable);
                    SpanHelper.setSpannedText(thinkContent, spannable);
                } else {
                    SpannableString spannable = new SpannableString(thinking);
                    thinkContent.setText(spannable);
                }
            } else {
                thinkContent.setVisibility(GONE);
            }
        } else {
            thinkTitleLayout.setVisibility(GONE);
            thinkContent.setVisibility(GONE);
        }
    }

    /**
     * With no answer text, finished shows only the animated dots; otherwise the view is hidden
     * while thinking and shown empty when not.
     */
    private void bindResult(AiTextMessage aiMsg) {
        String answer = aiMsg.getAnswerText();
        if (TextUtils.isEmpty(answer)) {
            if (aiMsg.finished) {
                thinkResult.setVisibility(VISIBLE);
                SpannableString spannable = new SpannableString(ELLIPSIS_SPACED);
                addDotSpan(spannable);
                SpanHelper.setSpannedText(thinkResult, spannable);
            } else {
                if (aiMsg.isThinking()) {
                    thinkResult.setVisibility(GONE);
                } else {
                    thinkResult.setVisibility(VISIBLE);
                    thinkResult.setText("");
                }
            }
        } else {
            thinkResult.setVisibility(VISIBLE);
            // A new Markwon instance, with linkify, images, inline parser, LaTeX and a link
            // resolver that opens links through LinkifySpannableUtils, is built on every bind.
            Markwon markwon = Markwon.builder(getContext())
                    .usePlugin(LinkifyPlugin.create())
                    .usePlugin(ImagesPlugin.create())
                    .usePlugin(MarkwonInlineParserPlugin.create())
                    .usePlugin(createLatexRenderer())
                    .usePlugin(new AbstractMarkwonPlugin() {
                        @Override
                        public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
                            builder.linkResolver(new LinkResolver() {
                                @Override
                                public void resolve(@NonNull View view, @NonNull String link) {
                                    LinkifySpannableUtils.openLink(view.getContext(), link);
                                }
                            });
                        }

                        @Override
                        public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
                            // Six multipliers, one per heading level from h1 to h6.
                            builder.headingBreakHeight(getResources().getDimensionPixelSize(R.dimen.dp1)).headingTextSizeMultipliers(new float[]{1.51f, 1.34f, 1.17f, 1.0f, 0.83f, 0.67f});
                        }
                    }).build();
            // The suffix is added before parsing so it is rendered as the last three characters,
            // where addDotSpan places the animation.
            if (aiMsg.finished) {
                answer += ELLIPSIS_SPACED;
            }
            Spanned markdown = markwon.render(markwon.parse(answer));
            markwon.setParsedMarkdown(thinkResult, markdown);
            // The cast relies on Markwon storing the rendered text as a Spannable, so the dot span
            // can be added to the text already in the view.
            Spannable spannable = (Spannable) thinkResult.getText();
            if (aiMsg.finished) {
                addDotSpan(spannable);
                SpanHelper.setSpannedText(thinkResult, spannable);
            }
        }
    }

    /**
     * LaTeX is drawn at the answer's current text size, with inline and block math enabled; a
     * render error is logged and returns no drawable.
     */
    private JLatexMathPlugin createLatexRenderer() {
        return JLatexMathPlugin.create(thinkResult.getTextSize(), new JLatexMathPlugin.BuilderConfigure() {
            @Override
            public void configureBuilder(@NonNull JLatexMathPlugin.Builder builder) {
                builder.inlinesEnabled(true);
                builder.blocksEnabled(true);
                builder.errorHandler(new JLatexMathPlugin.ErrorHandler() {
                    @Override
                    public Drawable handleError(@NonNull String latex, @NonNull Throwable throwable) {
                        Log.exception(throwable);
                        return null;
                    }
                });
                // A new cached thread pool is created for each renderer, which means each
                // bindResult call with answer text.
                builder.executorService(Executors.newCachedThreadPool());
            }
        });
    }

    /**
     * Covers the last three characters with a DotSpan around an animated GIF sized by the dp27 and
     * dp6 dimensions. Callers must first append the ellipsis; text shorter than three characters
     * throws, and the error is only logged.
     */
    private void addDotSpan(Spannable spannable) {
        try {
            Resources res = getContext().getResources();
            GifDrawable dot = new GifDrawable(res, R.drawable.app_ai_dot);
            dot.setBounds(0, 0, MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp27),
                    MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp6));

            spannable.setSpan(new DotSpan(dot), spannable.length() - 3, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    private void notifyAiQueEnd(String threadId, String queMsgId) {
        // 取所有注册了，监听器
        List<AiQueueEndListener> listeners = new ArrayList<>();
        // The registry returns a raw list; each entry must be an AiQueueEndListener or the loop
        // below throws ClassCastException, which refreshView catches.
        List temps = MyApplication.getInstance().getListeners("LISTENER_aiQueEndAnimListener");
        if (temps != null && temps.size() > 0) {
            listeners.addAll(temps);
        }

        // Loops over a local copy, so the registry's list itself is not iterated. Each call passes
        // the thread id and the question id.
        for (AiQueueEndListener listener : listeners) {
            listener.onQueueEnd(threadId, queMsgId);
        }
    }

    private void notifyScrollToBottom() {
        // 取所有注册了，监听器
        List<ResultCallback> listeners = new ArrayList<>();
        // When called by the poller, these callbacks run on the poller thread, not the main
        // thread.
        List temps = MyApplication.getInstance().getListeners("LISTENER_Scroll2Bottom4DynamicChangeMsgView");
        if (temps != null && temps.size() > 0) {
            listeners.addAll(temps);
        }

        for (ResultCallback listener : listeners) {
            listener.onResult(null);
        }
    }

    /**
     * Reveals streamed chunks over time: about every 50 ms it advances message.showIdx by one
     * until the last chunk is shown and posts a redraw for each step.
     */
    class ShowIndexPoller extends Thread {
        private volatile boolean stopRequested = false;

        /**
         * The flag separates a stop request from any other interrupt, and interrupt wakes the
         * thread if it is sleeping.
         */
        public void stopPolling() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            // Lowers this thread's priority so chunk animation competes less with UI work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    try {
                        AiTextMessage aiMsg = message == null ? null : (AiTextMessage) MessageParser.parse(message);
                        // nothing to advance until a parsable message is set
                        if (aiMsg != null) {
                            // Example: with 5 chunks and showIdx 2, the index moves to 3 and then
                            // 4; at 4, 4 + 1 >= 5, so it stays there.
                            if (message.showIdx + 1 >= aiMsg.chunks.size()) {
                                // Sets chunkIndex so isLastChunk is judged against the shown
                                // chunk; at the end, topics are redrawn only when they differ,
                                // which stops a redraw every 50 ms.
                                aiMsg.chunkIndex = message.showIdx;
                                // 当显示的消息块是最后一块时才进行topics的更新
                                if (aiMsg.isLastChunk() && aiMsg.isEnd() && hasTopicsChanged(aiMsg)) {
                                    // view更新
                                    messageHandler.sendEmptyMessage(MSG_REFRESH);
                                    notifyScrollToBottom();
                                }
                            } else {
                                // Written from this thread while the main thread reads it in
                                // refreshView.
                                message.showIdx += 1;
                                // view更新
                                messageHandler.sendEmptyMessage(MSG_REFRESH);
                                notifyScrollToBottom();
                            }
                        }

                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt without a stop request is ignored and polling continues;
                        // only a stop ends the loop.
                        if (stopRequested) {
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Any other error is printed and the loop carries on.
                    e.printStackTrace();
                }
            }
        }
    }
}
